/*
 * Keeps pending visitor records as JSON files named after the visitor hash, sends them to the
 * server and removes them once the replies allow it. getNewRecord builds a record whose two
 * requests share one hash, SaveRecord writes it to app-private storage and to the SD folder, and
 * getWaitingRecords with getRecord finds and parses waiting files again. SendRecord sends the
 * visitor part, then the document part, and lets CanDeleteFiles decide from both replies whether
 * DeleteRecord may drop the files. mLastError keeps the error code of the most recent reply.
 */
package bluestone.nexus.android.send;

import android.content.Context;
import android.util.Log;

import bluestone.nexus.android.Enums;
import bluestone.nexus.android.LeadInfo;
import bluestone.nexus.android.MainApp;
import bluestone.nexus.android.NexusResponse;
import bluestone.nexus.android.WSControl;
import bluestone.nexus.android.nexussettings;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

public class ServerSendManager {
	/**
	 * Starts at 0; SendRecord sets it from each non-null reply, so the document reply overwrites
	 * the visitor reply.
	 */
	private int mLastError = 0;
	
	public boolean SaveRecord(Context ctx,RecordToUpload rec) {
		boolean Result = false;
		String MTAG = this.getClass().getSimpleName() + ".SaveRecord";
		try {
			Gson myGson = new Gson();
			Log.d(MTAG,"Convert to string");
			String data2Save = myGson.toJson(rec);
			Log.d(MTAG,"Save string");

			try {
				// One file per visitor hash; MODE_PRIVATE replaces an existing file, so saving the
				// same record again overwrites it.
				FileOutputStream fos = ctx.openFileOutput("do56_" + rec.do5.visitorhash + ".json", Context.MODE_PRIVATE);
				fos.write(data2Save.getBytes());
				fos.close();
				Log.d(MTAG,"Done");
				// Success is fixed once the private copy is written, so a failure writing the SD
				// copy is logged but the method still returns true.
				Result = true;
				Log.d(MTAG,"Also save in new location");
				// The path is plain string concatenation with no separator added between folder
				// and name.
				File secondFile = new File(MainApp.getSDFolder() + "do56_" + rec.do5.visitorhash + ".json");
				Log.d(MTAG,"New location: " + secondFile.getAbsolutePath());
				FileWriter writer = new FileWriter(secondFile);
				writer.write(data2Save);
				writer.flush();
				writer.close();
				Log.d(MTAG,"Save in new location ok");
			} catch (FileNotFoundException e) {
				Log.e(MTAG,"1Error saving",e);
			} catch (IOException e) {
				Log.e(MTAG,"2Error saving",e);
			}

		}
		catch (Exception ex) {
			Log.e(MTAG,"3Error saving",ex);

		};
		
		return Result;
	}
	
	public boolean DeleteRecord(Context ctx,RecordToUpload rec) {
		boolean Result = false;
		String MTAG = this.getClass().getSimpleName() + ".DeleteRecord";
		try {
			// Same name scheme as SaveRecord; only the app-private copy is deleted here.
			String File2Delete = "do56_" + rec.do5.visitorhash + ".json";

			// The return value of deleteFile is not checked, so a file that is already gone still
			// ends in true.
			ctx.deleteFile(File2Delete);
			Log.d(MTAG,"json file deleted");
			if (rec.BCFileName!=null) {
				// The image file is deleted only when MainApp.getBCImage returns non-null for its
				// name.
				if (MainApp.getBCImage(rec.BCFileName, 100, 50,false)!=null) {
					Log.d(MTAG, "Delete BC image");
					File2Delete = MainApp.getSDFolder() + rec.BCFileName;
					File ToDel = new File(File2Delete);
					ToDel.delete();
				}

			}
				
			Log.d(MTAG,"Done");
			Result = true;
		}
		catch (Exception ex) {
			Log.e(MTAG,"Error deleting",ex);
		};
		return Result;
	}
	
