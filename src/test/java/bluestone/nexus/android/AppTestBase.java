package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import bluestone.nexus.android.send.RecordToUpload;

import bluestone.nexus.stub.NexusServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the server stand-in for the live and the test address and drives the app's screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected NexusServer live;
	protected NexusServer test;

	@Before
	public void startServers() throws Exception {
		live = new NexusServer("stubs/server/nexus-data.json", 0);
		test = new NexusServer("stubs/server/nexus-data.json", 0);
		System.setProperty("nexus.server.live", live.url());
		System.setProperty("nexus.server.test", test.url());
		MainApp.setServer(true);
		MainApp.isValidEmail = true;
		restartApp();
	}

	@After
	public void stopServers() {
		live.stop();
		test.stop();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A finger's touch at (x, y) of the view: down, then up; then the main looper runs what the touch posted. */
	protected static void touch(View view, float x, float y) {
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
	}

	/** A touch in the middle of the view. */
	protected static void tap(View view) {
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** Presses and releases the Back key. */
	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the outside app with this action answer intents. */
	protected static void installApp(Activity activity, String pkg, String action) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** Takes the business card photo: btnbc, Photowrapper and the camera app, whose picture returns to frmMain. */
	protected static void takeCardPhoto(frmMain main) {
		tap(main.findViewById(R.id.btnbc));
		Intent wrapperIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<Photowrapper> wrapper = Robolectric.buildActivity(Photowrapper.class, wrapperIntent);
		installApp(wrapper.get(), "com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
		wrapper.setup();
		Intent camera = shadowOf(wrapper.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(wrapper.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
		assertTrue(wrapper.get().isFinishing());
		shadowOf(main).receiveResult(wrapperIntent, Activity.RESULT_OK, null);
	}

	/** The app from its start: splash, then frmMain, which opens the settings screen on a first run. */
	protected ActivityController<frmMain> startApp() {
		Activity splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		Intent main = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(frmMain.class, main).setup();
	}

	/** The settings screen that the activity started for a result. */
	protected frmsettings openedSettings(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(frmsettings.class, intent).setup().get();
	}

	/** Types the user and password and presses Login, then waits for the download to end. */
	protected void login(frmsettings settings, String email, String password) throws InterruptedException {
		((EditText) settings.findViewById(R.id.txtemail)).setText(email);
		((EditText) settings.findViewById(R.id.txtpassword)).setText(password);
		Button login = settings.findViewById(R.id.btnlogin);
		tap(login);
		waitFor(login::isEnabled);
	}

	/** Picks the employee, then the trade show, as the pickers ask after a login. */
	protected void pick(frmsettings settings, int employee, int tradeshow) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((MySpinner) settings.findViewById(R.id.cmbemployees)).setSelection(employee);
		shadowOf(Looper.getMainLooper()).idle();
		((MySpinner) settings.findViewById(R.id.cmbtradeshows)).setSelection(tradeshow);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A first run through to the main screen with its documents, thumbnails downloaded. */
	protected ActivityController<frmMain> loggedInMain(String password, int tradeshow) throws InterruptedException {
		return loggedInMain("anna@acme.example", password, tradeshow);
	}

	protected ActivityController<frmMain> loggedInMain(String email, String password, int tradeshow) throws InterruptedException {
		ActivityController<frmMain> controller = startApp();
		frmMain main = controller.get();
		frmsettings settings = openedSettings(main);
		login(settings, email, password);
		pick(settings, 0, tradeshow);
		assertTrue(settings.isFinishing());
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		waitFor(() -> MainApp.getSettings(main).getIfr().documents.stream()
				.allMatch(d -> main.getFileStreamPath(d.documentid + ".jpg").exists()));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The visitor record that frmMain is filling. */
	protected static RecordToUpload record(Activity main) {
		return ReflectionHelpers.getField(main, "currentRec");
	}

	/** The resource a shown image was decoded from. */
	protected static int imageOf(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/** Types the visitor's email into btnEnv's dialog and presses OK. */
	protected static Dialog typeVisitorEmail(frmMain main, String email) {
		tap(main.findViewById(R.id.btnEnv));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.visitoremail)).setText(email);
		tap(dialog.findViewById(R.id.dialogButtonOK));
		return dialog;
	}

	/** Touches the row of the documents list at x, a share of the row's width (the right eighth opens the detail view). */
	protected static void touchRow(frmMain main, int position, float x) {
		ListView list = main.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position);
		touch(list, row.getWidth() * x, row.getTop() + row.getHeight() / 2f);
	}

	/** Taps the row of the documents list. */
	protected static void tapRow(frmMain main, int position) {
		touchRow(main, position, 0.5f);
	}

	/** Presses the confirmation dialog's Yes (or No). */
	protected static void answer(boolean yes) {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
	}

	/** Presses Send and answers "Continue Send?" (the lead information is empty) with Yes. */
	protected static void sendWithoutLead(frmMain main) {
		tap(main.findViewById(R.id.btnSend));
		answer(true);
	}

	/** A restart of the app's process: the static state the app keeps in memory is dropped, its files stay. */
	protected static void restartApp() {
		ReflectionHelpers.setStaticField(MainApp.class, "settings", null);
		frmMain.AllItems.clear();
		frmMain.CheckedItemsChkIdCopy.clear();
		bsOptions.optional_email = -1;
		bsOptions.optional_documents = -1;
	}

	protected static void setNetwork(Context ctx, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!connected) {
			shadowOf(cm).setActiveNetworkInfo(null);
		} else {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
	}
}
