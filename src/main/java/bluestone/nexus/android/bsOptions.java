/*
 * Decides whether a capture may proceed under two static option flags, showing a Toast for each
 * unmet requirement and returning 1 to allow or -1 to refuse. The flags and leadInfo are static,
 * so every instance shares them and the instance setters change them for all callers. AllowAction1
 * checks the email, BC value and info item count against the flags; AllowAction2 checks only that
 * a count is positive.
 */
package bluestone.nexus.android;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class bsOptions {

	private static nexussettings mSettings = null;
	
	public void setOptionalMail(int optional_email) {
		bsOptions.optional_email = optional_email;
	}
	
	public int getOptionalMail(){
		return optional_email;
	}
	
	public void setOptionalDocuments(int optional_documents){
		bsOptions.optional_documents = optional_documents;
	}
	
	public int getOptionalDocuments(){
		return optional_documents;
	}
	
	/**
	 * -1 marks a flag not yet set; AllowAction1 treats any value other than 1 as 0.
	 */
	public static int optional_email = -1;
	public static int optional_documents = -1;
	
	public static ArrayList<Qualifier> leadInfo;
	
	/**
	 * Checks do not stop at the first failure, so one call can show several Toasts; result stays 1
	 * only if none fail. Example: both flags 0, Email "" and InfoItemSize 0 show two Toasts and
	 * return -1.
	 */
	public int AllowAction1(Context context, String Email, String BC, int InfoItemSize){
		int result = 1;
		// Normalises in place, so after the first call a flag left at -1 is stored as 0.
		optional_email = optional_email == 1 ? optional_email:0;
		optional_documents = optional_documents == 1 ? optional_documents:0;
		
		
		if ( optional_email == 0 && optional_documents == 0){
			// Only the exact empty string fails here; a null Email passes.
			if("".equals(Email)) {
				Toast.makeText(context, R.string.errVisitorEmailEmpty, Toast.LENGTH_SHORT).show();
				result= -1;
			}
			if (InfoItemSize == 0){
				Toast.makeText(context, R.string.errInfoItemsEmpty, Toast.LENGTH_SHORT).show();
				result= -1;
			}
		}
		
		if (optional_email == 1 && optional_documents == 0){
			// With optional email, this fails only when Email is empty and BC is also null, so
			// either one is enough.
			if("".equals(Email)  && BC == null) {
				Toast.makeText(context, R.string.errEmailBCEmpty, Toast.LENGTH_SHORT).show();
				result= -1;
			}
			if (InfoItemSize == 0){
				Toast.makeText(context, R.string.errInfoItemsEmpty, Toast.LENGTH_SHORT).show();
				result= -1;}
		}
		
		// When documents are optional, InfoItemSize is not checked.
		if (optional_email == 0 && optional_documents == 1){
			if("".equals(Email)) {
				Toast.makeText(context, R.string.errVisitorEmailEmpty, Toast.LENGTH_SHORT).show();
				result= -1;
			}
		}
		
		if (optional_email == 1 && optional_documents == 1){
			if("".equals(Email)  && BC == null) {
				Toast.makeText(context, R.string.errEmailBCEmpty, Toast.LENGTH_SHORT).show();
				result= -1;
			}
		}
		
		
		return result;
	}
	
	

	/**
	 * A size of 0 or less gives -1 with a warning Toast; e.g. size 3 gives 1.
	 */
	public int AllowAction2(Context context, int size) {
		Log.d("### AllowAction2","LeadInfo size: " + Integer.toString(size));
		int result;
		
		if(size > 0)
			result = 1;
		else
		{
			result = -1;
			Toast.makeText(context, R.string.wrnLeadInfoMissing, Toast.LENGTH_SHORT).show();
		}

		return result;
		
	}

	
	
}
