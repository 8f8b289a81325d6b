package bluestone.nexus.android;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LeadInfo {

	private ArrayList<LeadItemInformation> leadQualifiers = new ArrayList<LeadItemInformation>(
			6);

	public ArrayList<LeadItemInformation> getLeadQualifiers() {
		return leadQualifiers;
	}

	public void setLeadQualifiers(ArrayList<LeadItemInformation> leadQualifiers) {
		this.leadQualifiers = leadQualifiers;
	}

	public LeadItemInformation getQualifier(String QualifierID) {
		LeadItemInformation q = null;

		for (int i = 0; i < this.leadQualifiers.size(); i++) {
			if (this.leadQualifiers.get(i).getQualifierid()
					.equalsIgnoreCase(QualifierID)) {
				q = this.leadQualifiers.get(i);
				break;
			}
		}
		return q;
	}

	public ArrayList<String> getQualifierValues(String QualifierID) {
		ArrayList<String> q = null;

		for (int i = 0; i < this.leadQualifiers.size(); i++) {
			if (this.leadQualifiers.get(i).getQualifierid()
					.equalsIgnoreCase(QualifierID)) {
				q = this.leadQualifiers.get(i).getValues();
				break;
			}
		}
		return q;
	}

	public void setQualifier(String QualifierID, ArrayList<String> values) {

		for (int i = 0; i < this.leadQualifiers.size(); i++) {
			if (this.leadQualifiers.get(i).getQualifierid()
					.equalsIgnoreCase(QualifierID)) {
				this.leadQualifiers.get(i).setValues(values);
				break;
			}
		}
	}

	public ArrayList<NameValuePair> addLeadInfo2HTTP(
			ArrayList<NameValuePair> currentValues) {

		final String MTAG = this.getClass().getSimpleName() + ".addLeadInfo2HTTP";
		int i = 0;
		String[] qualifierIDs = { "select1", "select2", "select3", "date",
				"range", "note" };
		for (int k = 0; k < qualifierIDs.length; k++) {
			LeadItemInformation q = this.getQualifier(qualifierIDs[k]);
			if (q != null) {
				if (q.getValues().size() > 0) {

					Log.d(MTAG, "Add http params for " + q.getQualifierid());
					currentValues.add(new BasicNameValuePair("leads[" + Integer.toString(i) + "][qualifierid]",q.getQualifierid()));
					
					if (q.getValues().size()==1) {
						currentValues.add(new BasicNameValuePair("leads[" + Integer.toString(i)+"][value]",q.getValues().get(0)));					
					} else {
						for (int j = 0; j < q.getValues().size(); j++) {
							String key = "leads[" + Integer.toString(i)+"][value][" + Integer.toString(j) + "]";
							currentValues.add(new BasicNameValuePair(key, q.getValues().get(j)));
						}
					}
					i++;
				}
			}
		}
		
		return currentValues;
	}
}
