/*
 * Bundles a Context with a user ID and password so the three can travel together as one argument.
 * The constructor fills all three fields, and each field has a plain getter and setter.
 */
package bluestone.nexus.android;

import android.content.Context;

public class getDataFromServerParameters {
	
	private String mPassword;
	private String mUserID;
	private Context mctx;
	
	public getDataFromServerParameters(Context ctx, String UserID, String Password) {
		this.mctx = ctx;
		this.mUserID = UserID;
		this.mPassword = Password;
	}

	public Context getMctx() {
		return mctx;
	}

	public void setMctx(Context mctx) {
		this.mctx = mctx;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getmUserID() {
		return mUserID;
	}

	public void setmUserID(String mUserID) {
		this.mUserID = mUserID;
	}

}
