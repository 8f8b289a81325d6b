/*
 * Trade show record whose lead identification defaults to Enums.LEAD_IDENTIFICATION_EMAIL_BC;
 * toString returns its name.
 */
package bluestone.nexus.android;

public class tradeshow extends NexusResponse{
	
	public String tradeshow_name;
	public int tradeshowid;
	public int tradeshow_lead_identification;
	
	public tradeshow(){
		this.tradeshow_lead_identification = Enums.LEAD_IDENTIFICATION_EMAIL_BC; 
	}
	
	 public String toString() {
	   return tradeshow_name;
	 }	

}
