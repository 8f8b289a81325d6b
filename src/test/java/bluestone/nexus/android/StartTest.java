/*
 * Covers the app's start and exit through the screens. The splash starts frmMain after a fixed
 * delay. A first run without saved settings sends frmMain to frmsettings, and cancelling there
 * ends the app. Once logged in, the menu reaches settings, version info and exit, and Back needs
 * two presses to leave.
 */
package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void splashShowsVersionThenStartsMainAfterThreeSeconds() {
		FrmSplash splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
		// The splash toasts the version. At 2.9 s it is still open; by 3.1 s it has started
		// frmMain and is finishing.
		assertEquals("1.0", ShadowToast.getTextOfLatestToast().trim());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(frmMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstRunOpensSettingsAndLeavingWithoutLoginFinishesMain() {
		// With no saved settings, frmMain starts frmsettings for a result, and a cancelled result
		// finishes frmMain.
		frmMain main = startApp().get();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(frmsettings.class.getName(), request.getComponent().getClassName());
		shadowOf(main).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuOpensSettingsShowsVersionAndExits() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// mnu_settings starts frmsettings, mnu_info shows an alert ending in the version, and
		// mnu_exit finishes frmMain.
		assertTrue(shadowOf(main).clickMenuItem(R.id.mnu_settings));
		assertEquals(frmsettings.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.mnu_info);
		assertTrue(((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString().endsWith("Version 1.0"));
		shadowOf(main).clickMenuItem(R.id.mnu_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// The first Back only toasts a warning; a second Back right after it finishes frmMain.
		pressBack(main);
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}
}
