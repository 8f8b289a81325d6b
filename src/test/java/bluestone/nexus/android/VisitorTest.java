/*
 * Follows how one visitor's record is built on frmMain: the documents list, the email dialog, the
 * card photo, the QR scan, the lead answers from frmLeadInfo and the detail view in frmChangeView.
 * Each test reads the record through record, which returns the screen's currentRec field. Outside
 * screens are built from the intents frmMain started, and their answers are fed back with
 * receiveResult. Several tests then send the visitor and check what the live NexusServer stored
 * under the record's visitorhash.
 */
package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bluestone.nexus.android.send.RecordToUpload;

import cz.destil.settleup.gui.MultiSpinner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class VisitorTest extends AppTestBase {

	/** The ids of the record's documents. */
	private static List<Integer> documentIds(RecordToUpload rec) {
		// Document ids in the record's order, which is the order the rows were checked.
		return rec.do5.documents.stream().map(d -> d.documentid).collect(Collectors.toList());
	}

	@Test
	public void documentsListShowsTitlesAndThumbnailsAndTapsToggleTheRecord() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ListView list = main.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// Each row is a CheckedTextView showing the document's title, with the downloaded
		// thumbnail as its left drawable.
		CheckedTextView row = (CheckedTextView) list.getChildAt(1);
		assertEquals("Price list", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);
		// Tapping rows adds their documents in tap order. Tapping row 1 again removes 502 and
		// unchecks it, while row 0 stays checked.
		tapRow(main, 0);
		tapRow(main, 1);
		assertEquals(Arrays.asList(501, 502), documentIds(record(main)));
		tapRow(main, 1);
		assertEquals(Arrays.asList(501), documentIds(record(main)));
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
	}

	@Test
	public void visitorEmailIsTrimmedAndAnInvalidOneIsAcceptedOnTheSecondOk() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ImageView btnEnv = main.findViewById(R.id.btnEnv);
		// Spaces around the email are trimmed. The dialog closes and btnEnv switches to
		// icon_mail_exist.
		Dialog dialog = typeVisitorEmail(main, "  bob@visitor.example ");
		assertFalse(dialog.isShowing());
		assertEquals("bob@visitor.example", record(main).do6.visitor_email);
		assertEquals(R.drawable.icon_mail_exist, imageOf(btnEnv));

		// An email without a valid form keeps the dialog open and shows msgEmailValidation in
		// textErr.
		dialog = typeVisitorEmail(main, "not-an-email");
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.msgEmailValidation), ((TextView) dialog.findViewById(R.id.textErr)).getText().toString());
		((EditText) dialog.findViewById(R.id.visitoremail)).setText("bob@visitor.example");
		tap(dialog.findViewById(R.id.dialogButtonOK));
		assertFalse(dialog.isShowing());
		// After a valid entry, an invalid one is refused again. Pressing OK a second time with the
		// same text accepts it as typed.
		dialog = typeVisitorEmail(main, "not-an-email");
		assertTrue(dialog.isShowing());
		tap(dialog.findViewById(R.id.dialogButtonOK));
		assertFalse(dialog.isShowing());
		assertEquals("not-an-email", record(main).do6.visitor_email);

		// Cancel drops the edit and leaves the stored email unchanged.
		tap(btnEnv);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.visitoremail)).setText("changed@visitor.example");
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel));
		assertEquals("not-an-email", record(main).do6.visitor_email);

		tap(btnEnv);
		// Clear empties the email and puts back icon_mail_empty.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonClear));
		assertEquals("", record(main).do6.visitor_email);
		assertEquals(R.drawable.icon_mail_empty, imageOf(btnEnv));

		// With a document checked, accepting an empty email also leaves the record with no
		// documents.
		tapRow(main, 0);
		typeVisitorEmail(main, "");
		assertTrue(record(main).do5.documents.isEmpty());
	}

	@Test
	public void cardPhotoIsSavedShownAndSentWithTheVisitor() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		takeCardPhoto(main);
		String hash = record(main).do6.visitorhash;
		// The photo is saved in the SD folder as the visitorhash plus .jpg. btnbc then shows the
		// photo instead of the john_doe drawable.
		assertTrue(new File(MainApp.getSDFolder() + hash + ".jpg").exists());
		assertNotEquals(R.drawable.john_doe, imageOf((ImageView) main.findViewById(R.id.btnbc)));

		typeVisitorEmail(main, "bob@visitor.example");
		tapRow(main, 0);
		sendWithoutLead(main);
		waitFor(() -> live.visitors.containsKey(hash) && live.visitors.get(hash).documents.size() == 1);
		// The picture travels with the visitor and reaches the server non-empty.
		assertTrue(live.visitors.get(hash).picture.length > 0);
	}

	@Test
	public void noCardPictureShowsTheErrorAndClearsTheFileName() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		tap(main.findViewById(R.id.btnbc));
		Intent wrapperIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// With no app installed for ACTION_IMAGE_CAPTURE, Photowrapper finishes as soon as it is
		// set up.
		Photowrapper wrapper = Robolectric.buildActivity(Photowrapper.class, wrapperIntent).setup().get();
		assertTrue(wrapper.isFinishing());
		// frmMain gets RESULT_OK with no file saved, so BCFileName stays null and the
		// ERR_SAVING_IMAGE alert is shown.
		shadowOf(main).receiveResult(wrapperIntent, Activity.RESULT_OK, null);
		assertNull(record(main).BCFileName);
		assertEquals(main.getString(R.string.ERR_SAVING_IMAGE),
				((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	/** Taps btnQR and lets the scanner app answer with the code, or cancel where the code is null. */
	private static void scan(frmMain main, String code) {
		tap(main.findViewById(R.id.btnQR));
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		// A scan answers RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT extras, while a null
		// code answers RESULT_CANCELED with no data.
		shadowOf(main).receiveResult(scan, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				code == null ? null : new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
	}

	@Test
	public void qrScanIdentifiesTheVisitorForSendAndClearEmptiesTheCode() throws Exception {
		// Trade show index 1 is picked, and with it btnQR is visible.
		frmMain main = loggedInMain("secret", 1).get();
		ImageView btnQR = main.findViewById(R.id.btnQR);
		assertEquals(View.VISIBLE, btnQR.getVisibility());
		// Installing a scanner app for the SCAN action lets btnQR's intent resolve.
		installApp(main, "com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
		// A cancelled scan leaves the code empty and the icon at icon_qr_empty.
		scan(main, null);
		assertEquals("", record(main).do6.visitorcode);
		assertEquals(R.drawable.icon_qr_empty, imageOf(btnQR));
		scan(main, "VIS-42");
		assertEquals("VIS-42", record(main).do6.visitorcode);
		assertEquals(R.drawable.icon_qr_scanned, imageOf(btnQR));
		// Clear, answered Yes, empties the scanned code and resets the icon.
		tap(main.findViewById(R.id.btnClear));
		answer(true);
		assertEquals("", record(main).do6.visitorcode);
		assertEquals(R.drawable.icon_qr_empty, imageOf(btnQR));

		scan(main, "VIS-43");
		tapRow(main, 0);
		String hash = record(main).do6.visitorhash;
		sendWithoutLead(main);
		waitFor(() -> live.visitors.containsKey(hash) && live.visitors.get(hash).documents.size() == 1);
		// The scanned code reaches the server as the visitor's code, next to the one checked
		// document.
		assertEquals("VIS-43", live.visitors.get(hash).code);
		assertEquals(Arrays.asList(501), live.visitors.get(hash).documents);
	}

	/** The screen that btnvisitorid started, with its request. */
	private static Intent leadRequest(frmMain main) {
		// btnvisitorid starts frmLeadInfo for a result, and its intent is the request the answer
		// must come back on.
		tap(main.findViewById(R.id.btnvisitorid));
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void leadAnswersReturnToTheRecordAndShowAgain() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		Intent request = leadRequest(main);
		frmLeadInfo lead = Robolectric.buildActivity(frmLeadInfo.class, request).setup().get();
		MultiSpinner interest = lead.findViewById(R.id.qualifier1);
		Dialog before = ShadowDialog.getLatestDialog();
		// Tapping qualifier3 opens no new dialog, whereas tapping the qualifier1 MultiSpinner
		// opens an AlertDialog of choices.
		tap(lead.findViewById(R.id.qualifier3));
		assertSame(before, ShadowDialog.getLatestDialog());
		tap(interest);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choices is stored in the record as Valves under select1.
		shadowOf(choices).clickOnItem(1);
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) lead.findViewById(R.id.txtNote)).setText("call back");
		// btnbackfromlead finishes frmLeadInfo with a result intent. Passed to frmMain, it puts
		// the select1 and note answers into the record's lead.
		tap(lead.findViewById(R.id.btnbackfromlead));
		assertTrue(lead.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(lead).getResultIntent());
		LeadInfo answers = record(main).do6.lead;
		assertEquals(Arrays.asList("Valves"), answers.getQualifierValues("select1"));
		assertEquals(Arrays.asList("call back"), answers.getQualifierValues("note"));

		// Reopening frmLeadInfo fills the note and the selection back in from the record.
		frmLeadInfo again = Robolectric.buildActivity(frmLeadInfo.class, leadRequest(main)).setup().get();
		assertEquals("call back", ((EditText) again.findViewById(R.id.txtNote)).getText().toString());
		assertEquals(Arrays.asList("Valves"), ((MultiSpinner) again.findViewById(R.id.qualifier1)).getSelectedItems());
	}

	@Test
	public void detailViewMovesThroughTheDocumentsAndItsChecksAreWhatSendSends() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ListView list = main.getListView();
		typeVisitorEmail(main, "bob@visitor.example");
		// Row 1 is checked first. Touching row 0 at 99% of its width, inside the right eighth,
		// opens frmChangeView on that document instead of toggling it.
		tapRow(main, 1);
		touchRow(main, 0, 0.99f);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		frmChangeView view = Robolectric.buildActivity(frmChangeView.class, request).setup().get();
		TextView title = view.findViewById(R.id.infoitemtext);
		assertEquals("Product brochure", title.getText().toString());
		// The first document has no previous one, so btnPrev is disabled. Its checkbox shows that
		// row 0 is unchecked.
		assertFalse(view.findViewById(R.id.btnPrev).isEnabled());
		CheckBox check = view.findViewById(R.id.chkBox);
		assertFalse(check.isChecked());
		tap(check);
		// Deleting the next document's thumbnail file makes the detail view show ic_nodoc for it.
		main.deleteFile("502.jpg");
		tap(view.findViewById(R.id.btnNext));
		assertEquals("Price list", title.getText().toString());
		assertEquals(R.drawable.ic_nodoc, imageOf((ImageView) view.findViewById(R.id.image)));
		// The checkbox follows each document's own state: Price list comes up checked because row
		// 1 was checked earlier.
		assertTrue(check.isChecked());
		tap(check);
		// A leftward swipe moves to the next document. On the last one, btnNext is disabled.
		swipe(view, 300, 60);
		assertEquals("Service plans", title.getText().toString());
		assertFalse(view.findViewById(R.id.btnNext).isEnabled());
		pressBack(view);
		assertTrue(view.isFinishing());
		// After Back, the list and the record show the checks made in the detail view: only 501 is
		// left, and only 501 is sent.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		assertFalse(list.isItemChecked(2));
		assertEquals(Arrays.asList(501), documentIds(record(main)));
		String hash = record(main).do6.visitorhash;
		sendWithoutLead(main);
		waitFor(() -> live.visitors.containsKey(hash) && !live.visitors.get(hash).documents.isEmpty());
		assertEquals(Arrays.asList(501), live.visitors.get(hash).documents);
	}

	/** A finger's swipe across the screen from x1 to x2. */
	private static void swipe(Activity activity, float x1, float x2) {
		// Down, a move at the midpoint and up, 10 ms apart on the line y = 100, sent to the whole
		// activity.
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x2, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clearEmptiesTheRecordOnYesAndKeepsItOnNo() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		typeVisitorEmail(main, "bob@visitor.example");
		tapRow(main, 0);
		tap(main.findViewById(R.id.btnClear));
		// Answering No keeps the record as it was.
		answer(false);
		assertEquals("bob@visitor.example", record(main).do6.visitor_email);
		tap(main.findViewById(R.id.btnClear));
		answer(true);
		// Yes empties the email, the documents, the card file and the lead answers, unchecks every
		// row and resets the mail icon.
		RecordToUpload cleared = record(main);
		assertEquals("", cleared.do6.visitor_email);
		assertTrue(cleared.do5.documents.isEmpty());
		assertNull(cleared.BCFileName);
		assertNull(cleared.do6.lead.getLeadQualifiers());
		assertEquals(0, main.getListView().getCheckedItemCount());
		assertEquals(R.drawable.icon_mail_empty, imageOf((ImageView) main.findViewById(R.id.btnEnv)));
	}

	@Test
	public void recordSurvivesRecreation() throws Exception {
		ActivityController<frmMain> controller = loggedInMain("secret", 0);
		typeVisitorEmail(controller.get(), "bob@visitor.example");
		tapRow(controller.get(), 2);
		// After recreation the new frmMain holds the same email and row 2's document 503.
		controller.recreate();
		assertEquals("bob@visitor.example", record(controller.get()).do6.visitor_email);
		assertEquals(503, record(controller.get()).do5.documents.get(0).documentid);
	}

	@Test
	public void emailScreenDialogShowsTitleAndMessageAndFollowsTheTrimmedEmail() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// androidActivity has its own record. Tapping imgemail opens an AlertDialog with the
		// getemailtitle title, the getemailmessage message and an EditText as its view.
		androidActivity screen = Robolectric.buildActivity(androidActivity.class).setup().get();
		ImageView imgemail = screen.findViewById(R.id.imgemail);
		tap(imgemail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.getemailtitle), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.getemailmessage), shadowOf(dialog).getMessage().toString());
		((EditText) shadowOf(dialog).getView()).setText(" bob@visitor.example ");
		// OK stores the trimmed email and switches imgemail to ic_env_o.
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bob@visitor.example", record(screen).do6.visitor_email);
		assertEquals(R.drawable.ic_env_o, imageOf(imgemail));
		tap(imgemail);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("   ");
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", record(screen).do6.visitor_email);
		assertEquals(R.drawable.ic_env_w, imageOf(imgemail));
	}
}
