/*
 * Shows one document at a time from a list passed in by the previous screen, with its title, its
 * image and a checkbox marking whether it is selected. onCreate reads two JSON strings from the
 * intent extras: KEY_MY_JSON maps "list_<docId>" to a title and a position, and KEY_MY_JSON1 maps
 * "pos_<n>" to a document id. Next and Prev step the shared NextPosition and turn it back into a
 * document id to refresh the screen. The selection is held in CheckedItemsChkId, seeded from
 * frmMain's list, toggled by itemClicked and handed back through frmMain.setChecked when Done or
 * Back is pressed. Horizontal flings animate the ViewFlipper and then click Next or Prev if that
 * button is enabled.
 */
package bluestone.nexus.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class frmChangeView extends Activity {
	public static final String IS_FROM_FRM_CHANGEVIEW = "1";
	ViewFlipper page;
	Animation animFlipInForeward;
	Animation animFlipOutForeward;
	Animation animFlipInBackward;
	Animation animFlipOutBackward;
	private int currentSelectedItem =0;
	/**
	 * Document id of the record on screen; itemClicked adds or removes its decimal string form in
	 * the selection.
	 */
	private int CurrentRecId =0;
	private  CheckBox chkBox;
	
	/**
	 * Selected document ids as strings, filled from frmMain's list in onCreate and changed here
	 * until Done passes it back.
	 */
	private  ArrayList<String> CheckedItemsChkId = new ArrayList<String>();
	private TextView infoitemtext;
	private Button btnDone;
	private Button btnNext;
	/**
	 * Index of the shown document in the "pos_<n>" order, held between 0 and ItemsList.size() - 1
	 * by the button handlers.
	 */
	private int NextPosition =0;
	private  ArrayList<String> CheckedItemsChkIdSrc = new ArrayList<String>();
	private ViewFlipper viewFlipper;
	private  Button btnPrev;
	private SimpleGestureFilter detector;
	private float lastX;
	

	
	/**
	 * Flips the page backward, then lets the Prev handler update position, title, image and
	 * checkbox; at position 0 Prev is disabled, so the flipper moves but the shown data stays.
	 */
	private void SwipeRight() {
		page.setInAnimation(animFlipInBackward);
		page.setOutAnimation(animFlipOutBackward);
		page.showPrevious();
		btnPrev = (Button) findViewById(R.id.btnPrev);
		if (btnPrev.isEnabled()) {
			btnPrev.performClick();					
		}

	}
	
	/**
	 * Forward counterpart of SwipeRight: flips ahead and clicks Next only while it is enabled, so
	 * the last document stays on screen.
	 */
	private void SwipeLeft() {
		page.setInAnimation(animFlipInForeward);
		page.setOutAnimation(animFlipOutForeward);
		page.showNext();
		btnNext = (Button) findViewById(R.id.btnNext);
		if (btnNext.isEnabled()) {
			btnNext.performClick();
		}
	}
	
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener
	  = new GestureDetector.SimpleOnGestureListener(){

	 @Override
	 public boolean onFling(MotionEvent e1, MotionEvent e2, 
	   float velocityX, float velocityY) {
	  
	  // Threshold is horizontal travel only; velocity is ignored. For example, a fling from x=300
	  // to x=200 moves 100 left, which is more than 50, so SwipeLeft runs; travel under 50 either
	  // way does nothing, but the event is still reported as handled.
	  float sensitvity = 50;
	  if((e1.getX() - e2.getX()) > sensitvity){
	   SwipeLeft();		   
	  }else if((e2.getX() - e1.getX()) > sensitvity){
	    SwipeRight();
	  }
	  return true;
	 }};
	
	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
	  // Every activity-level touch goes to the gesture detector, which calls onFling above.
	  return gestureDetector.onTouchEvent(event);
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String MTAG = "frmChangeView";
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frmchangeview);
		setTitle("Products");
		
		page = (ViewFlipper) findViewById(R.id.flipper);
		  
        animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
        animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
        animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
        animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);
       
		// Receive passed parameters in case we load second activity 
		int currentItemId = getIntent().getIntExtra("", 0);

		Bundle bb = getIntent().getExtras(); 
		String Array = bb.getString("KEY_MY_JSON"); //getting our parsed json from first activity
		Log.d(MTAG, Array);
		
		getIlTitle(Integer.toString(currentItemId)); //get info about current doc
		String InfoItem_position = getIlPosition(Integer.toString(currentItemId));
		// If the "list_<id>" entry is missing, getIlPosition returns null and parseInt throws
		// NumberFormatException, ending onCreate.
		NextPosition = Integer.parseInt(InfoItem_position);
		Log.d(MTAG, "Got position: " + NextPosition);
		
		ImageLoad(Integer.toString(currentItemId)); //load image for this doc
		ImageLoad_next(Integer.toString(currentItemId)); //load image for this doc
		
		
		infoitemtext = (TextView) findViewById(R.id.infoitemtext);
		infoitemtext.setText(getIlTitle(Integer.toString(currentItemId)));
		CurrentRecId = currentItemId;
		Bundle b = getIntent().getExtras();
		final ArrayList <String> ItemsList = b.getStringArrayList("ITEMS_LIST");
		
		// Removes duplicate ids; the HashSet loses the order, but afterwards only the size is
		// used, as the count of positions. For example, [5, 7, 5] gives size 2 and positions 0 to
		// 1.
		HashSet hs = new HashSet();
		hs.addAll(ItemsList);
		ItemsList.clear();
		ItemsList.addAll(hs);
		
		Log.d(MTAG, "Items in list count: " +ItemsList.size());
	
		// This local shadows the field and refers to frmMain's static list itself, so the
		// de-duplication below rewrites that shared list in place.
		ArrayList<String> CheckedItemsChkIdSrc = frmMain.CheckedItemsChkIdCopy;

		HashSet hs1 = new HashSet();
		hs1.addAll(CheckedItemsChkIdSrc);
		CheckedItemsChkIdSrc.clear();
		CheckedItemsChkIdSrc.addAll(hs1);
		Log.d(MTAG, "Checked Items in list count: " +CheckedItemsChkIdSrc.size());
		
		// Copied into the field so toggles on this screen change this activity's own list.
		for (int i=0; i<CheckedItemsChkIdSrc.size(); i++){
			Log.d(MTAG, "Checked Item received: " + CheckedItemsChkIdSrc.get(i));
			CheckedItemsChkId.add(CheckedItemsChkIdSrc.get(i));
		}
		
		chkBox = (CheckBox) findViewById(R.id.chkBox);
		// Checkbox starts from whether the opening document is already selected.
		if (isItemInCheckedList(Integer.toString(currentItemId))){
			chkBox.setChecked(true);
		}else{
			chkBox.setChecked(false);
		}
		
		btnNext = (Button) findViewById(R.id.btnNext);
		// Matches the clamp in the Next handler: position size() - 1 is the last document.
		if (NextPosition == ItemsList.size() - 1){
			btnNext.setEnabled(false);
			Log.d(MTAG, "NextPosition = " + NextPosition + "; btnNext disabled");			
		}else{
			btnNext.setEnabled(true);
		}
		
		btnPrev = (Button) findViewById(R.id.btnPrev);
		// Prev is disabled at the first position, mirroring the Next check above.
		if (NextPosition == 0){
			btnPrev.setEnabled(false);
			Log.d(MTAG, "NextPosition = " + NextPosition + "; btnPrev disabled");			
		}else{
			btnPrev.setEnabled(true);
		}
		
		
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String MTAG = "frmChangeView:::btnNext";
				Log.d(MTAG, "ItemList size:" +ItemsList.size());

				// Steps forward, clamps, then loads the document at the new position through
				// KEY_MY_JSON1 and refreshes CurrentRecId, title, image and checkbox.
				NextPosition = NextPosition + 1;
				
				// NextPosition runs from 0 to ItemsList.size() - 1. The last item is clamped and
				// still loaded, and only Prev is enabled there. For example, with 5 items, pressing
				// Next at 3 gives 4, and the block below shows pos_4.
				if (NextPosition >= ItemsList.size() - 1){
					NextPosition = ItemsList.size() - 1;
					btnNext.setEnabled(false);
					btnPrev = (Button) findViewById(R.id.btnPrev);
					btnPrev.setEnabled(true);
				} else {
					btnNext.setEnabled(true);
				}
				// With an empty ItemsList the clamp sets NextPosition to -1, this check fails and
				// nothing is loaded.
				if(NextPosition >=0 && NextPosition < ItemsList.size()) 
					{
					btnPrev = (Button) findViewById(R.id.btnPrev);
					btnPrev.setEnabled(true);
					Log.d(MTAG, "Got position: " + NextPosition);
					
					
					
					String nextRecordId = getIDocIdByPostion(NextPosition);
					Log.d(MTAG, "nextRecordId (DocId): " + nextRecordId);
					// A missing "pos_<n>" entry makes getIDocIdByPostion return null, and parseInt
					// then throws inside this handler.
					CurrentRecId = Integer.parseInt(nextRecordId);
					infoitemtext = (TextView) findViewById(R.id.infoitemtext);
					
					
					infoitemtext.setText(getIlTitle(nextRecordId));
					ImageLoad(nextRecordId);
			// read checked items
					chkBox = (CheckBox) findViewById(R.id.chkBox);
					if (isItemInCheckedList(nextRecordId)){
						chkBox.setChecked(true);
									}else{
										chkBox.setChecked(false);
									}	
					}
			
			}
		});
		
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String MTAG = "frmChangeView:::btnPrev";
				Log.d(MTAG, "ItemList size:" +ItemsList.size());

				// Steps back and clamps at 0. For example, pressing Prev at 1 gives 0: Prev is
				// disabled, Next enabled, and pos_0 is shown.
				NextPosition = NextPosition - 1;
				
				if (NextPosition <= 0){
					NextPosition = 0;
					btnPrev.setEnabled(false);
					btnNext = (Button) findViewById(R.id.btnNext);
					btnNext.setEnabled(true);
				} else {
					btnPrev.setEnabled(true);
				}
				if(NextPosition >=0 && NextPosition < ItemsList.size()) 
					{
					Log.d(MTAG, "Got position: " + NextPosition);
					btnNext = (Button) findViewById(R.id.btnNext);
					// After any step back a later position exists, so Next is enabled again.
					btnNext.setEnabled(true);
					
					String nextRecordId = getIDocIdByPostion(NextPosition);
					Log.d(MTAG, "nextRecordId (DocId): " + nextRecordId);
					CurrentRecId = Integer.parseInt(nextRecordId);
					
					infoitemtext = (TextView) findViewById(R.id.infoitemtext);
					infoitemtext.setText(getIlTitle(nextRecordId));
					ImageLoad(nextRecordId);
			// read checked items
					chkBox = (CheckBox) findViewById(R.id.chkBox);
					if (isItemInCheckedList(nextRecordId)){
						chkBox.setChecked(true);
									}else{
										chkBox.setChecked(false);
									}	
					}
			}
		});
		
		
		btnDone = (Button) findViewById(R.id.btnDoneChoose);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pass the checked items back to the main screen and close this one
				Log.d("btnDone", "btnDone Pressed");
				Log.d("btnDone", "Count of selected items: " + CheckedItemsChkId.size());
				
				 // Hands the selection to the main screen before this activity closes.
				 frmMain.setChecked(CheckedItemsChkId);
				frmChangeView.this.finish(); // закрываем теущее
			}
		});
		
		ImageView image = (ImageView)findViewById(R.id.image);
		// The listener returns false, so it does not consume the touch and only logs it.
		image.setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		Log.d("@@@", "Touch detected");
		return false;
		}
		});
	} //onCreate

	
	/**
	 * Looks for "<id>.jpg" in the app's private files, so id 42 reads "42.jpg". If the file is
	 * absent it shows the ic_nodoc drawable; any exception is logged and the ImageView keeps its
	 * previous picture.
	 */
	protected void ImageLoad(String ImgFileName) {
		String MTAG = "ImageLoad";
		ImageView myImage = (ImageView)findViewById(R.id.image);
        
		String imageFileName = ImgFileName + ".jpg";
		
		Log.d(MTAG, "Try to load " + imageFileName);
      
     try{
  	   //File to read
  	   if (MainApp.FileExists(getApplicationContext(), imageFileName)) {
  		   FileInputStream in = getApplicationContext().openFileInput(imageFileName);
       	 BufferedInputStream buf = new BufferedInputStream(in);
       	 Bitmap lbMap = BitmapFactory.decodeStream(buf);
       	 in.close();
       	 myImage.setImageBitmap(lbMap);
  	   
  		} else {
  			Log.d(MTAG, "Load from resource");
  			myImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nodoc));
  		}
        }catch (Exception e){
       	 		Log.e(MTAG, "Error opening file", e);
  		}
	}
	
	
	/**
	 * Runs the same steps as ImageLoad on the same file name and the same ImageView.
	 */
	protected void ImageLoad_next(String ImgFileName) {
		String MTAG = "ImageLoad";
		ImageView myImage = (ImageView)findViewById(R.id.image);
        
		String imageFileName = ImgFileName + ".jpg";
		
		Log.d(MTAG, "Try to load " + imageFileName);
      
     try{
  	   //File to read
  	   if (MainApp.FileExists(getApplicationContext(), imageFileName)) {
  		   FileInputStream in = getApplicationContext().openFileInput(imageFileName);
       	 BufferedInputStream buf = new BufferedInputStream(in);
       	 Bitmap lbMap = BitmapFactory.decodeStream(buf);
       	 in.close();
       	 myImage.setImageBitmap(lbMap);
  	   
  		} else {
  			Log.d(MTAG, "Load from resource");
  			myImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nodoc));
  		}
        }catch (Exception e){
       	 		Log.e(MTAG, "Error opening file", e);
  		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d("onBackPressed", "BackBtn Pressed");
		btnDone = (Button) findViewById(R.id.btnDoneChoose);
		btnDone.performClick();
	}
	
	
	/**
	 * Parses the whole KEY_MY_JSON string on every call and returns "title" from "list_<docId>";
	 * docId "7" reads list_7. It returns null if the string is malformed or the key is absent,
	 * because the exception is caught and printed.
	 */
	public String getIlTitle(String docId) {
		String Result = null;
		String MTAG= "getIlTitle";
		
		String Array = getIntent().getExtras().getString("KEY_MY_JSON");
		try {
			
			JSONObject reader     = new JSONObject(Array); //our json received from previous activity
				    	    	    	    	    
			Result  = reader.getJSONObject("list_" + docId).getString("title"); // parse json using docid			
			Log.d(MTAG, "Title of list_" + docId + " = " + Result);
		
		}catch(Exception e){e.printStackTrace();}
		return Result;
	} 
	
	/**
	 * Works like getIlTitle but returns the "position" field as a string, which onCreate parses
	 * into NextPosition.
	 */
	public String getIlPosition(String docId) {
		String Result = null;
		String MTAG= "getIlTitle";
		
		String Array = getIntent().getExtras().getString("KEY_MY_JSON");
		try {
			
			JSONObject reader     = new JSONObject(Array); //our json received from previous activity
				    	    	    	    	    
			Result  = reader.getJSONObject("list_" + docId).getString("position"); // parse json using docid			
			Log.d(MTAG, "Position of list_" + docId + " = " + Result);
		
		}catch(Exception e){e.printStackTrace();}
		return Result;
	} 
	
	/**
	 * Reads KEY_MY_JSON1 instead, keyed by position: position 3 reads pos_3.documentid. It returns
	 * null on any parse or lookup failure.
	 */
	public String getIDocIdByPostion(int position) {
		String Result = null;
		String MTAG= "getIlTitle";
		
		String Array = getIntent().getExtras().getString("KEY_MY_JSON1");
		try {
			
			JSONObject reader     = new JSONObject(Array); //our json received from previous activity
				    	    	    	    	    
			Result  = reader.getJSONObject("pos_" + position).getString("documentid"); // parse json using position			
					Log.d(MTAG, "Result for pos_" + position + " = " + Result);
		
		}catch(Exception e){e.printStackTrace();}
		return Result;
	} 
	
	
	/**
	 * Compares docId by string content against every entry of CheckedItemsChkId with no early
	 * exit, so a match anywhere sets the result.
	 */
	public boolean isItemInCheckedList(String docId) {
		boolean Result = false;
		String MTAG = "isItemInCheckedList";
		for(String item : CheckedItemsChkId) {
			if(item.equals(docId)) {
				Result = true;
			}
		}
		
		
		Log.d(MTAG, "Try to find in list: " +docId);
		for (int i=0; i< CheckedItemsChkId.size(); i++){
			Log.d(MTAG, "CheckedList: " + CheckedItemsChkId.get(i));
			if (frmMain.AllItems.get(i) == docId){
				Result = true;
			}
		}
		
		Log.d(MTAG, "Result: " + Result);
		return Result;
	}
	
	 
	/**
	 * Reads the checkbox state after the click and adds or removes CurrentRecId's string form.
	 * remove(Object) drops only the first equal entry.
	 */
	public void itemClicked(View v) {
			String MTAG = "itemClicked"; 
			//---The item that was clicked---
			//прочитать чекбоксы
			
			
			chkBox = (CheckBox) findViewById(R.id.chkBox);
			chkBox.setChecked(chkBox.isChecked());
			frmMain.setChecked(CheckedItemsChkId);
			
			Log.d(MTAG, "CheckedItemsChkId: "+ CheckedItemsChkId + "; CurrentRecId: " + CurrentRecId);
			if (chkBox.isChecked()){
				CheckedItemsChkId.add(Integer.toString(CurrentRecId));
			} else {
				CheckedItemsChkId.remove(Integer.toString(CurrentRecId));
			}
	}

	
}
