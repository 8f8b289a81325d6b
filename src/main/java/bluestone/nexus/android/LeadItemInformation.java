package bluestone.nexus.android;

import java.util.ArrayList;

public class LeadItemInformation {

	private String qualifierid;
	private ArrayList<String> values;
	
	
	public LeadItemInformation(String qualifierid,ArrayList<String> values) {
		
		this.qualifierid = qualifierid;
		this.values = values;

	}
	
	public String getQualifierid() {
		return qualifierid;
	}

	public void setQualifierid(String qualifierid) {
		this.qualifierid = qualifierid;
	}
	
	public ArrayList<String> getValues() {
		return values;
	}
	
	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

}
