/*
 * Public-field holder for a document's id and text details, with no behaviour.
 */
package bluestone.nexus.android;

public class document 
{
	public int documentid;
	public String title;
	public String keywords;
	public String website;
	public String thumbnail;
}
