package bluestone.nexus.android.send;

import bluestone.nexus.android.Enums;

import java.util.ArrayList;

public class SelectedInfoItemsRequest {    	
	public String xxxxdo;
	
	public int employeeid;
	public String s;
	public int tradeshowid;
	public String visitorhash;
	public ArrayList<selectedDocument> documents;
		
	public SelectedInfoItemsRequest(ArrayList<selectedDocument> documents2, int employeeid2, String session2, int tradeshowid2, String visitorhash2) {
		// xxxxdo carries the send documents method code as a string.
		xxxxdo = String.valueOf(Enums.Methods.WS_DO_SEND_DOCUMENTS.getValue());
		
		
		// A null list becomes empty, so CanDeleteFiles can call documents.size() safely.
		if (documents2 == null)
			documents2 = new ArrayList<selectedDocument>();
		this.documents = documents2;
		
		this.employeeid = employeeid2;
		this.s = session2;
		this.tradeshowid = tradeshowid2;
		
		this.visitorhash = visitorhash2;
	}

}
