package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bluestone.nexus.android.send.RecordToUpload;

import cz.destil.settleup.gui.MultiSpinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class VisitorTest extends AppTestBase {

	/** Lets the outside app with this action answer intents. */
	private static void installApp(Activity activity, String pkg, String action) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	@Test
	public void documentsListShowsTitlesAndThumbnailsAndTapsToggleTheRecord() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ListView list = main.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		CheckedTextView row = (CheckedTextView) list.getChildAt(1);
		assertEquals("Price list", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);
		tapRow(main, 1);
		assertEquals(502, record(main).do5.documents.get(0).documentid);
		assertTrue(list.isItemChecked(1));
		tapRow(main, 1);
		assertTrue(record(main).do5.documents.isEmpty());
	}

	@Test
	public void visitorEmailIsTrimmedAndAnInvalidOneIsAcceptedOnTheSecondOk() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ImageView btnEnv = main.findViewById(R.id.btnEnv);
		Dialog dialog = typeVisitorEmail(main, "  bob@visitor.example ");
		assertFalse(dialog.isShowing());
		assertEquals("bob@visitor.example", record(main).do6.visitor_email);
		assertEquals(R.drawable.icon_mail_exist, imageOf(btnEnv));

		dialog = typeVisitorEmail(main, "not-an-email");
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.msgEmailValidation), ((TextView) dialog.findViewById(R.id.textErr)).getText().toString());
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("not-an-email", record(main).do6.visitor_email);

		btnEnv.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.visitoremail)).setText("changed@visitor.example");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
		assertEquals("not-an-email", record(main).do6.visitor_email);

		btnEnv.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonClear).performClick();
		assertEquals("", record(main).do6.visitor_email);
		assertEquals(R.drawable.icon_mail_empty, imageOf(btnEnv));

		tapRow(main, 0);
		typeVisitorEmail(main, "");
		assertTrue(record(main).do5.documents.isEmpty());
	}

	@Test
	public void cardPhotoIsSavedShownAndSentWithTheVisitor() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		main.findViewById(R.id.btnbc).performClick();
		Intent wrapperIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<Photowrapper> wrapper = Robolectric.buildActivity(Photowrapper.class, wrapperIntent);
		installApp(wrapper.get(), "com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
		wrapper.setup();
		Intent camera = shadowOf(wrapper.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(wrapper.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
		assertTrue(wrapper.get().isFinishing());
		String hash = record(main).do6.visitorhash;
		assertTrue(new File(MainApp.getSDFolder() + hash + ".jpg").exists());
		shadowOf(main).receiveResult(wrapperIntent, Activity.RESULT_OK, null);
		assertNotEquals(R.drawable.john_doe, imageOf((ImageView) main.findViewById(R.id.btnbc)));

		typeVisitorEmail(main, "bob@visitor.example");
		tapRow(main, 0);
		main.findViewById(R.id.btnSend).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> live.visitors.containsKey(hash) && live.visitors.get(hash).documents.size() == 1);
		assertTrue(live.visitors.get(hash).picture.length > 0);
	}

	@Test
	public void noCardPictureShowsTheErrorAndClearsTheFileName() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		main.findViewById(R.id.btnbc).performClick();
		Intent wrapperIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		Photowrapper wrapper = Robolectric.buildActivity(Photowrapper.class, wrapperIntent).setup().get();
		assertTrue(wrapper.isFinishing());
		shadowOf(main).receiveResult(wrapperIntent, Activity.RESULT_OK, null);
		assertNull(record(main).BCFileName);
		assertEquals(main.getString(R.string.ERR_SAVING_IMAGE),
				((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	@Test
	public void qrScanSetsTheVisitorCodeAndACancelledScanChangesNothing() throws Exception {
		frmMain main = loggedInMain("secret", 1).get();
		ImageView btnQR = main.findViewById(R.id.btnQR);
		assertEquals(View.VISIBLE, btnQR.getVisibility());
		installApp(main, "com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
		btnQR.performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("", record(main).do6.visitorcode);
		assertEquals(R.drawable.icon_qr_empty, imageOf(btnQR));
		btnQR.performClick();
		scan = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "VIS-42").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("VIS-42", record(main).do6.visitorcode);
		assertEquals(R.drawable.icon_qr_scanned, imageOf(btnQR));
	}

	/** The screen that btnvisitorid started, with its request. */
	private static Intent leadRequest(frmMain main) {
		main.findViewById(R.id.btnvisitorid).performClick();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	@Test
	public void leadAnswersReturnToTheRecordAndShowAgain() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		Intent request = leadRequest(main);
		frmLeadInfo lead = Robolectric.buildActivity(frmLeadInfo.class, request).setup().get();
		MultiSpinner interest = lead.findViewById(R.id.qualifier1);
		assertTrue(interest.isClickable());
		assertFalse(lead.findViewById(R.id.qualifier3).isClickable());
		interest.performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(1);
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) lead.findViewById(R.id.txtNote)).setText("call back");
		lead.findViewById(R.id.btnbackfromlead).performClick();
		assertTrue(lead.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(lead).getResultIntent());
		LeadInfo answers = record(main).do6.lead;
		assertEquals(Arrays.asList("Valves"), answers.getQualifierValues("select1"));
		assertEquals(Arrays.asList("call back"), answers.getQualifierValues("note"));

		frmLeadInfo again = Robolectric.buildActivity(frmLeadInfo.class, leadRequest(main)).setup().get();
		assertEquals("call back", ((EditText) again.findViewById(R.id.txtNote)).getText().toString());
		assertEquals(Arrays.asList("Valves"), ((MultiSpinner) again.findViewById(R.id.qualifier1)).getSelectedItems());
	}

	@Test
	public void detailViewMovesThroughTheDocumentsAndHandsBackTheChecks() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ListView list = main.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 2, 5, 0));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		frmChangeView view = Robolectric.buildActivity(frmChangeView.class, request).setup().get();
		TextView title = view.findViewById(R.id.infoitemtext);
		assertEquals("Product brochure", title.getText().toString());
		assertFalse(view.findViewById(R.id.btnPrev).isEnabled());
		main.deleteFile("502.jpg");
		view.findViewById(R.id.btnNext).performClick();
		assertEquals("Price list", title.getText().toString());
		assertEquals(R.drawable.ic_nodoc, imageOf((ImageView) view.findViewById(R.id.image)));
		view.simpleOnGestureListener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 5, 0),
				MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 100, 5, 0), -900, 0);
		assertEquals("Service plans", title.getText().toString());
		assertFalse(view.findViewById(R.id.btnNext).isEnabled());
		view.findViewById(R.id.chkBox).performClick();
		view.onBackPressed();
		assertTrue(view.isFinishing());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));
		assertTrue(list.isItemChecked(2));
	}

	@Test
	public void clearEmptiesTheRecordOnYesAndKeepsItOnNo() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		typeVisitorEmail(main, "bob@visitor.example");
		tapRow(main, 0);
		main.findViewById(R.id.btnClear).performClick();
		answer(false);
		assertEquals("bob@visitor.example", record(main).do6.visitor_email);
		main.findViewById(R.id.btnClear).performClick();
		answer(true);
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
		controller.recreate();
		assertEquals("bob@visitor.example", record(controller.get()).do6.visitor_email);
		assertEquals(503, record(controller.get()).do5.documents.get(0).documentid);
	}

	@Test
	public void emailScreenDialogShowsTitleAndMessageAndFollowsTheTrimmedEmail() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		androidActivity screen = Robolectric.buildActivity(androidActivity.class).setup().get();
		ImageView imgemail = screen.findViewById(R.id.imgemail);
		imgemail.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.getemailtitle), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.getemailmessage), shadowOf(dialog).getMessage().toString());
		((EditText) shadowOf(dialog).getView()).setText(" bob@visitor.example ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bob@visitor.example", record(screen).do6.visitor_email);
		assertEquals(R.drawable.ic_env_o, imageOf(imgemail));
		imgemail.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("   ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", record(screen).do6.visitor_email);
		assertEquals(R.drawable.ic_env_w, imageOf(imgemail));
	}
}
