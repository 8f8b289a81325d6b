/*
 * Lets the user edit a lead's qualifier answers and hands them back to the calling screen.
 * onCreate reads any incoming lead, then InitializeScreen takes the qualifier definitions from the
 * app settings, enables only the controls whose qualifier is active and preloads them from the
 * lead. The date picker keeps its value in selectedDate and limits it to between one year ago and
 * ten years ahead. The hardware back key and the on-screen back button both end in onKeyDown,
 * which saves and returns.
 */
package bluestone.nexus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import cz.destil.settleup.gui.MultiSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Screen for a lead's qualifier answers. On back it writes the widget values into leadInfo
 * and returns them as JSON in the "lead" extra.
 */
public class frmLeadInfo extends Activity implements MultiSpinner.MultiSpinnerListener, RatingBar.OnRatingBarChangeListener {
	
	private MultiSpinner Qualifier1, Qualifier2, Qualifier3;
	private DatePicker dateQualifer;
	private EditText textQualifer;
	private RatingBar ratingQualifier;
	/**
	 * Qualifier definitions taken from the login response in the app settings; when this is null,
	 * no control is enabled.
	 */
	private ArrayList<Qualifier> Qualifiers;
	private Activity thisActivity;
	private LeadInfo leadInfo = new LeadInfo();
	/**
	 * Date answer that onKeyDown saves in seconds. It starts at the epoch (0), so an inactive date
	 * qualifier is saved as "0". setDate and the picker listener replace it.
	 */
	private Calendar selectedDate;
	
	private TextView lblDate, lblRange;
	
	private Button btnbackfromlead = null;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		final String MTAG = getClass().getSimpleName() + ".onCreate";
		
		// Without a "lead" extra, leadInfo stays the empty one it was created with.
		if(getIntent().hasExtra("lead")) {
			Gson myGson = new Gson();
			// This is the same Gson form that onKeyDown writes, so a lead can pass through this
			// screen and come back in the same shape.
			leadInfo = myGson.fromJson(getIntent().getStringExtra("lead"), LeadInfo.class);
			Log.d(MTAG, getIntent().getStringExtra("lead"));
			
		}
		setContentView(R.layout.frmleadinformation);
		this.setTitle(R.string.lblLeadInfoScreenTitle);
		// InitializeScreen needs the layout inflated first, because it finds every control by id.
		InitializeScreen();
		
