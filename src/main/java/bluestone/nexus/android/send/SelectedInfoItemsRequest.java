/*
 * Request body for sending the documents chosen for one visitor; Gson turns it into JSON inside a
 * saved record, so the field names become the JSON keys.
 */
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
		
	public SelectedInfoItemsRequest(ArrayList<selectedDocument> documents, int employeeid, String session, int tradeshowid, String visitorhash) {
		// The method code is stored as a string, so the serialized body names the server method it
		// targets.
		xxxxdo = String.valueOf(Enums.Methods.WS_DO_SEND_DOCUMENTS.getValue());
		
		
		// A null list is replaced with an empty one, so a record built here can call
		// documents.size() without failing.
		if (documents == null)
			documents = new ArrayList<selectedDocument>();
		this.documents = documents;
		
		this.employeeid = employeeid;
		this.s = session;
		this.tradeshowid = tradeshowid;
		
		this.visitorhash = visitorhash;
	}

}
