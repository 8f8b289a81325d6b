/*
 * Request body identifying one visitor at a show: session, show, employee, visitor code, email,
 * hash, capture time and lead data, sent by SendRecord either alone or together with a
 * business-card image.
 */
package bluestone.nexus.android.send;

import bluestone.nexus.android.Enums;
import bluestone.nexus.android.LeadInfo;

public class VisitorIDData {
	public String xxxxdo;
	
	public int employeeid;
	public String s;
	public int tradeshowid;
	public String visitorhash;
	public String visitorcode;
	public long unixtime;
	/**
	 * CanDeleteFiles trims this value, so it needs to be non-null; getNewRecord starts it as an
	 * empty string.
	 */
	public String visitor_email;
	public LeadInfo lead;
	
	public VisitorIDData(String SessionID, int TradeShowID, String visitorCode, String visitorEmail, String visitorHash, long Unixtime,int EmployeeID, LeadInfo LeadInformation) {
		xxxxdo = String.valueOf(Enums.Methods.WS_DO_IDENTIFY_VISITOR.getValue());
		s=SessionID;
		tradeshowid = TradeShowID;
		visitorcode = visitorCode;
		visitorhash = visitorHash;
		unixtime = Unixtime;
		employeeid = EmployeeID;
		visitor_email = visitorEmail;
		lead = LeadInformation;
		
	}
	
}