		btnbackfromlead = (Button) findViewById(R.id.btnbackfromlead);
		btnbackfromlead.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sends a synthetic back key down so the button takes the same save-and-return
				// path in onKeyDown as the hardware key.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}});
		
	}

	private void InitializeScreen()
	{
		
		final String MTAG = getClass().getSimpleName() + ".InitializeScreen";
		
		this.Qualifier1 = (MultiSpinner) findViewById(R.id.qualifier1);
		this.Qualifier2 = (MultiSpinner) findViewById(R.id.qualifier2);
		this.Qualifier3 = (MultiSpinner) findViewById(R.id.qualifier3);
		this.dateQualifer = (DatePicker) findViewById(R.id.dtpDate);
		
		this.ratingQualifier = (RatingBar) findViewById(R.id.ratingBar);
		this.textQualifer = (EditText) findViewById(R.id.txtNote);
		
		this.lblDate = (TextView) findViewById(R.id.lblDate);
		this.lblRange = (TextView) findViewById(R.id.lblRating);
		
		Qualifiers = MainApp.getSettings(getApplicationContext()).getLgr().lead_qualifiers;
		
		// Every control starts disabled; only those whose qualifier is found active below are
		// enabled again.
		Qualifier1.setEnabled(false);
		Qualifier2.setEnabled(false);
		Qualifier3.setEnabled(false);
		
		dateQualifer.setEnabled(false);
		ratingQualifier.setEnabled(false);
		textQualifer.setEnabled(false);
		
		selectedDate = Calendar.getInstance();
		selectedDate.setTimeInMillis(0);
		
		if (Qualifiers != null) 
		{
			// A "lead" extra that holds JSON null leaves leadInfo null, so it is replaced with an
			// empty one before it is read.
			if (this.leadInfo == null) {
				this.leadInfo = new LeadInfo();
			}
			
			for (int i = 0; i < Qualifiers.size(); i++) 
			{
				// Only qualifiers with active flag 1 are shown. Ids are matched
				// case-insensitively, so "Select1" also drives Qualifier1.
				if (Qualifiers.get(i).getActive() == 1) 
				{
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("select1"))
					{
						// getShortLabel cuts the label to 30 characters. The lead's saved values
						// for this id are passed in as the starting selection.
						Qualifier1.setItems(Arrays.asList(Qualifiers.get(i).getValues()), getShortLabel(Qualifiers.get(i).getName(), 30), this, leadInfo.getQualifierValues("select1"));
						Qualifier1.setEnabled(true);
						
						Log.d(MTAG, "created select1");
						
						String select1_name = Qualifiers.get(i).getName();
						int select1_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Select 1", select1_name + ": " + select1_state);
					}
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("select2"))
					{
						Qualifier2.setItems(Arrays.asList(Qualifiers.get(i).getValues()), getShortLabel(Qualifiers.get(i).getName(), 30), this, leadInfo.getQualifierValues("select2"));
						Qualifier2.setEnabled(true);
						
						Log.d(MTAG, "created select2");
						
						String select2_name = Qualifiers.get(i).getName();
						int select2_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Select 2", select2_name + ": " + select2_state);
					}
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("select3"))
					{
						Qualifier3.setItems(Arrays.asList(Qualifiers.get(i).getValues()), getShortLabel(Qualifiers.get(i).getName(), 30), this, leadInfo.getQualifierValues("select3"));
						Qualifier3.setEnabled(true);
						
						Log.d(MTAG, "created select3");
						
						String select3_name = Qualifiers.get(i).getName();
						int select3_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Select 3", select3_name + ": " + select3_state);
					}
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("date"))
					{
						lblDate.setText(getShortLabel(Qualifiers.get(i).getName(), 30));
						dateQualifer.setEnabled(true);
						// Saved dates are whole seconds held in a string. For example, "86400"
						// goes through setDateL to one day after the epoch. With no saved value,
						// the picker defaults to 14 days from today.
						if (leadInfo.getQualifierValues("date") != null && leadInfo.getQualifierValues("date").size() > 0) {
							setDateL(Long.decode(leadInfo.getQualifier("date").getValues().get(0)));
						} else
							setDate(null); 
						
						Log.d(MTAG, "created date");
						
						String date_name = Qualifiers.get(i).getName();
						int date_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Date", date_name + ": " + date_state);
					}
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("range"))
					{
						lblRange.setText(getShortLabel(Qualifiers.get(i).getName(), 30));
						ratingQualifier.setEnabled(true);
						// The listener keeps the rating at one star or more; see onRatingChanged.
						ratingQualifier.setOnRatingBarChangeListener(this);
						if (leadInfo.getQualifier("range") != null && leadInfo.getQualifier("range").getValues().size() > 0) {
							// The saved rating is the integer string that onKeyDown writes, so "3"
							// shows as 3.0 stars.
							ratingQualifier.setRating(Float.parseFloat(leadInfo.getQualifier("range").getValues().get(0)));
						}
						
						Log.d(MTAG, "created range");
						
						String range_name = Qualifiers.get(i).getName();
						int range_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Range", range_name + ": " + range_state);
					}
					
					if (Qualifiers.get(i).getQualifierid().equalsIgnoreCase("note"))
					{
						textQualifer.setHint(getShortLabel(Qualifiers.get(i).getName(), 30));
						textQualifer.setEnabled(true);
						if (leadInfo.getQualifier("note") != null && leadInfo.getQualifier("note").getValues().size() > 0) {
							textQualifer.setText(leadInfo.getQualifier("note").getValues().get(0));
						}
						
						Log.d(MTAG, "created note");
						
						String note_name = Qualifiers.get(i).getName();
						int note_state = Qualifiers.get(i).getActive();
						Log.d("@@@ Note", note_name + ": " + note_state);
					}
					
					// Each active qualifier, whatever its id, appends an entry with its id and a
					// null value to the lead's list. onKeyDown checks that list for emptiness
					// before returning a result.
					this.leadInfo.getLeadQualifiers().add(
																new LeadItemInformation(
																			Qualifiers.get(i).getQualifierid(), 
																			null));
				}
			}
		}
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
	}

	/**
	 * Holds the bar at one star or more: if the user drags it to 0, it ends at 1.
	 */
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (rating < 1.0f)
		    ratingBar.setRating(1.0f);
	}
	
	/**
	 * A label longer than Length keeps Length - 3 characters plus "...", so the result is exactly
	 * Length long. With Length 30, a 35-character name becomes its first 27 characters and "...",
	 * while a 30-character name is kept whole.
	 */
	private String getShortLabel(final String Label, final int Length) 
	{
		return (Label.length() > Length) ? Label.substring(0, Length - 3) + "..." : Label; 
	}
	
	/**
	 * Required by MultiSpinnerListener. Selections are read from the spinners only when back is
	 * pressed.
	 */
	public void onItemsSelected(boolean[] selected) {
	}
	
	/**
	 * Takes seconds since the epoch, as onKeyDown saves them, and scales them to milliseconds; for
	 * example, 86400 becomes 86400000.
	 */
	private void setDateL(final Long UnixTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(UnixTime * 1000L);
		this.setDate(cal);
	}
	
	/**
	 * Shows a date on the picker and records it in selectedDate. A null argument means there is no
	 * saved answer, and today plus 14 days is used. The one-year and ten-year limits are checked
	 * only in the change listener below.
	 */
	private void setDate(Calendar existingDate) {
		
		int year, month, day;
		
		if (existingDate == null) {
			// Create a calendar object and populate default date
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 14);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			selectedDate = c;
		} else {
			year = existingDate.get(Calendar.YEAR);
			month = existingDate.get(Calendar.MONTH);
			day = existingDate.get(Calendar.DAY_OF_MONTH);
			selectedDate = existingDate;
		}
		
		dateQualifer.init(year, month, day, new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
					// if date is lower than minimum
					if (isBelowMinimum(view)) {
						// A pick outside the range snaps to the boundary day. The picker is
						// re-initialised with this same listener so that later changes are still
						// checked.
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.add(Calendar.YEAR, -1);
						view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
						selectedDate = mCalendar;
					}
					// if date is higher than maximum
					else if (isAboveMaximum(view)) {
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.add(Calendar.YEAR, 10);
						view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
						selectedDate = mCalendar;
					}
					else {
							// If in limits, update selected date
							selectedDate = Calendar.getInstance();
							// Only year, month and day are replaced, so selectedDate keeps the
							// current time of day, and the saved seconds include it.
							selectedDate.set(year, monthOfYear, dayOfMonth);
					}
			}
			
			private boolean isBelowMinimum(DatePicker tempView) {
				// minimum: one year ago
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.add(Calendar.YEAR, -1);

				// temp calendar
				Calendar mTempCalendar = Calendar.getInstance();
				// The picked day is set to midnight while the bound keeps the current time. So
				// choosing exactly the day one year ago counts as below and snaps back to that
				// same day.
				mTempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
				
				return mTempCalendar.before(mCalendar);
			}

			private boolean isAboveMaximum(DatePicker tempView) {
				// maximum: ten years ahead
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.add(Calendar.YEAR, 10);

				// temp calendar
				Calendar mTempCalendar = Calendar.getInstance();
				mTempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);

				// By the same midnight rule, the day exactly ten years ahead is not after the
				// bound and is accepted.
				return mTempCalendar.after(mCalendar);
			}
		});
				
		return;
	}
    
     @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 final String MTAG = getClass().getSimpleName() + ".onKeyDown";
         if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 
        	 // All six answers are written whether or not their qualifier is active. Disabled
        	 // controls give their starting state, such as an empty note or a date of "0".
        	 this.leadInfo.setQualifier("select1", Qualifier1.getSelectedItems()); 
        	 this.leadInfo.setQualifier("select2", Qualifier2.getSelectedItems());
        	 this.leadInfo.setQualifier("select3", Qualifier3.getSelectedItems());
        	 // The rating is cut to an int before saving, so 3.5 stars is stored as "3".
        	 this.leadInfo.setQualifier("range", getArrayList((int)ratingQualifier.getRating()));
        	 this.leadInfo.setQualifier("note", getArrayList(textQualifer.getText().toString()));
        	 // Milliseconds divided by 1000 give whole seconds, the form that setDateL reads back.
        	 this.leadInfo.setQualifier("date", getArrayList(selectedDate.getTimeInMillis() / 1000));
        	 
        	 // When the list is empty, no result is set, so the caller gets the activity's default
        	 // result with no "lead" extra.
        	 if (leadInfo.getLeadQualifiers().size() > 0) {
                 Intent returnIntent = new Intent();
                 
                 Gson myGson = new Gson();
     		     String myLead = myGson.toJson(this.leadInfo, LeadInfo.class);
     		     
     		     Log.d(MTAG, myLead);
     		     
     		     returnIntent.putExtra("lead", myLead);
                 setResult(RESULT_OK, returnIntent);
             }
             finish();
         }
         // The key is still passed to the superclass after finish().
         return super.onKeyDown(keyCode, event);
     }

	/**
	 * Wraps one value as a one-element list holding its String.valueOf text; for example, 3 gives
	 * ["3"].
	 */
	private ArrayList<String> getArrayList(Object objectToAddToArrayList) {
		ArrayList<String> Result = new ArrayList<String>();
		Result.add(String.valueOf(objectToAddToArrayList));
		return Result;
	}

	public LeadInfo getLeadInfo() {
		return this.leadInfo;
	}
	
	/**
	 * Replacing leadInfo does not refresh the controls. onKeyDown writes into whichever object is
	 * current at that time.
	 */
	public void setLeadInfo(LeadInfo leadInfo) {
		this.leadInfo = leadInfo;
	}

}
