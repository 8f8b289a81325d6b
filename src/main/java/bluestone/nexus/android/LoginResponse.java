package bluestone.nexus.android;

import java.util.ArrayList;

public class LoginResponse  extends NexusResponse {
	
	public ArrayList<tradeshow> tradeshows; //tradeshows list
	public int optional_email;
	public int optional_documents;
	public ArrayList<Qualifier> lead_qualifiers;
	public int employeeid;
	
	public LoginResponse() {
		
		optional_email = 0;
		optional_documents = 0;
		 
	}

}
