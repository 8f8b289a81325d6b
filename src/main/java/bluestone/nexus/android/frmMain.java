package bluestone.nexus.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bluestone.nexus.android.send.RecordToUpload;
import bluestone.nexus.android.send.ServerSendManager;
import bluestone.nexus.android.send.selectedDocument;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class frmMain extends ListActivity 
{
	public static final String KEY_MY_JSON = "";
	public JSONObject MyJson = new JSONObject();
	public static final String KEY_MY_JSON1 = "";
	public JSONObject MyJson1 = new JSONObject();
	public ArrayList<String> ItemsList= new ArrayList<String>();
	public static ArrayList<String> CheckedItemsChkIdCopy = new ArrayList<String>(); 
	public static ArrayList<String> AllItems = new ArrayList<String>(); 
	public static final String KEY_SMTH = "";
	public static final String KEY_CURRENT_ITEM_ID = "";
	public  final int IS_FROM_FRM_CHANGEVIEW = 0;
	public static final String KEY_ITEM_LIST = "";
	public static int CurrentSelectedItemId = 0;
	public  ArrayList<String> CheckedItemsList = new ArrayList<String>();
	public String is_from_changeview = "0";
	private boolean doubleBackToExitPressedOnce = false;
	private static RecordToUpload prevRec=null;
	private static final int GET_SETTINGS=0;
	private int ErrCount = 1;
	final int UI_MESSAGEBOX = 0;
	final int UI_TOAST = 1;
	private static final int SHOW_SPLASH = 1;
	private static final int SHOW_NOTIFICATION = 2;
	private static final int SHOW_LEAD_INFO=3;
	
	private Activity thisActivity;
	
	private EditText txtNote;
	private Button btnSend;
	private Button btnClear;
	private Button btnLeadInfo;
	private ImageView btnBC;
	private ImageView btnemail=null;
	private Vibrator vibe = null;
	private boolean wasLeadScreenOpened=false; 
	private ImageView btnQR=null;
	private IntentIntegrator integrator=null;
	private int NoVisitorMessage= R.string.msgMissingVisitorEmail;
	
	private ServerSendManager sendManager=null;
	private RecordToUpload currentRec=null;
	private InfoitemAdapter adapter;
	private Button btnSettings1; 
	private int result1 = -1;
	private int result2 = -1; 
	private ListView list;
	public bsOptions options = new bsOptions();
	private static final int CAMERA_PIC_REQUEST = 2500;
	private static final int CALL_CAMERA_WRAPPER = 2600;
	public static void setChecked(ArrayList<String> source)
	{
                CheckedItemsChkIdCopy = new ArrayList<String>(source);
		Log.d("setChecked", "Checked Items in list count: "+CheckedItemsChkIdCopy.size());
	}
	public void SetOptionsFromSettings()
	{
		String MTAG="SetOptionsFromSettings";
		bsOptions.optional_documents=-1;
		bsOptions.optional_email=-1; 
		
		String FilePath=MainApp.getSettingsFilePath();
		Log.e(MTAG+" Settings file path: ",FilePath);
   	 	 
   	 	Context ctx = getApplicationContext();
		File file = ctx.getFileStreamPath("nexussettings.json");
        FileInputStream fIn = null;
        char[] inputBuffer = new char[500000];
        
        if (file.exists()==true)
        {
        	Log.d(MTAG, "Settings file exists");
        	try {
        		fIn = ctx.openFileInput("nexussettings.json");
            
        	} catch (FileNotFoundException e1) {
        		Log.e(MTAG,"File nexussettings not found",e1);
        	}
        	InputStreamReader isr = new InputStreamReader(fIn);
   	 	 
        	try {
        		isr.read(inputBuffer);
        		
        	} catch (IOException e1) {
        		Log.e(MTAG,"Error reading file",e1);
        	}

        	String data = new String(inputBuffer).trim();
        
        	 
        	Gson myGson = new Gson();
        	try 
        	{
        		nexussettings mSettings = myGson.fromJson(data, nexussettings.class);
        		Log.d("Settings get optional_documents", Integer.toString(mSettings.getLgr().optional_documents));
        		Log.d("Settings get optional_email", Integer.toString(mSettings.getLgr().optional_email));
        
        		bsOptions.optional_documents=mSettings.getLgr().optional_documents;
        		bsOptions.optional_email    =mSettings.getLgr().optional_email; 
        	} 
        	catch(Exception e1)
        	{ 
        		Log.e(MTAG,"Eror converting json to gson",e1);
        	} 
         }
         else
         {
        	 Log.d(MTAG, "Settings file does not exists");
         }
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		thisActivity=this;
		try
		{
			MainApp.setContext(this.getApplicationContext());	
			is_from_changeview = getIntent().getStringExtra("is_from_changeview");
			Log.d("frmMain.onCreate","IS_FROM_FRM_CHANGEVIEW = "+is_from_changeview);
		}
		catch(Exception e)
		{
			Log.e("frmMain.onCreate","onCreate");
		}
		try {
			Log.d("frmMain.onCreate","Get version id");
			String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			MainApp.setAppVersion(version);
			Log.d("frmMain.onCreate","Version is: "+MainApp.getAppVersion());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("frmMain.onCreate","Error getting version name");
		}
		
		Log.d("frmMain.onCreate","Getting Settings");
		
		if (MainApp.getSettings(getApplicationContext()) == null) {
			Log.d("frmMain.onCreate","Open settings screen");
			opensettings();
		} else {
			MainApp.setServer(!MainApp.getSettings(getApplicationContext()).isUseTestServer());
			if (savedInstanceState == null) {
				currentRec = (new ServerSendManager()).getNewRecord(getApplicationContext());
			} else {
				currentRec = (new ServerSendManager()).getRecord(savedInstanceState.getString("currentRec"));			
			}
			
			Log.d("frmMain.onCreate","start main screen");
			SetOptionsFromSettings();
			InitializeForm();
			
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		outState.putString("currentRec", (new ServerSendManager()).getString(currentRec));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("frmMain.onActivityResult","Filling items:"+CheckedItemsChkIdCopy.size());
		// Remove duplicate "position|documentid" entries before restoring the checked state
		HashSet hs = new HashSet ();
		hs.addAll(AllItems);
		AllItems.clear();
		AllItems.addAll(hs);

		for ( int i = 0; i < AllItems.size(); i++) 
				{ 
						list.setItemChecked(i, false);

				}
		for ( int i = 0; i < AllItems.size(); i++) 
		{ 
			    int posHere=Integer.parseInt(AllItems.get(i).substring( 0,AllItems.get(i).indexOf("|")) );
			    String docHere = AllItems.get(i).substring( AllItems.get(i).indexOf("|")+1);
			    for ( String s: CheckedItemsChkIdCopy)
			    {	
			    	if (s.contains(docHere)) { list.setItemChecked(posHere, true); }
			    	Log.d("frmMain.onActivityResult","Positions:" + posHere + " - " + docHere);
			    }
	 	}
		if (requestCode == 10) {
			// The detail view's checks settle the record: it sends exactly the documents the list marks
			currentRec.do5.documents.clear();
			for (int i = 0; i < list.getCount(); i++) {
				if (list.isItemChecked(i)) { currentRec.do5.documents.add(new selectedDocument(((document)list.getItemAtPosition(i)).documentid)); }
			}
		}
		
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult!=null) {
			if (scanResult.getContents() != null)
			{
				currentRec.do6.visitorcode = scanResult.getContents();
				Log.d("frmMain.onActivityResult","Scanned Code:"+scanResult.getContents());
				setQRIcon();
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
			}
		}
		if (requestCode==GET_SETTINGS)
		{
			
			if (MainApp.getSettings(getApplicationContext()) == null) {
				Log.d("frmMain.onActivityResult","No settings exist. Exit app");
				this.finish();
			} else {
				Log.d("frmMain.onActivityResult","Settings created, create currentrec");
				currentRec = (new ServerSendManager()).getNewRecord(getApplicationContext());
				Log.d("frmMain.onActivityResult","InitForm");
				SetOptionsFromSettings();
				InitializeForm();
			}
		}
		if(requestCode == CALL_CAMERA_WRAPPER)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.d("frmMain.onActivityResult","Set BC image button");
			if (currentRec.BCFileName != null) {
				Bitmap img = MainApp.getBCImage(currentRec.BCFileName,MainApp.BCThumbnailSize.x,MainApp.BCThumbnailSize.y,true);
				if (img != null) {
					btnBC.setImageBitmap(img);		
				} else {
					currentRec.BCFileName = null;
					mbox("",R.string.ERR_SAVING_IMAGE);
				}
			}
		}
		if (requestCode==SHOW_NOTIFICATION) { opensettings(); }
		if (requestCode == SHOW_LEAD_INFO) {
	        try {
				if (data!=null) {
					if (data.hasExtra("lead")) {
				        Gson myGson = new Gson();		        	
				        currentRec.do6.lead = myGson.fromJson(data.getStringExtra("lead"), LeadInfo.class);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			btnLeadInfo.setClickable(true);
		}
		
	}
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
  	  	Log.d("frmMain.onListItemClick",Integer.toString(position));
  	  	if (currentRec.do6.visitor_email.length()==1&&currentRec.do6.visitorcode.length()==1){
  	  		mbox("No Visitor",NoVisitorMessage);
  	  		ClearAll();
  	  	}
  	  	else {
  	  		selectedDocument sd = new selectedDocument(((document)getListAdapter().getItem(position)).documentid);
  	  		DocumentInList(sd);
  	  	}
  	  	CurrentSelectedItemId =((document)getListAdapter().getItem(position)).documentid;
    }
	private boolean isDocumentChecked(int DocumentID)
	{
		boolean Result = false;
		for (selectedDocument sd : currentRec.do5.documents) { 
			if (sd.documentid == DocumentID) {
				Result = true;
				break;
			}
		}
		return Result;
	}
	// Toggles the document in the current record and in the shared checked list
	private void DocumentInList(selectedDocument sd)
	{
		int foundIndex = -1;
		int listSize = currentRec.do5.documents.size();
		for (int i = 0;i<listSize;i++) {
			if (currentRec.do5.documents.get(i).documentid == sd.documentid) {
				foundIndex = i;
				break;
			}
		}
		if (foundIndex != -1) {
  			try { 
  				currentRec.do5.documents.remove(foundIndex);
  				CheckedItemsChkIdCopy.remove(Integer.toString(sd.documentid));
  				
  			} catch (Exception e) { e.printStackTrace(); }
  			Log.d("isDocumentChecked", "Remove from ckecked list: "+sd.documentid);
  	  	}
  	  	else {
  	  		currentRec.do5.documents.add(sd);
  	  		if (sd.documentid > 10)
  	  		{
  	  			CheckedItemsChkIdCopy.add(Integer.toString(sd.documentid));
  	  			Log.d("isDocumentChecked", "Add to ckecked list: "+sd.documentid);
  	  		}
  	  	}
	}
	private void setSelectedText()
	{

	}

	@Override
	public void onBackPressed() {
	    
		if (doubleBackToExitPressedOnce) {
	        super.onBackPressed();
	          return;
	    }
	    this.doubleBackToExitPressedOnce = true;
	    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
	    
	    new Handler().postDelayed(new Runnable() {

	        @Override
	        public void run() {
	            doubleBackToExitPressedOnce=false;                       
	        }
	    }, 2000);
	}
	private void mbox(String ttl, String msg)
	{
		android.app.AlertDialog.Builder dlgAlert;
		dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(ttl);
		TextView textView = new TextView(this.getApplicationContext());
		textView.setText(msg);
		textView.setGravity(Gravity.CENTER);
		dlgAlert.setView(textView);
		dlgAlert.setPositiveButton("OK",
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            //dismiss the dialog  
		        }
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}
	private void mbox(String ttl, int msg)
	{
		mbox(ttl,thisActivity.getApplicationContext().getString(msg));
	}
	private void mbox(int ttl, int msg)
	{
		mbox(thisActivity.getApplicationContext().getString(ttl),thisActivity.getApplicationContext().getString(msg));
	}
	private void notifyErrorSendingDoc(String msg) {

		int icon = R.drawable.logo_android_error;        // icon from resources
		CharSequence tickerText = "Cannot Send Documents";              // ticker-text
		long when = System.currentTimeMillis();         // notification time
		Context context = getApplicationContext();      // application Context
		CharSequence contentTitle = "No Connectivity";  // expanded message title
		CharSequence contentText = context.getString(R.string.SENDING_DOC_COMMUNICATION_ERROR);      // expanded message text


		Intent notificationIntent = new Intent(this, frmsettings.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, SHOW_NOTIFICATION, notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		notification.ledARGB = 0xff00ff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.number = ErrCount;
	    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(SHOW_NOTIFICATION, notification);

		ErrCount = ErrCount + 1;
	}
	private void opensettings()
	{
		Log.d("opensettings","opensettings");
		Intent i = new Intent(this, frmsettings.class);
    	startActivityForResult(i,GET_SETTINGS);
	}
	private void changeView() {
	    Intent intent = new Intent(this, frmChangeView.class);
	    intent.putExtra("",CurrentSelectedItemId);
	    intent.putExtra("ITEMS_LIST", ItemsList);
        
	    Bundle b = new Bundle();
        b.putString("KEY_MY_JSON", MyJson.toString());
        intent.putExtras(b);
        
        Bundle c = new Bundle();
        c.putString("KEY_MY_JSON1", MyJson1.toString());
        intent.putExtras(c);
        
	    startActivityForResult(intent,10);
	    
	} 
	private void showSplashScreen() 
	{
		Intent i = new Intent(this, FrmSplash.class);
    	startActivityForResult(i, SHOW_SPLASH);
	}
	

	private void showLeadInfoScreen() {
		MainApp.setLatestLead(null);
		Intent i = new Intent(this, frmLeadInfo.class);
		if (currentRec.do6.lead != null) {
	        Gson myGson = new Gson();		        	
			i.putExtra("lead", myGson.toJson(currentRec.do6.lead,LeadInfo.class));
		}
		
		startActivityForResult(i,SHOW_LEAD_INFO);
	}
	private void changeButtonBorder(Button btn)
	{
	}
	private void UpdateScreenFromExistingRecord()
	{
		if (currentRec.do6.visitor_email.length() == 0) {
			Log.d("frmMain.UpdateScreenFromExistingRecord","currentRec is null, doing nothing");
			return;
		}  
		Log.d("frmMain.UpdateScreenFromExistingRecord","set visitor email button");
		if (currentRec.do6.visitor_email.length() > 0) {
			setEmailIcon(true);
		} else {
			setEmailIcon(false);
		}
		Log.d("frmMain.UpdateScreenFromExistingRecord","Set BC image button");
		if (MainApp.BCThumbnailSize == null) { MainApp.BCThumbnailSize = new Point(btnemail.getDrawable().getIntrinsicWidth(), btnemail.getDrawable().getIntrinsicHeight()); }
		Bitmap img = MainApp.getBCImage(currentRec.BCFileName,MainApp.BCThumbnailSize.x,MainApp.BCThumbnailSize.y,true);
		if (img != null) {
			btnBC.setImageBitmap(img);		
		}

		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		int size = list.getCount();
		for (selectedDocument sd : currentRec.do5.documents) {
			Log.d("frmMain.UpdateScreenFromExistingRecord","Set checked document " + String.valueOf(sd.documentid));
			for (int i = 0; i < size; i++) {
				if (((document)list.getAdapter().getItem(i)).documentid == sd.documentid) {
					list.setItemChecked(i, true);
					break;
				}				
			}
		}
		setQRIcon();
	}
	private void InitializeForm() {
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		setTitle(MainApp.getSettings(getApplicationContext()).getCurrentEmployeeName());
		setContentView(R.layout.listhdr);
		Log.d("frmMain.InitializeForm", "Bind data");
        Log.d("frmMain.InitializeForm", "Get data for listView");
		list = this.getListView();
		
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemsCanFocus(true);
        adapter = new InfoitemAdapter(this, R.layout.row2, MainApp.getSettings(getApplicationContext()).getIfr().documents);
		setListAdapter(adapter);
		btnemail = (ImageView) findViewById(R.id.btnEnv);
		btnemail.setClickable(true);
		btnemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			 {
				btnemail.setClickable(false);
				MainApp.isValidEmail = true;
				vibe.vibrate(50);
				final Dialog dlg = new Dialog(thisActivity);
				dlg.setContentView(R.layout.getemaildialog);
				dlg.setTitle("Visitor Email");
				final EditText txtEmail = (EditText)dlg.findViewById(R.id.visitoremail);
				txtEmail.setText(currentRec.do6.visitor_email);
				final TextView errText = (TextView)dlg.findViewById(R.id.textErr);
				errText.setText("");
				Button btnOK = (Button) dlg.findViewById(R.id.dialogButtonOK);
		        btnOK.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View arg0) {
		                    	String input = txtEmail.getText().toString().trim();
		                    	currentRec.do6.visitor_email = input;
		                    	if (input.length()>0) {
        		   	   			Log.d("frmMain.InitializeForm", "Got email. Changing icon: "+input);
        		   	   			setEmailIcon(true);
								
								String regExpn =
										"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
												"\\@" +
												"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
												"(" +
												"\\." +
												"[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
												")+";

								Pattern pattern = Pattern.compile(regExpn);
								Matcher matcher =pattern.matcher(input.trim());
									if(!matcher.matches())
									{
										// First invalid attempt shows the warning, the second one accepts the input
										if (MainApp.isValidEmail) {
											MainApp.isValidEmail = false;
											errText.setText(R.string.msgEmailValidation);
										} else {
											dlg.dismiss();
											btnemail.setClickable(true);
											MainApp.isValidEmail = true;
										}
									}
									else
									{
										dlg.dismiss();
										btnemail.setClickable(true);
									}
									list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		                    	}
		                    	else {
		                    		Log.d("frmMain.InitializeForm", "Got empty email. Changing icon");
									setEmailIcon(false);
									ClearAll();
									btnemail.setClickable(true);
		                    	}
		                    }
		                });
				
				Button btnCancel = (Button) dlg.findViewById(R.id.dialogButtonCancel);
		        btnCancel.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View arg0) {
								dlg.dismiss();
								btnemail.setClickable(true);
								MainApp.isValidEmail = true;
		                    }
		                });
		        
				Button btnClear = (Button) dlg.findViewById(R.id.dialogButtonClear);
				btnClear.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View arg0) {
		                    	Log.d("frmMain.InitializeForm", "Clear button pressed");
		                    	txtEmail.setText("");
		                    	currentRec.do6.visitor_email = "";
		                        setEmailIcon(false);
		                    	dlg.dismiss();
		                    	btnemail.setClickable(true);
								MainApp.isValidEmail = true;
		                    }
		                });
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dlg.show();
			 }
			});
		btnBC = (ImageView) findViewById(R.id.btnbc);
		btnBC.setClickable(true);
		btnBC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				vibe.vibrate(50);
				Intent cameraWrapperIntent = new Intent(thisActivity,Photowrapper.class);
				currentRec.BCFileName = currentRec.do5.visitorhash + ".jpg";
				cameraWrapperIntent.putExtra("BCFileName",currentRec.BCFileName);
				MainApp.isWaitingForBC = true;
				if (MainApp.BCThumbnailSize == null) { MainApp.BCThumbnailSize = new Point(btnemail.getDrawable().getIntrinsicWidth(), btnemail.getDrawable().getIntrinsicHeight()); }
				startActivityForResult(cameraWrapperIntent, CALL_CAMERA_WRAPPER);
			 }
			});
		btnClear = (Button) findViewById(R.id.btnClear);
		btnSend  = (Button) findViewById(R.id.btnSend);
		btnSend.setClickable(false);
		if (MainApp.getSettings(getApplicationContext()).isUseTestServer()) {
			btnSend.setTextColor(Color.RED);
		} else {
			btnSend.setTextColor(Color.parseColor("#ffffff"));
		}
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			 {
			   	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			   	    @Override
			           public void onClick(DialogInterface dialog, int which) {
			               switch (which){
			               case DialogInterface.BUTTON_POSITIVE:
			                   //Yes button clicked
			            	    vibe.vibrate(50);
								ClearAll();
			                   break;
			               case DialogInterface.BUTTON_NEGATIVE:
			                   //No button clicked
			                   break;
			               }
			           }
			       };
			       AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
			       builder.setTitle("Clear");
			       builder.setIcon(android.R.drawable.ic_dialog_alert);
			       builder.setMessage("This will delete contact information for that entry.\nContinue?")
			       .setPositiveButton("Yes", dialogClickListener)
			       .setNegativeButton("No", dialogClickListener)
			       .show();
			 }
			});
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				vibe.vibrate(50);
				Log.d("###  SendBtnClicked","option_mail: "+Integer.toString(bsOptions.optional_email));
				Log.d("###  SendBtnClicked","option_documents: "+Integer.toString(bsOptions.optional_documents));
				
				String Email=currentRec.do6.visitor_email.length()>0 ? currentRec.do6.visitor_email : currentRec.do6.visitorcode;
				String BC=currentRec.BCFileName;
				int InfoItemSize=currentRec.do5.documents.size();
				
				Log.d("### SendBtnClicked","Email: "+Email);
				Log.d("### SendBtnClicked","BC: "+BC);
				Log.d("### SendBtnClicked","InfoItemSize: "+Integer.toString(InfoItemSize));
				
				result1=options.AllowAction1(v.getContext(),Email,BC,InfoItemSize);
				Log.d("### AllowAction1","Result1: "+Integer.toString(result1));
				if (result1!=-1){
					int LQSize=0;
					
					try
					{
						LQSize=currentRec.do6.lead.getLeadQualifiers().size();
					}
					catch(Exception e)
				     {
					   Log.e("frmMain.InitializeForm","Error getting result 2",e);
				     }
					result2=options.AllowAction2(v.getContext(),LQSize);
					Log.d("### AllowAction2","Result2: "+Integer.toString(result2));
					if (result2==-1){
						
				   	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				   	    @Override
				           public void onClick(DialogInterface dialog, int which) {
				               switch (which){
				               case DialogInterface.BUTTON_POSITIVE:
				            	          result2=1;
										  Log.d("### SendBtnClicked","Positive btn clicked");
										  if (result1==1){
												if (!MainApp.NetworkConnected()) {
													mbox("No data connection","Please use \"Send Log\" in Settings screen when network is available.");
												}
													String serializedRec = (new ServerSendManager()).getString(currentRec);
					    							
														new sendData2Server().execute(serializedRec);
														currentRec = (new ServerSendManager()).getNewRecord(getApplicationContext());
														ClearAll();
														InitializeForm();
														setEmailIcon(false);
														result1=-1;
					    							
												}
				            	   
				                   break;
				               case DialogInterface.BUTTON_NEGATIVE:
				            	   			  result2=-1;
									          btnSend.setClickable(true);
											  Log.d("### SendBtnClicked","Negative btn clicked");
				        	       
				                   break;
				               }
				           }
				       };
				       AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
				       builder.setTitle("Lead Information is empty");
				       builder.setIcon(android.R.drawable.ic_dialog_alert);
				       builder.setMessage("Lead Information Not defined.\nContinue Send?")
				       .setPositiveButton("Yes", dialogClickListener)
				       .setNegativeButton("No", dialogClickListener)
				       .show();
					}
					else{
						
						
						
							if (!MainApp.NetworkConnected()) {
								mbox("No data connection","Please use \"Send Log\" in Settings screen when network is available.");
							} 
								String serializedRec = (new ServerSendManager()).getString(currentRec);
								new sendData2Server().execute(serializedRec);
								currentRec = (new ServerSendManager()).getNewRecord(getApplicationContext());
								ClearAll();
								InitializeForm();
								setEmailIcon(false);
							
					}
					Log.d("### SendBtnClicked" ,"Result1: "+ result1+"; Result2: "+ result2);
				}	
		  }
		});
		btnSettings1 = (Button)this.findViewById(R.id.btnSettings1);
        btnSettings1.setClickable(true);
		btnSettings1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				vibe.vibrate(50);
				opensettings(); 

			  }
		  });
		btnLeadInfo = (Button)this.findViewById(R.id.btnvisitorid);
		btnLeadInfo.setClickable(true);
		btnLeadInfo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				btnLeadInfo.setClickable(false);
				vibe.vibrate(50);
				if(currentRec.do6.visitor_email.length()==1&&currentRec.do6.visitorcode.length()==1){
					mbox("No Visitor",NoVisitorMessage);
					btnLeadInfo.setClickable(true);

					}
				else {
					showLeadInfoScreen();
				}
      	   }
		  });
		btnQR = (ImageView) findViewById(R.id.btnQR);
		btnQR.setClickable(true);
        btnQR.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		btnQR.setClickable(false);
				vibe.vibrate(50);
				integrator = new IntentIntegrator(thisActivity);
				integrator.initiateScan();
				btnQR.setClickable(true);
			}
		  });
        setQRorEmail();
		setQRIcon();
		if(currentRec.do6.visitor_email.length()>0||currentRec.do6.visitorcode.length()>0){
			UpdateScreenFromExistingRecord();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	   @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
	           boolean result;  
	           switch (item.getItemId()) {  
	           case R.id.mnu_settings:
	      		 opensettings();  
	                   result = true;  
	           	                break;
	           case R.id.mnu_info: 
	               mbox("About","Copyright Acme Labs 2015 \r\n Version "+MainApp.getAppVersion());  
	               result = true;
                break;
	           case R.id.mnu_exit:
	        	   	thisActivity.finish();
	        	    result = true;  
	               break;  	               
	           default:  
	                   result = super.onOptionsItemSelected(item);  
	           }  
	     return result;  
	    }
	   private void setEmailIcon(boolean EmailExists) {
		   try
		   {
			   	Bitmap bMap;
			   	if (EmailExists) {
			   		bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mail_exist);
			   	} else {
			   		bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mail_empty);
		    	}
		    	btnemail.setImageBitmap(bMap);
		    	Log.d("frmMain.setEmailIcon","Changed email icon");
		   }
		   catch(Exception e)
		     {
			   Log.e("frmMain.setEmailIcon","Error Changing email icon.",e);
		     }
	   }
	   private void ClearAll(){
		   if (list != null) {
			   int size = list.getCount();
			   for (int i = 0; i < size; i++) {
				   list.setItemChecked(i, false);
			   }
			   list.clearChoices();  
			   if (currentRec!=null) { currentRec.do5.documents.clear(); }
		   }
		   currentRec.do6.visitor_email = "";
           Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mail_empty);
		   btnemail.setImageBitmap(bMap);
		   currentRec.BCFileName=null;
		   Bitmap bMapBC = BitmapFactory.decodeResource(getResources(), R.drawable.john_doe);
		   btnBC.setImageBitmap(bMapBC);
		   currentRec.do6.lead.setLeadQualifiers(null);
		   currentRec.do6.visitorcode = "";
		   setQRIcon();
		   CheckedItemsList.clear();
		   CheckedItemsChkIdCopy.clear();
	   }
	   // Shows the QR scan button or the email/business card buttons depending on how the trade show identifies leads
	   private void setQRorEmail() {
		   Log.e("0","setQRorEmail");
		   try{
			   switch(MainApp.getSettings(getApplicationContext()).getCurrentTradeShowObject().tradeshow_lead_identification)
				 {
				    case Enums.LEAD_IDENTIFICATION_EMAIL_BC:
				    {
				    	btnQR.setVisibility(View.GONE);
				    	btnemail.setVisibility(View.VISIBLE);
						btnBC.setVisibility(View.VISIBLE);
						btnBC.setEnabled(true);
				    	NoVisitorMessage=R.string.msgMissingVisitorEmail; 
				    	Log.e("1", "msgMissingVisitorEmail");
				    break;
				    }
				    case Enums.LEAD_IDENTIFICATION_QRCODE:
				    {
				    	btnQR.setVisibility(View.VISIBLE);
				    	btnemail.setVisibility(View.GONE);
						btnBC.setEnabled(false);
				    	NoVisitorMessage=R.string.msgMissingQRScan; 
				    	Log.e("2", "msgMissingQRScan");
				    break;
				    }
				    default:
				    {
						btnQR.setVisibility(View.GONE);
				    	btnemail.setVisibility(View.VISIBLE);
						btnBC.setEnabled(true);
						NoVisitorMessage=R.string.msgMissingVisitorEmail;
						Log.e("3", "msgMissingVisitorEmail");
				    break;
				    }
				   
				 }
						
	   }
	   catch(Exception e)
	     {
		   Log.e("frmMain.setQRorEmail","Error Changing email icon.",e);
	     }
   }
	   private void setQRIcon(){
		   try
		   {
			   Bitmap bMap;
			   if (currentRec!=null){
				   if(currentRec.do6.visitorcode.length()>0){
						bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qr_scanned);
					}
				   else{
						bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qr_empty);
				   }  
			   }
			   else
			   {
					bMap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qr_empty);
			   } 
			   btnQR.setImageBitmap(bMap); 
			   
			   Log.d("frmMain.setQRIcon","Changed qr icon");
		   }
		   catch(Exception e)
		     {
			   Log.e("frmMain.setQRIcon","Error Changing qr icon.",e);
		     }
	   }

	   private class InfoitemAdapter extends ArrayAdapter<document> {
		    private ArrayList<document> documents = null;
		    private HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
		    public InfoitemAdapter(Context context, int layout, int textViewResourceId, ArrayList<document> doc) {
		        super(context, layout, textViewResourceId, doc);
		        documents = doc;
		    }
		    public InfoitemAdapter(Context context, int textViewResourceId, ArrayList<document> doc) {
		        super(context, textViewResourceId, doc);
		        documents = doc;
		    }
		    @Override
		    public document getItem(int position) {
		        return documents.get(position);
		    }
		   @Override
			public long getItemId(int position) {
		        return documents.get(position).documentid;  
		    }
			@Override
			@SuppressLint("NewApi")
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row2, null);
				}

				// Screen diagonal in inches; document thumbnails are only shown up to 7"
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;   
				int height = dm.heightPixels;
				int dens=dm.densityDpi;
				double wi=(double)width/(double)dens;
				double hi=(double)height/(double)dens;
				double x = Math.pow(wi,2);
				double y = Math.pow(hi,2);
				double screenInches = Math.sqrt(x+y);
				Log.d("@@@","Screen size = "+screenInches);
				try
					 {
						Log.d("frmMain.getView", "Create CheckedTextView"); 
		                final CheckedTextView ctv = (CheckedTextView)v.findViewById(R.id.text1);
                               ctv.setText(getItem(position).title);
		                AllItems.add(Integer.toString(position)+"|"+getItem(position).documentid);
		                ItemsList.add(getItem(position).documentid+"|"+Integer.toString(position));
		                Log.d("frmMain.getView", "Add item to ItemsList: "+getItem(position).title);
		                JSONObject ItemListJson = new JSONObject();
		                ItemListJson.put("title", getItem(position).title);
		                ItemListJson.put("position", position);
		                ItemListJson.put("documentid", getItem(position).documentid);
		                MyJson.put("list_"+getItem(position).documentid, ItemListJson);
		                JSONObject ItemListJson1 = new JSONObject();
		                ItemListJson1.put("documentid", getItem(position).documentid);
		                ItemListJson1.put("title", getItem(position).title);
		                MyJson1.put("pos_"+position, ItemListJson1);
		            	try {
		            		FileInputStream in=null;
		            		BufferedInputStream buf=null;
		            		if (!imageCache.containsKey(String.valueOf(getItem(position).documentid))) {
		            			String Key = String.valueOf(getItem(position).documentid) + ".jpg";
		            			Log.d("frmMain.getView","Try to load " + Key);
		            			Bitmap lbMap=null;
		            			try {
		            				if (MainApp.FileExists(getApplicationContext(), Key)) {
		            					in = getApplicationContext().openFileInput(Key);
		            					buf = new BufferedInputStream(in);
		            					lbMap = BitmapFactory.decodeStream(buf);
		            					
		            				}
		            				else {
		            					Log.d("frmMain.getView", "Load from resource");
		            					lbMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nodoc);
		            				}
		            			} catch (Exception e) { Log.e("frmMain.getView", "Error opening file", e); }
		            			if (lbMap == null) {
		            				Log.d("frmMain.getView", "Load from resource");
		            				lbMap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nodoc);
		            			}
		            			Display display = getWindowManager().getDefaultDisplay();
		            			float newWidth = (float)(display.getWidth())/4;
		            			float newHeight = (float)(display.getWidth())/3;
		            			Bitmap bMap = Bitmap.createScaledBitmap(lbMap, (int)newWidth, (int)newHeight, true);
		            			Log.d("frmMain.getView", "Load ok.");
		            			imageCache.put(String.valueOf(getItem(position).documentid), bMap);
		            			if (in!= null) in.close();
		            			if (buf!= null) { 
		            				buf.close();
		            				Log.d("frmMain.getView","Image assigned to CheckedTextView");
		            			}
		            			else
		            			{
		            				Log.e("frmMain.getView","Image not assigned to CheckedTextView");
		            			}
		            		}
		            		 
                                        if( screenInches <= 7)
                                        {
                                        	try
                                        	{
		                                  Drawable drawable = new BitmapDrawable(imageCache.get(String.valueOf(getItem(position).documentid)));
		                                  ctv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                        	}
		                                catch (Exception e) { Log.e("frmMain.getView","Error setCompoundDrawablesRelativeWithIntrinsicBounds", e); 
		                                // Dump logcat to external storage
		                                try { 
		            			                  File path=new File(Environment.getExternalStorageDirectory(),"DBO_logs5");
		            			                  if(!path.exists()){ path.mkdir(); }
		            			                  Runtime.getRuntime().exec("logcat  -d -f "+path+File.separator+"dbo_logcat"+".txt");  
		            		               }
		            			         catch(IOException e1) { e1.printStackTrace(); }
		                                }
					}
                            ctv.setOnTouchListener(new View.OnTouchListener() {
		                              @Override
		                              public boolean onTouch(View v, MotionEvent event) {
		                           
		                            float x1 = event.getX();
		                            Display display = getWindowManager().getDefaultDisplay();
		                            // Touches on the right eighth of the row open the document view
		                            float x2 = (float)(display.getWidth())-(float)(display.getWidth()/8);
		                            
		            		        switch (event.getAction()) {
		            		            case MotionEvent.ACTION_DOWN:
		            		                  x1 =  event.getX();
		            		                float y1 =  event.getY();
		            		                boolean onRightEdge=false;
		            		                if (x1 >= x2 ) 
		            		                {
		            		                	onRightEdge=true;
		            		                	
		            		                } 
		            		                else 
		            		                {
		            		                	onRightEdge=false;
	            		                	}
		            		                if (onRightEdge)
		            		                {
		                                        CurrentSelectedItemId =   getItem(position).documentid;
		                               selectedDocument sd = new selectedDocument(getItem(position).documentid);
                                    	DocumentInList(sd);
                                        changeView();
		            		                }
		                              break;
		                              case MotionEvent.ACTION_UP:
		                                     x2 =  event.getX();
		                                     float y2 =  event.getY();
		                                    if (x1 < x2) {
		                                            mbox("","Left to Right Swap Performed");
		                                   }
		                                 break;
		                              default:
		                                    break;
		                            }
		            		        return false;
		                        }
		                    });
								} catch (Exception eImageLoad) { 
									Log.e("frmMain.getView","Error reading file",eImageLoad);
								}
		                } catch (Exception e) {
		            		Log.e("frmMain.getView","Error creating CheckedTextView", e); 
		                }
				 return v;
				}
			 }
	   public class sendData2Server extends AsyncTask<String, String, String> {
		   private RecordToUpload myRecord;
		   // The first character of a progress message selects how it is shown: 0 dialog, 1 toast, 2 notification
		   @Override
		   protected void onProgressUpdate(String...values) {
			   if (values[0].length() > 0) {
				   if (values[0].startsWith("0")) {
					   if (MainApp.NetworkConnected()) { mbox("Sending Data", values[0].substring(1)); }
				   }
				   else if (values[0].startsWith("1")) {
					   Toast.makeText(getApplicationContext(),values[0].substring(1), Toast.LENGTH_SHORT).show();
					   vibe.vibrate(100);
				   }
				   else if (values[0].startsWith("2")) {
					   notifyErrorSendingDoc(values[0].substring(1));
					   vibe.vibrate(100);
				   }
				   else { if (MainApp.NetworkConnected()) { mbox("Sending Data", values[0].substring(1)); } } 					   	
			   }
		   }
		   @Override
		   protected String doInBackground(String... arg0) {
			     String MTAG = this.getClass().getSimpleName() + ".sendData2Server";
			     if (arg0.length > 0) {
						myRecord = (new ServerSendManager()).getRecord(arg0[0]);
						Log.d(MTAG,"Sending visitorhash " + myRecord.do6.visitorhash);
						Log.d(MTAG,"myRecord.do5.documents.size: "+myRecord.do5.documents.size());
					    try	{
					    	ServerSendManager sender = new ServerSendManager();
					    	if (sender.SaveRecord(getApplicationContext(), myRecord)) {
					        	Log.d(MTAG,"Record saved");
					    		if (!MainApp.NetworkConnected()) 
					    		{
					    			publishProgress("2" + "Error in communication to server. Visitor Data was saved. Please use 'Send Logs' in Settings to send later");
					    		}
					    		else {
					    			if (sender.SendRecord(getApplicationContext(), myRecord, MainApp.getSettings(getApplicationContext()).getCurrentSession())) {
					        			Log.d(MTAG, "Record sent");
					        			publishProgress("1" + "Data Sent OK");
					        		} else { 
					        			switch (sender.getLastError()) {
											case 4:
												Log.d(MTAG, "Session Expired");
												publishProgress("0" + "Your login session has expired. Visitor Data was saved. Login again and use 'Send Logs' in Settings.");
												opensettings();
												break;
					        				default:
					        					publishProgress("2" + String.format("Error %1$d sending data. Visitor Data was saved. Please use 'Send Logs' in Settings to send later",sender.getLastError()));
					        					break;
					        		}		
					        	}
		    				}
					    } else {
					    	Log.d(MTAG, "Could not save");
					    	publishProgress("0" + "Error saving Visitor Data. Try to clear some memory and try again.");
					    }	
					    } catch (Exception e) {
					    Log.e(MTAG, "Error sending data " + myRecord.do5.visitorhash, e);
					    publishProgress("0" + "Error saving Visitor Data. Try again.");
				    }
			     } else {
			    	 Log.d(MTAG, "Got no parameters");
			     }
			    
			    return null;
		   }
		   @Override
                  protected void onPostExecute(String result) {
			   super.onPostExecute(result);
		   }
		   @Override
                  protected void onPreExecute() {
			   super.onPreExecute();
			   if (MainApp.NetworkConnected()) { Toast.makeText(getApplicationContext(),"Sending Selection", Toast.LENGTH_SHORT).show(); }
		   }  
		 }
	}