	public boolean SendRecord(Context ctx,RecordToUpload rec, String currentSession) {
		boolean Result = false;
		String MTAG = this.getClass().getSimpleName() + ".SendRecord";
		WSControl ws = new WSControl();
		
		try {
			Log.d(MTAG,"Setting current session to " + currentSession );
			// Both parts get the current session, so a record saved under an older session is sent
			// with the one in use now.
			rec.do5.s = currentSession;
			rec.do6.s = currentSession;
			
			Gson myGson = new Gson();
			Log.d(MTAG,"Convert to string");
			// This JSON is used only for the log line below.
			String data2Save = myGson.toJson(rec);
			Log.d(MTAG,"sending " + data2Save);
			
			
			NexusResponse visitorResponse;
			// The image upload is used only when a file name is set and getBCImage returns
			// non-null; every other case sends the plain visitor ID.
			if (rec.BCFileName!=null) {
				if (MainApp.getBCImage(rec.BCFileName, 100, 50,false)!=null) {
					Log.d(MTAG, "Send do6 + BC");
					visitorResponse = ws.SendBusinessCardImage(rec.BCFileName, rec.do6);					
				}
				else
				{
					Log.d(MTAG, "Send do6 without BC");
					visitorResponse = ws.SendVisitorID(rec.do6);
				}
			}
			else
			{
				Log.d(MTAG, "Send do6 without BC");
				visitorResponse = ws.SendVisitorID(rec.do6);
			}
			
			if (visitorResponse!=null) {
				mLastError = visitorResponse.error;
				if (visitorResponse.status!=1) {
					Log.e(MTAG,String.format("Error Sending do6 + BC %1$s. Error %2$d",rec.do6.visitorhash,visitorResponse.error));
				}
				else
					Log.d(MTAG, "SEnd do6 ok");
			}
			else
				Log.e(MTAG,"Error Sending do6: " + rec.do6.visitorhash );

			Log.d(MTAG,"Trying do5");
			// The documents are sent even if the visitor send failed or returned null.
			SendDocumentsResponse DocResponse = ws.SendInfoItemList(rec.do5);

			if (DocResponse!=null){
				mLastError = DocResponse.error;
				if (DocResponse.status!=1) {
					Log.e(MTAG,String.format("Error Sending do5 %1$s. Error %2$d",rec.do5.visitorhash,DocResponse.error));
				}
				else
					Log.d(MTAG, "do5 ok");
			}
			else
			{
				Log.e(MTAG,"Error Sending do5: " + rec.do5.visitorhash);
			}
			
			// If either reply is null, CanDeleteFiles throws on the field access, catches it and
			// returns false, so the record is kept for a later try.
			if (CanDeleteFiles(visitorResponse,DocResponse,rec)) {
				Log.d(MTAG,"Send do6 + do5 ok.");

				DeleteRecord(ctx,rec);
				Result = true;
			}

		}
		catch (Exception ex) {
			Log.e(MTAG,"Error sending",ex);
		};

		return Result;
	}
	
