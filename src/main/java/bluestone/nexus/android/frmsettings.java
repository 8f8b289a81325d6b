/*
 * Lets a user log in, downloads employees, trade shows and info items into the app settings, and
 * uploads or deletes queued visitor records. A login or confirmed refresh starts
 * getDataFromserver, which runs the server calls in order, saves a new settings object, starts
 * thumbnail downloads, then rebinds the two spinners and opens the employee list. The fields
 * showMaster, isLoginBtnPressed and isRefreshBtnPressed are shared by onPostExecute and both
 * spinner listeners: picking an employee then opens the trade-show list, and picking a trade show
 * closes the screen. sendLog2Server parses each private file whose name contains "do56_" as a JSON
 * RecordToUpload and sends it through ServerSendManager; ClearLogs deletes those records instead.
 */
package bluestone.nexus.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import bluestone.nexus.android.send.RecordToUpload;
import bluestone.nexus.android.send.ServerSendManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class frmsettings extends Activity {
	private Button loginButton = null;
	private MySpinner cmbemployees = null;
	private MySpinner cmbtradeshows = null;
	private Button btnRefreshData = null;
	private Button btnUploadLog = null;
	private Button btnSendEmail = null;
	/**
	 * Set by each login click from the password suffix; it is written into the settings only when
	 * a full download succeeds.
	 */
	private boolean useTestServer = false;
	/**
	 * True makes getDataFromserver do a handshake and password login; false reuses the saved
	 * session. doInBackground sets it back to true after a session login.
	 */
	public boolean usePassword = true;
	public int actionFromMSG = 0; 	// 0 - nothing
									// 1 - login
									// 2 - refreshdata
	
	// checking login and load employees and tradeshows
	protected int state;
	/**
	 * 1 after BindData found settings and filled the spinners, 0 otherwise; onPostExecute opens
	 * the employee list only on 1.
	 */
	public int bindDataState = 0;
	/**
	 * Reset to 0 when a refresh is confirmed and logged after a download.
	 */
	public int masterShowsCount = 0;
	/**
	 * Step counter for the selection chain after a download: onPostExecute sets 2, the employee
	 * listener advances it and sets 10 to open the trade-show list, and the trade-show listener
	 * resets it to 0 and closes the screen.
	 */
	public int showMaster = 0;
	public Button btnbackfromsettings = null;
	/**
	 * Set to 1 by the login click and cleared only by the trade-show listener when it closes the
	 * screen; it lets the selection chain run.
	 */
	public int isLoginBtnPressed = 0;
	/**
	 * Set to 1 by the refresh click, before the confirmation dialog, and cleared alongside
	 * isLoginBtnPressed.
	 */
	public int isRefreshBtnPressed = 0;
	
	public Button btnclearlogs = null;
	
	/**
	 * Gives a 50 ms pulse on the back and clear-logs buttons.
	 */
	private Vibrator vibe = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmsettings);
		setTitle(R.string.frmsettingstitle);
		cmbemployees = (MySpinner) findViewById(R.id.cmbemployees);
		cmbtradeshows = (MySpinner) findViewById(R.id.cmbtradeshows);
		
		// Posted runnables run after onCreate returns, so by then BindData has set the adapters
		// and the positions the listeners stored in MainApp can be restored.
		cmbemployees.post(new Runnable() {
		    public void run() {
		    	cmbemployees.setSelection(MainApp.getSelectedEmp());
		    }
		});
		
		cmbtradeshows.post(new Runnable() {
		    public void run() {
		    	cmbtradeshows.setSelection(MainApp.getSelectedTrade());
		    }
		});		

		// Touches outside this window go to the windows behind it, outside touches are still
		// reported, and touches may be split across views.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
		    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_SPLIT_TOUCH, 
	            WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
		
		loginButton = (Button) findViewById(R.id.btnlogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isLoginBtnPressed = 1;
				// The email is stored in MainApp before validation, so an empty field is stored
				// too.
				MainApp.setCurrentLoginEmail(((EditText)frmsettings.this.findViewById(R.id.txtemail)).getText().toString());
				Log.d("@@@ loginButton", "MainApp.setCurrentLoginEmail: " + ((EditText)frmsettings.this.findViewById(R.id.txtemail)).getText().toString());
				String loginEmail = ((EditText)frmsettings.this.findViewById(R.id.txtemail)).getText().toString();
				String loginPassword = ((EditText)frmsettings.this.findViewById(R.id.txtpassword)).getText().toString();
				// A password ending in "+nexusbd", in any case, selects the test server, and the
				// 8-character suffix is stripped before sending: "secret+NexusBD" sends "secret".
				// Any other password selects the live server. useTestServer follows the last login
				// and is saved with the settings.
				if (loginPassword.toLowerCase().endsWith("+nexusbd")) {
					MainApp.setServer(false);
					useTestServer = true;
					loginPassword = loginPassword.substring(0, loginPassword.length() - 8);
				} else {
					MainApp.setServer(true);
					useTestServer = false;
				}
				((EditText)frmsettings.this.findViewById(R.id.txtpassword)).setText("");
				if (frmsettings.this.isValidInput(loginEmail) && frmsettings.this.isValidInput(loginPassword)) {
					// The button stays disabled until getDataFromserver.onPostExecute enables it
					// again.
					frmsettings.this.loginButton.setEnabled(false);
					actionFromMSG = 1; // login
					usePassword = true;
					// A new task is built on every click, as one AsyncTask instance can execute
					// only once.
					new getDataFromserver().execute(new getDataFromServerParameters(view.getContext(),loginEmail,loginPassword));
				} else {
					frmsettings.this.mbox("Input", "Please type Nexus user name and password");
				}			
				((EditText)frmsettings.this.findViewById(R.id.txtemail)).setText(loginEmail);
			}
		});
		
		btnUploadLog = (Button) findViewById(R.id.btnsendlogs);
		// The label is built from a format string and the number of records ServerSendManager
		// still has waiting.
		btnUploadLog.setText(String.format(getApplicationContext().getString(R.string.SETTINGS_SEND_LOG_BUTTON), (new ServerSendManager()).getWaitingRecords(getApplicationContext()).size()));
		btnUploadLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				btnUploadLog.setEnabled(false);
				// run the asynch task to sync
				new sendLog2Server().execute("");
			}
		});

		btnSendEmail = (Button) findViewById(R.id.btnsendemail);
		btnSendEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				btnSendEmail.setEnabled(false);
				
				// Each waiting record is attached as a file URI in EXTRA_STREAM, and the user
				// picks the mail app from a chooser.
				Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("text/plain");
				
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

				final ArrayList<Uri> uris = new ArrayList<Uri>();
				final ArrayList<String> filePaths = (new ServerSendManager()).getWaitingRecords(getApplicationContext());
				for (String file : filePaths) {
                    // No separator is inserted, so the record name is appended directly to the
                    // folder string.
                    File fileIn = new File(MainApp.getSDFolder() + file);
                    Uri u = Uri.fromFile(fileIn);
                    uris.add(u);
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));	
				btnSendEmail.setEnabled(true);
			}
		});
		
		
		// Stores the picked employee's name, position and id, and drives the first step of the
		// selection chain.
		class cmbemployeesOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The cast holds because BindData fills this spinner with an ArrayAdapter of
				// employee.
				int empid = ((employee) parent.getItemAtPosition(pos)).employeeid;
				Log.d("cmbemployeesOnItemSelectedListener", "Changed current emp to " + String.valueOf(empid));
				MainApp.getSettings(getApplicationContext()).setCurrentEmployeeName(getName((employee) parent.getItemAtPosition(pos)));
				MainApp.setSelectedEmp( pos );
				MainApp.setCurrentEmployee(getApplicationContext(), empid);
			
	            Log.d("###", "cmbemployees showMaster = " + showMaster);
	            // With a button pressed, the selection at step 3 moves the chain to 10 and opens
	            // the trade-show list for the next choice.
	            if (showMaster == 3 && (isLoginBtnPressed == 1 || isRefreshBtnPressed == 1)) {
	            	Log.d("###", "cmbemployees showMaster = " + showMaster);
	            	showMaster = 10;
	            	cmbtradeshows.performClick();
	            } else {
	            	showMaster = showMaster + 1;
	            	// Otherwise the counter cycles 2, 3, then back to 2: from 3 with no button
	            	// pressed it reaches 4 and drops to 2.
	            	if (showMaster>3){
	            		showMaster = 2;
	            	}
	            }

			}

			public void onNothingSelected(AdapterView parent) {}
		}
		cmbemployees.setOnItemSelectedListener(new cmbemployeesOnItemSelectedListener());
		
		// Stores the picked trade show and, at step 10 after a login or refresh, resets the chain
		// and closes the screen.
		class cmbtradeshowsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	Log.d("@@@", "Selected Tradeshow: " + pos);
             	
            	// The position is stored before the cast, so it is kept even if the code in the
            	// try block fails.
            	MainApp.setSelectedTrade( pos );
            	
            	// Any exception from the cast, the settings update or finish is swallowed without
            	// logging.
            	try {
            		int tsid = ((tradeshow) parent.getItemAtPosition(pos)).tradeshowid;
            		Log.d("cmbtradeshowsOnItemSelectedListener", "Changed current ts to " + String.valueOf(tsid));
            		MainApp.setCurrentTradeShow(getApplicationContext(), tsid);
	               
	               Log.d("###", "cmbtradeshows showMaster= " + showMaster);
	               if (showMaster == 10 && (isLoginBtnPressed == 1 || isRefreshBtnPressed ==1)) {
	               		Log.d("###", "cmbtradeshows showMaster = " + showMaster);
	               		showMaster = 0;
	               		isLoginBtnPressed = 0;
	               		isRefreshBtnPressed = 0;
	               		finish();
	               }
	               Log.d("@@@cmbtradeshowsOnItemSelectedListener: showMaster= ", showMaster + "; isLoginBtnPressed= " + isLoginBtnPressed + "; isRefreshBtnPressed= " + isRefreshBtnPressed);
            	}
            	catch (Exception e) {}
            }

            public void onNothingSelected(AdapterView parent) {}
		}
		cmbtradeshows.setOnItemSelectedListener(new cmbtradeshowsOnItemSelectedListener());
		
		// Bound after both listeners are attached, so the selection events that follow setAdapter
		// reach them.
		BindData(getApplicationContext());
		
		btnRefreshData = (Button) findViewById(R.id.btnrefresshcontent);
		btnRefreshData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				isRefreshBtnPressed = 1;
				Log.d("btnRefreshData", "Email: " + MainApp.getCurrentLoginEmail());
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	
				        	masterShowsCount=0;
							Log.d("REFRESH_CONTENT", "Button refresh content pressed");
				            // The refresh sends a null password, and with usePassword false
				            // doInBackground logs in with the saved session instead.
				            usePassword = false;
							actionFromMSG = 2; // refreshdata
	        				// The email text is passed as the user id and is saved into the new
	        				// settings on success.
	        				new getDataFromserver().execute(new getDataFromServerParameters(view.getContext(),((EditText)frmsettings.this.findViewById(R.id.txtemail)).getText().toString(),null));
				        	break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(frmsettings.this);
				builder.setTitle("Refresh all data");
				builder.setIcon(android.R.drawable.ic_dialog_alert); 
				builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
				    .setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		btnbackfromsettings = (Button) findViewById(R.id.btnbackfromsettings);
		btnbackfromsettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibe.vibrate(50);
				finish();
			}
		});			

		btnclearlogs = (Button) findViewById(R.id.btnclearlogs);
		btnclearlogs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				vibe.vibrate(50);
				
				(new sendLog2Server()).ClearLogs();
				btnUploadLog.setText(String.format(getApplicationContext().getString(R.string.SETTINGS_SEND_LOG_BUTTON), (new ServerSendManager()).getWaitingRecords(getApplicationContext()).size()));
			}
		});			
		
	
	}
	
	/**
	 * Uses toString, the same text ArrayAdapter shows for each spinner item.
	 */
	private String getName(employee emp) {
	   return emp.toString();
	   }
	
	/**
	 * Shows a cancelable alert whose only button just closes it.
	 */
	private void mbox(String ttl, String msg) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
	    dlgAlert.setTitle(ttl);
	    dlgAlert.setMessage(msg);
	    dlgAlert.setPositiveButton("OK",
	    		new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    				//dismiss the dialog
	    			}
	    		});
	    dlgAlert.setCancelable(true);
	    dlgAlert.create().show();
	}
	/**
	 * Only null and the empty string are rejected; whitespace counts as valid.
	 */
	private boolean isValidInput(String input) {
		if ((input != null) && (input.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fills the email field and both spinners from the saved settings, then selects the trade show
	 * whose id matches the saved one. The employee spinner gets no selection here; onCreate
	 * restores it with a posted runnable.
	 */
	private void BindData(Context ctx) {
		String MTAG = this.getClass().getSimpleName() + " BindData";
		nexussettings currentSettings = MainApp.getSettings(ctx);
		if (currentSettings != null) {
			bindDataState = 1;
			Log.d(MTAG, "Loaded settings. populating fields");
			Log.d(MTAG, "Email: " + currentSettings.getCurrentUserEmail());
			((EditText)findViewById(R.id.txtemail)).setText(currentSettings.getCurrentUserEmail());
			
			// This local shadows the field, but findViewById returns the same view.
			MySpinner cmbemployees = (MySpinner) findViewById(R.id.cmbemployees);
			ArrayAdapter<employee> empAdapter = new ArrayAdapter<employee>(this, R.layout.textview1, currentSettings.getEmr().employees);
			empAdapter.setDropDownViewResource(R.layout.spinner_selector);
			cmbemployees.setAdapter(empAdapter);

			
			MySpinner cmbtradeshows = (MySpinner) findViewById(R.id.cmbtradeshows);
			ArrayAdapter<tradeshow> trdAdapter = new ArrayAdapter<tradeshow>(this, R.layout.textview1, currentSettings.getLgr().tradeshows);
			trdAdapter.setDropDownViewResource(R.layout.spinner_selector);
			cmbtradeshows.setAdapter(trdAdapter);
			// Linear search for the first item with the saved id; if none matches, the spinner
			// stays at its default position.
			for (int i = 0; i < cmbtradeshows.getCount(); i++) {
				if (trdAdapter.getItem(i).tradeshowid == currentSettings.getCurrentTradeShow()) {
					cmbtradeshows.setSelection(i, true);
					break;
				}
			}

		} else {
			Log.e(MTAG, "Could not load settings");
			// With no settings, both spinners are emptied and bindDataState marks the data as
			// missing.
			cmbemployees.setAdapter(null);
			cmbtradeshows.setAdapter(null);
			bindDataState = 0;
		}
	}
	

	/**
	 * Runs either a password login (handshake first) or a session login, then fetches employees
	 * and info items. The steps run in order, and each runs only if the one before it returned
	 * status 1.
	 */
	private class getDataFromserver extends AsyncTask<getDataFromServerParameters, String, String> {
		private final ProgressDialog dialog = new ProgressDialog(frmsettings.this);
		private Context currentContext = null;
		/**
		 * A fresh settings object is filled step by step and saved only when every step has
		 * succeeded.
		 */
		private nexussettings currentSettings = new nexussettings();
		/**
		 * Empty means success; otherwise it holds the message from ErrorHandler for onPostExecute
		 * to show.
		 */
		private String Result = "";

		@Override
		protected void onPreExecute() {
			// Keeps the soft keyboard hidden while the progress dialog is up.
			frmsettings.this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	      
			this.dialog.setMessage("Downloading data...");
			this.dialog.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}			
			frmsettings.this.loginButton.setEnabled(true);
			// On error the message is shown and the spinners are not rebound, so the selection
			// chain does not start.
			if (Result.length() > 0) {
				frmsettings.this.mbox("Error Getting Data", Result);
				return;
			}
			// currentContext is set in doInBackground, which always finishes before onPostExecute
			// runs.
			frmsettings.this.BindData(currentContext);

    		Log.d("@@@", "bindDataState = " + bindDataState);
            Log.d("@@@", "MasterShowCount = " + masterShowsCount);
            // Starts the selection chain at step 2 by opening the employee list for the user.
            if (bindDataState == 1){
            	Log.d("@@@", "Master 1 click");
            	Log.d("@@@", "isLogging = doEmpClicj");
            	showMaster = 2; //cmbemployees
    			cmbemployees.performClick();                	
            }
		}
		@Override
		 protected void onProgressUpdate(String... values) {
		     // Each progress text replaces the dialog message, and the dialog is shown again if it
		     // was closed.
		     dialog.setMessage(values[0]);
		     if (!dialog.isShowing()) {
		        dialog.show();
		     }
		 }
		
		@Override
		protected String doInBackground(getDataFromServerParameters... params) {
			HandshakeResponse hsr;
			WSControl nexus;
			LoginResponse lgr;
			EmployeesResponse emr;
			InfoItemResponse ifr;
			String MTAG = this.getClass().getSimpleName() + " getDataFromServer";
			Log.d(MTAG, "start for " + params[0].getmUserID());
			currentContext = getApplicationContext();
			// Without a network no call is made and Result gets the message for code 104.
			if (!MainApp.NetworkConnected()) {
				Log.d(MTAG, "No network");
				Result = (new ErrorHandler()).GetProtocolErrorMessage(104, currentContext);
				return "No Network";
			} else {
				Log.d(MTAG, "Network ok");
				nexus = new WSControl();
				hsr = new HandshakeResponse();
				// The session path skips the handshake: status is forced to 1 so the login step
				// below runs with the saved session id.
				if (usePassword == false) {
					hsr.status = 1;
					// Before the first login there is no saved session, and the login below fails.
					nexussettings saved = MainApp.getSettings(getApplicationContext());
					if (saved != null)
						hsr.s = saved.getCurrentSession();
				}
				// Start Handshake
				if (usePassword) {
					// The returned s and h are used later: s as the session id for every call, h
					// only by the password login.
					hsr = nexus.doHandshake(params[0].getmUserID());
					publishProgress("Handshake");
					Log.d(MTAG, "Start Handshake");
				}
				if (hsr.status == 1) {
					// Start Login
					publishProgress("Login");
					currentSettings.setHsr(hsr);

					Log.d(MTAG, "Start Login");
					lgr = new LoginResponse();
					if (usePassword) {
						lgr = nexus.doLogin(hsr.s, params[0].getmPassword(), hsr.h);
					} else {
						lgr = nexus.doLogin(hsr.s);
						// The session path always passes the status check above, so every refresh
						// ends with usePassword set back to true.
						usePassword = true;
					}
					// At least one trade show is needed because index 0 is read below; a status 1
					// login with no trade shows falls to the else branch and uses lgr.error.
					if ((lgr.status == 1) && (!lgr.tradeshows.isEmpty())) {
						// Start EMployees
						publishProgress("Employees");
						currentSettings.setLgr(lgr);
						Log.d(MTAG, "Start Employees");

						emr = nexus.getEmployees(hsr.s);
						if ((emr.status == 1) && (!emr.employees.isEmpty())) {
							publishProgress("InfoItems");
							currentSettings.setEmr(emr);
							// Start InfoItems
							Log.d(MTAG, "Start Infoitems");
							
							// Info items are fetched for the first trade show only, and their
							// status is not checked on this path.
							ifr = nexus.getInfoItems(hsr.s,(lgr.tradeshows.get(0)).tradeshowid);

							// Update Settings
							Log.d(MTAG, "Update settings");
							currentSettings.setIfr(ifr);
							// The first employee and the first trade show become the current ones,
							// replacing earlier choices.
							currentSettings.setCurrentEmployee((emr.employees.get(0)).employeeid);
							currentSettings.setCurrentEmployeeName(getName((emr.employees.get(0))));
							currentSettings.setCurrentTradeShow( ((lgr.tradeshows.get(0))).tradeshowid);
							currentSettings.setCurrentSession(hsr.s);
							Log.d(MTAG, "params[0].getmUserID() - " + params[0].getmUserID());
							if(params[0].getmUserID() != null)
								currentSettings.setCurrentUserEmail(params[0].getmUserID());
							currentSettings.setFullSettings(true);
							currentSettings.setEmr(emr);
							currentSettings.setLgr(lgr);
							currentSettings.setUseTestServer(useTestServer);
							// Save settings
							Log.d(MTAG, "Save settings");
							// A save failure is only shown as progress text; Result stays empty,
							// so onPostExecute still treats the run as a success.
							if (!MainApp.setSettings(getApplicationContext(), currentSettings)) {
								Log.d(MTAG, "Error Save settings");
								publishProgress("Error Saving data on Phone. Please clear some space and try again.");
							}

							// Download the thumbnails
							Log.d(MTAG, "Download thumbnails");
							publishProgress("Download thumbnails");
							// The downloads run on their own threads and this call returns at
							// once, so "Download Complete" appears once they have started, not
							// finished.
							DownloadThumbnails(getApplicationContext());
							publishProgress("Download Complete");
						}
						else {
							// If the list is empty and the status is 0, the second assignment wins
							// and the server error code is shown.
							if (emr.employees.isEmpty()) {Result = (new ErrorHandler()).GetProtocolErrorMessage(102, currentContext);}
							if (emr.status == 0) {Result = (new ErrorHandler()).GetProtocolErrorMessage(emr.error, currentContext);}
						}
					} else {
						Result = (new ErrorHandler()).GetProtocolErrorMessage(lgr.error, currentContext);
					}
				} else {
					Result = (new ErrorHandler()).GetProtocolErrorMessage(hsr.error, currentContext);
				}
			}
	        // Success and server errors both return null; only the no-network path returns text.
	        // The failure message stays in Result, which onPostExecute shows.
	        return null;
		}
		
		/**
		 * Starts one thread per document, all sharing one ImageManager, and saves each thumbnail
		 * as the document id plus ".jpg"; without a network nothing is downloaded.
		 */
		private void DownloadThumbnails(final Context ctx) {
			if (MainApp.NetworkConnected()) {				
				final ImageManager im = new ImageManager();
				for (final document doc : currentSettings.getIfr().documents) {
					Thread t = new Thread(new Runnable() {
		                public void run() {
		                	im.DownloadFromUrl(doc.thumbnail,String.valueOf(doc.documentid) + ".jpg", ctx);
		                }
					});
					t.start();
				}
			}
		}
	}
	
	/**
	 * Fetches employees and info items with the saved session and current trade show, writing them
	 * straight into the settings object MainApp holds.
	 */
	private class refreshDataFromserver extends AsyncTask<String, String, String> {
		private final ProgressDialog dialog = new ProgressDialog(frmsettings.this);
		private Context currentContext = null;
		private String Result = "";

		@Override
		protected void onPreExecute() {	      
			this.dialog.setMessage("Refreshing Documents & Employees");
			this.dialog.show();
		}
		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			frmsettings.this.btnRefreshData.setEnabled(true);
			if (Result.length() > 0) {
				frmsettings.this.mbox("Error Getting Data", Result);
			} else {
				frmsettings.this.BindData(currentContext);
				
			}
		}
		
		@Override
		 protected void onProgressUpdate(String... values) {
		     dialog.setMessage(values[0]);
		     if (!dialog.isShowing()) {
		        dialog.show();	
		     }
		 }
		
		@Override
		protected String doInBackground(String... params) {
			EmployeesResponse emr;
			InfoItemResponse ifr;
			String MTAG = this.getClass().getSimpleName() + " refreshDataFromServer";
			currentContext = getApplicationContext();
			if (!MainApp.NetworkConnected()) {
				Log.d(MTAG, "No network");
				Result = (new ErrorHandler()).GetProtocolErrorMessage(104, currentContext);
				return "No Network";
			} else {
				try {
					Log.d(MTAG, "Network ok");
					// Marked not full while refreshing; it is set back to true only after both
					// calls succeed, so any failure leaves it false.
					MainApp.getSettings(getApplicationContext()).setFullSettings(false);
					WSControl nexus = new WSControl();				

					// Start EMployees
					publishProgress("Employees");
					Log.d(MTAG, "Start Employees");
					
					emr = nexus.getEmployees(MainApp.getSettings(getApplicationContext()).getCurrentSession());
					if ((emr.status == 1) && (!emr.employees.isEmpty())) {
						MainApp.getSettings(getApplicationContext()).setEmr(emr);
						publishProgress("InfoItems");
						// Start InfoItems
						Log.d(MTAG, "Start Infoitems");
						
						ifr = nexus.getInfoItems(MainApp.getSettings(getApplicationContext()).getCurrentSession(),MainApp.getSettings(getApplicationContext()).getCurrentTradeShow());
						// Unlike the login path, this path requires a non-empty document list.
						if ((ifr.status == 1) && (!ifr.documents.isEmpty())) {
						// Update Settings
						Log.d(MTAG, "Update settings");
						MainApp.getSettings(getApplicationContext()).setIfr(ifr);
						MainApp.getSettings(getApplicationContext()).setCurrentEmployee((emr.employees.get(0)).employeeid);
						MainApp.getSettings(getApplicationContext()).setCurrentEmployeeName(getName((emr.employees.get(0))));

						// Download the thumbnails
						Log.d(MTAG, "Download thumbnails");
						publishProgress("Download thumbnails");
						MainApp.getSettings(getApplicationContext()).setFullSettings(true);
						DownloadThumbnails(getApplicationContext());
						}
						else {
							// If the list is empty and the status is 0, the server error code
							// replaces the code 103 message.
							if (ifr.documents.isEmpty()) {Result = (new ErrorHandler()).GetProtocolErrorMessage(103, currentContext);}
							if (ifr.status == 0) {Result = (new ErrorHandler()).GetProtocolErrorMessage(ifr.error, currentContext);}
						}
					}
					else {
						if (emr.employees.isEmpty()) {Result = (new ErrorHandler()).GetProtocolErrorMessage(102, currentContext);}
						if (emr.status == 0) {Result = (new ErrorHandler()).GetProtocolErrorMessage(emr.error, currentContext);}
					}
				}
				catch (Exception e) {
					Log.e(MTAG, "Error Refreshing Data", e);
				}
			}
	        return null;
		}

		/**
		 * Same as the login task's version, but reads the documents from the settings held by
		 * MainApp.
		 */
		private void DownloadThumbnails(final Context ctx) {
			if (MainApp.NetworkConnected()) {				
				final ImageManager im = new ImageManager();
				for (final document doc : MainApp.getSettings(getApplicationContext()).getIfr().documents) {
					Thread t = new Thread(new Runnable() {
		                public void run() {
		                	im.DownloadFromUrl(doc.thumbnail,String.valueOf(doc.documentid) + ".jpg", ctx);
		                }
					});
					t.start();
				}
			}
		}
	}
	
	
	/**
	 * Uploads queued records one file at a time. Progress strings carry a one-character prefix
	 * that tells onProgressUpdate which dialog to use.
	 */
	private class sendLog2Server extends AsyncTask<String, String, String> {
		private RecordToUpload myRecord;
		private final ProgressDialog dialog = new ProgressDialog(frmsettings.this);
		
		@Override
		 protected void onProgressUpdate(String... values) {
		     // "0" text goes to an alert and "1" text to the progress dialog, so "1Sent" shows
		     // "Sent"; any other first character is dropped and the rest shown in an alert.
		     // Nothing is shown once the activity is finishing.
		     if (values[0].length() > 0 && !frmsettings.this.isFinishing()) {
		     	if (values[0].startsWith("0")) {
		    	 	frmsettings.this.mbox("Sending Data", values[0].substring(1));
		     	}
		     	else if (values[0].startsWith("1")) {
		     		dialog.setMessage(values[0].substring(1));
		     		if (!dialog.isShowing()) {
		     			dialog.show();
		     		}		    	 			    	 
		     	} 
		     	else {
		     		frmsettings.this.mbox("Sending Data", values[0].substring(1));
		     	}
		     }
		     //update btn Upload log
		     btnUploadLog.setText(String.format(getApplicationContext().getString(R.string.SETTINGS_SEND_LOG_BUTTON), (new ServerSendManager()).getWaitingRecords(getApplicationContext()).size()));
		     
		 }		
		@Override
		protected String doInBackground(String... arg0) {
			String MTAG = getClass().getSimpleName() + ".sendLog2Server";
			FileInputStream fIn = null;
			InputStreamReader isr;
			// One buffer is reused for every file; a record longer than 500000 chars is cut off.
			char[] inputBuffer = new char[500000];
			String data, myFile;
			
			try {
				// fileList returns the app's private files; only names containing "do56_" are
				// processed and all others are skipped.
				String[] Files = getApplicationContext().fileList();
				boolean StopSending = false;
				Log.d(MTAG, "Found files");
				// Without a network a single "0" alert is posted and no file is read.
				if (!MainApp.NetworkConnected()) {
		      		publishProgress("0" + getApplicationContext().getString(R.string.SENDING_DOC_COMMUNICATION_ERROR));
        			return "No Network found";
        		}
				else {
					for (int i = 0; i < Files.length; i++) {
						myFile = Files[i];
						Log.d(MTAG, "Handling " + myFile);
						if (myFile.contains("do56_")) {
							try {
								fIn = getApplicationContext().openFileInput(myFile);
							} catch (FileNotFoundException e) {
								Log.e(MTAG, "File not found: " + myFile, e);
							}
							isr = new InputStreamReader(fIn);
							// clear what a previous, longer file left in the buffer
							Arrays.fill(inputBuffer, '\0');
							try {
								// A single read of at most 500000 chars, as frmMain reads a record.
								isr.read(inputBuffer);
							} catch (IOException e) {
								Log.e(MTAG, "Error reading file: " + myFile, e);
							}
							// trim drops characters up to U+0020, which includes the '\0' padding
							// left by Arrays.fill.
							data = (new String(inputBuffer)).trim();
							isr.close();
							fIn.close();
							fIn = null;
							Gson myGson = new Gson();
							try {
								// A parse or send failure is logged for that file, and the loop
								// moves on to the next one.
								RecordToUpload currentRec = myGson.fromJson(data, RecordToUpload.class);
								ServerSendManager sender = new ServerSendManager();
			        			// The network is checked again for each file; a lost connection
			        			// posts an alert but does not stop the loop.
			        			if (!MainApp.NetworkConnected()) {
			        				publishProgress("0" + getApplicationContext().getString(R.string.SENDING_DOC_COMMUNICATION_ERROR));
			        			}
			        			else {
			        				// Each send uses the current session from the settings; on
			        				// success the visitor's email goes into the progress text.
			        				if (sender.SendRecord(getApplicationContext(), currentRec,MainApp.getSettings(getApplicationContext()).getCurrentSession())) {
			        					Log.d(MTAG,"Record sent");
			        					publishProgress("1" + String.format(getApplicationContext().getString(R.string.SENDING_DOC_OK), currentRec.do6.visitor_email));
			        				}
			        				else {
				        				// Code 4 sets StopSending, so the loop ends after this
				        				// file; every other code is posted as a "1" message and
				        				// the loop continues.
				        				switch (sender.getLastError()) {
				        				case 4: //session expired
				        					Log.d(MTAG,"Session Expired");
				        					publishProgress("0" + getApplicationContext().getString(R.string.SENDING_DOC_SESSION_EXPIRED));
				        					StopSending = true;
				        					break;
				        				default: publishProgress("1" + String.format(getApplicationContext().getString(R.string.SENDING_DOC_GENERAL_ERROR), sender.getLastError()));
				        				}
			        				}
			        				if (StopSending) {
			        					break;
			        				}
			        			}
							}
							catch (Exception e) {
								Log.e(MTAG, "Error Sending Data of " + myFile, e);
							}
						}
						else {
							Log.d(MTAG, "Skipped " + myFile);
						}
					}
				}
			}
			catch (Exception e) {
				Log.e(MTAG, "Error Sending Documents From Log", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			 // Closes the progress dialog, refreshes the waiting count and enables the upload
			 // button again.
			 if (dialog.isShowing()) {
			        dialog.dismiss();
			    }
			btnUploadLog.setText(String.format(getApplicationContext().getString(R.string.SETTINGS_SEND_LOG_BUTTON), (new ServerSendManager()).getWaitingRecords(getApplicationContext()).size()));
			btnUploadLog.setEnabled(true);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Sending to Server");
			dialog.show();
		}
		
		
		/**
		 * Reads and parses the same files as doInBackground and deletes each record. It makes no
		 * network check and runs on the calling thread, which is the UI thread when started by the
		 * clear button.
		 */
		public void ClearLogs() {			
			String MTAG = getClass().getSimpleName() + ".sendLog2Server";
			FileInputStream fIn = null;
			InputStreamReader isr;
			char[] inputBuffer = new char[500000];
			String data, myFile;
			try {
				String[] Files = getApplicationContext().fileList();
				Log.d(MTAG, "Found files");
					for (int i = 0; i < Files.length; i++) {
						myFile = Files[i];
						Log.d(MTAG, "Handling " + myFile);
						if (myFile.contains("do56_")) {
							try {
								fIn = getApplicationContext().openFileInput(myFile);
							} catch (FileNotFoundException e) {
								Log.e(MTAG, "File not found: " + myFile, e);
							}
							isr = new InputStreamReader(fIn);
							// clear what a previous, longer file left in the buffer
							Arrays.fill(inputBuffer, '\0');
							try {
								isr.read(inputBuffer);
							} catch (IOException e) {
								Log.e(MTAG, "Error reading file: " + myFile, e);
							}
							data = (new String(inputBuffer)).trim();
							isr.close();
							fIn.close();
							fIn = null;
							Gson myGson = new Gson();
							try {
								RecordToUpload currentRec = myGson.fromJson(data, RecordToUpload.class);
								ServerSendManager sender = new ServerSendManager();
								// DeleteRecord is given the parsed record, not the file name; a
								// file whose content fails to parse is only logged.
								sender.DeleteRecord(getApplicationContext(), currentRec);
							}
							catch (Exception e) {
								Log.e(MTAG, "Error Sending Data of " + myFile, e);
							}
						}
						else {
							Log.d(MTAG, "Skipped " + myFile);
						}
					}
			}
			catch (Exception e) {
				Log.e(MTAG, "Error Sending Documents From Log", e);
			}			
		}		
		
	}
}
