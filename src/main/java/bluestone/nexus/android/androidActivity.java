/*
 * Sets up the email screen. On creation it records the app version and opens the settings screen
 * when no settings are stored. It then creates a fresh upload record through a ServerSendManager
 * and wires up the info list and the envelope image. Tapping the envelope opens a GetEmailDialog.
 * Its OK handler writes the trimmed input into the current record and, through setEmailIcon,
 * switches the envelope between two drawables.
 */
package bluestone.nexus.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import bluestone.nexus.android.send.RecordToUpload;
import bluestone.nexus.android.send.ServerSendManager;

/**
 * Email screen. It builds a new upload record and lets the user attach a visitor email through a
 * dialog.
 */
public class androidActivity extends Activity 
{
	/**
	 * Request code passed to startActivityForResult when the settings screen is opened.
	 */
	private static final int GET_SETTINGS = 0;
	
	/**
	 * Kept so the anonymous click listener can hand the activity itself to the dialog, because
	 * inside the listener this refers to the listener.
	 */
	private Activity thisActivity;
	
	private ImageView btnemail = null;
	private ListView lstInfoItems = null;
	
	private ServerSendManager sendManager = null;

	private RecordToUpload currentRec = null;
	
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        setContentView(R.layout.main);
        setTitle(R.string.email);

        
        // gets version name using built in methods
        try {
			// A missing package only logs an error, so in that case the version is not set here.
			MainApp.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("androidActivity.onCreate", "Error getting version name");
		}
        
        Log.d("androidActivity.onCreate", "Getting Settings");
        
        // startActivityForResult does not block, so InitializeForm below still runs and this
        // screen is built while settings are being entered.
        if(MainApp.getSettings(getApplicationContext()) == null)
        {
        	Log.d("androidActivity.onCreate", "Open settings screen");
        	opensettings();
        }
        else
        	Log.d("androidActivity.onCreate", "start main screen");
        
        // Must run before the envelope listener can fire, since the OK handler writes into
        // currentRec and would fail on null.
        InitializeForm();
        
        
        lstInfoItems = (ListView) findViewById(R.id.lstinfoitems);
    	lstInfoItems.setItemsCanFocus(true);
    	// Multiple-choice mode lets several info items be checked at once.
    	lstInfoItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	lstInfoItems.setClickable(true);
        
    	
    	
    	btnemail = (ImageView) findViewById(R.id.imgemail);
    	
    	btnemail.setClickable(true);
    	btnemail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				btnemail.setClickable(false);
				GetEmailDialog dlg = new GetEmailDialog(thisActivity, R.string.getemailtitle, R.string.getemailmessage,"") {
			
					@Override
					public boolean onOkClicked(String input) {
						Toast.makeText(v.getContext(), input, Toast.LENGTH_SHORT).show();
						
						// The stored address is trimmed, and the icon below follows it.
						currentRec.do6.visitor_email = input.trim();
						
						// The test uses the trimmed length, so input of only spaces, e.g. "  ",
						// stores an empty address and selects the second drawable.
						if(input.trim().length() > 0)
						{
							Log.d("androidActivity.onCreate","Got email. Changing icon: " + input);
							setEmailIcon(true);
						}
						else
						{
							Log.d("androidActivity.onCreate","Got empty email. Changing icon");
							setEmailIcon(false);
						}
						return true;
					}
				};
				dlg.show();
				btnemail.setClickable(true);
			}
    		
		});
    	
    	
    }

    
    private void mbox(String ttl, String msg) 
    {
    	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this); 
    	dlgAlert.setTitle(ttl);
    	dlgAlert.setMessage(msg);
    	dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	}
        });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }
    
    private void opensettings()
	{
   		Intent i = new Intent(this, frmsettings.class);
   		startActivityForResult(i, GET_SETTINGS);
	}
    
    private void InitializeForm()
	{
		
    	sendManager = new ServerSendManager();
    	
    	currentRec = sendManager.getNewRecord(getApplicationContext());
	}
    
    /**
     * Picks one of two envelope drawables by EmailExists and sets it on btnemail; any exception
     * while decoding or setting it is caught, and the icon stays as it was.
     */
    private void setEmailIcon(boolean EmailExists)
    {
    	try
    	{
	    	Bitmap bMap;
	    	if(EmailExists)
	    		bMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_env_o);
	    	else
	    		bMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_env_w);
	    	
	    	btnemail.setImageBitmap(bMap);
    	}
    	catch(Exception ex)
    	{
    	}
    }


}
