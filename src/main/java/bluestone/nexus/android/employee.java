/*
 * Public-field holder for an employee; toString gives the full name, or the email when both names
 * are empty.
 */
package bluestone.nexus.android;

public class employee
{
	public int employeeid;
	public int role;
	public String firstname;
	public String lastname;
	public String email;
	public String image;

	@Override
	public String toString() 
	{
		// Null names are replaced with "" on the object itself, so calling toString changes its
		// fields.
		if (firstname == null) firstname = "";
		if (lastname == null) lastname = "";
			
		if (firstname.length() == 0 && lastname.length() == 0)
			return email;
		else
			return firstname + " " + lastname;
	}
	
	
}