	/**
	 * Changes the replies it is given: each reply it treats as finished gets status 1, and the
	 * record may be deleted only if both end with status 1. Example: a document reply with a
	 * bad-request error and a non-empty list is not in the keep list below, so its status becomes
	 * 1.
	 */
	private boolean CanDeleteFiles(NexusResponse vResponse, SendDocumentsResponse dResponse,RecordToUpload rec) {
		
		String MTAG = this.getClass().getSimpleName() + ".CanDeleteFiles";
		boolean Result = false;
		
		try {
			//A do5 without documents is rejected as a bad request and would never succeed,
			//so there is no point in keeping it
			if (Enums.ErrorCodes.WS_ERR_BAD_REQUEST.getValue() == dResponse.error && rec.do5.documents.size()==0) {
				Log.d(MTAG, "no documents in do5, no need to keep it. visitorhash=" + rec.do5.visitorhash);
				dResponse.status = 1;
			}
			// A null visitor_email makes trim() throw, which ends in false.
			if (Enums.ErrorCodes.WS_ERR_BAD_REQUEST.getValue() == vResponse.error&& rec.do6.visitor_email.trim().length()==0)  {
				Log.d(MTAG, "no email in do6, no need to keep it visitorhash=" + rec.do6.visitorhash);
				vResponse.status = 1;
			}
			
			// The visitor part is kept for invalid session, other, bad image or bad tradeshow
			// errors; any other code, including 0, marks it as finished.
			if (Enums.ErrorCodes.WS_ERR_INVALID_SESSION.getValue() == vResponse.error 
					|| Enums.ErrorCodes.WS_ERR_OTHER.getValue() == vResponse.error 
					|| Enums.ErrorCodes.WS_ERR_BAD_BC_IMAGE.getValue() == vResponse.error
					|| Enums.ErrorCodes.WS_ERR_BAD_TRADESHOW.getValue() == vResponse.error) {
				//keep the record so it can be sent again later
			} else {
				Log.d(MTAG, "Error is not 4,15 or 100. do6 ok");
				vResponse.status = 1;
			}
			
			// Same rule for documents, without the bad-image code.
			if (Enums.ErrorCodes.WS_ERR_INVALID_SESSION.getValue() == dResponse.error 
					|| Enums.ErrorCodes.WS_ERR_OTHER.getValue() == dResponse.error
					|| Enums.ErrorCodes.WS_ERR_BAD_TRADESHOW.getValue() == dResponse.error) {
				//keep the record so it can be sent again later
			} else {
				Log.d(MTAG, "Error is not 4 or 100. do5 ok");
				dResponse.status = 1;
			}

			if(vResponse.status==1 && dResponse.status==1) {
				Result = true;
				Log.d(MTAG,"Can delete files");
			}

		}
		catch (Exception ex) {
			// Null replies or null fields end here, giving false.
			Log.e(MTAG,"Error deciding if files can be deleted for: " + rec.do6.visitorhash,ex);
		}
		
		return Result;
		
	}
	
	public int getLastError() {
		return this.mLastError;
	}

	public RecordToUpload getNewRecord(Context ctx) {

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// The zone and daylight offsets are added to the UTC milliseconds, so unixtime counts
		// local wall-clock seconds; at UTC+2 it is 7200 seconds ahead of epoch time.
		long offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);            		
		long unixtime = (cal.getTimeInMillis()  + offset) / 1000l;
		
		nexussettings currentSettings =MainApp.getSettings(ctx);
		// 32 hex characters, shared by both requests and used in the file name.
		String visitorhash = UUID.randomUUID().toString().replaceAll("-", "");
		
		SelectedInfoItemsRequest documentsRequest = 
				new SelectedInfoItemsRequest(
						new ArrayList<selectedDocument>(),
						currentSettings.getCurrentEmployee(),
						currentSettings.getCurrentSession(),
						currentSettings.getCurrentTradeShow(),
						visitorhash);
						
		
		VisitorIDData visitorData =
				new VisitorIDData(currentSettings.getCurrentSession(),
						currentSettings.getCurrentTradeShow(),
						"",
						"",
						visitorhash,
						unixtime,
						currentSettings.getCurrentEmployee(),
						new LeadInfo());
		
		// No business-card image is attached yet.
		return new RecordToUpload(documentsRequest,visitorData,null);
		
	}
	
	public String getString(RecordToUpload Rec) {
		
		String MTAG = this.getClass().getSimpleName() + ".getString";
		String Result = null;
		
		Gson myGson = new Gson();
		Log.d(MTAG,"Convert to string");
		Result = myGson.toJson(Rec);
		
		return Result;
	}
	
	public RecordToUpload getRecord(String jsonString) {
		
		String MTAG = this.getClass().getSimpleName() + ".getString";
		
		Gson myGson = new Gson();
		return myGson.fromJson(jsonString, RecordToUpload.class);
	}
	
	public ArrayList<String> getWaitingRecords(Context ctx) {
		ArrayList<String> Result = new ArrayList<String>();
		
		String MTAG = this.getClass().getSimpleName() + ".getWaitingRecords";
		try {

			String[] Files = ctx.fileList();
			Log.d(MTAG,"Found files");
			for (String myFile : Files) {
				Log.d(MTAG,"Handling " + myFile);
				// Matches any name that contains the prefix, not only names that start with it;
				// the caller gets file names and must read and parse each one.
				if (myFile.contains("do56_")) {
					Result.add(myFile);
				}
			}		
		}catch (Exception e) {
			// On failure the names collected so far are returned.
			Log.e(MTAG,"Error Loading Documents From Log",e);
		}		
		return Result;
	}

}
