package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void loginSavesSettingsAndThumbnailsAndMainListsTheDocuments() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		nexussettings saved = MainApp.getSettings(main);
		assertTrue(main.getFileStreamPath("nexussettings.json").exists());
		assertEquals("anna@acme.example", saved.getCurrentUserEmail());
		assertEquals(2, saved.getEmr().employees.size());
		// Picker index 0 is trade show id 101 in the stub data.
		assertEquals(101, saved.getCurrentTradeShow());
		assertEquals("Anna Berg", main.getTitle().toString());
		assertEquals(3, main.getListAdapter().getCount());
		assertEquals("Price list", ((document) main.getListAdapter().getItem(1)).title);
		assertFalse(saved.isUseTestServer());
	}

	@Test
	public void emptyFieldWrongPasswordAndNoNetworkAreShown() throws Exception {
		frmsettings settings = openedSettings(startApp().get());
		login(settings, "anna@acme.example", "");
		assertEquals("Please type Nexus user name and password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		login(settings, "anna@acme.example", "wrong");
		assertEquals(settings.getString(R.string.WS_ERR_LOGIN_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		setNetwork(settings, false);
		login(settings, "anna@acme.example", "secret");
		assertEquals(settings.getString(R.string.ERROR_NO_NETWORK), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(MainApp.getSettings(settings));
	}

	@Test
	public void testServerSuffixLogsInThereAndMarksSendRed() throws Exception {
		live.stop();
		frmMain main = loggedInMain("secret+NexusBD", 0).get();
		assertTrue(MainApp.getSettings(main).isUseTestServer());
		assertEquals(test.url(), MainApp.getServer());
		assertEquals(Color.RED, ((Button) main.findViewById(R.id.btnSend)).getCurrentTextColor());
	}

	@Test
	public void liveLoginAfterTestLoginOnTheSameScreenIsSavedAsLive() throws Exception {
		frmsettings settings = openedSettings(startApp().get());
		// The lower-case suffix must also choose the test server.
		login(settings, "anna@acme.example", "secret+nexusbd");
		assertTrue(MainApp.getSettings(settings).isUseTestServer());
		// A second login on the same screen must switch back to the live server and save that
		// choice.
		login(settings, "anna@acme.example", "secret");
		assertFalse(MainApp.getSettings(settings).isUseTestServer());
		assertEquals(live.url(), MainApp.getServer());
	}

	@Test
	public void refreshFetchesAgainWithTheSavedSessionOnYesOnly() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		nexussettings saved = MainApp.getSettings(main);
		String session = saved.getCurrentSession();
		// Emptying the saved documents shows whether a refresh downloaded them again.
		saved.getIfr().documents.clear();
		MainApp.setSettings(main, saved);
		tap(main.findViewById(R.id.btnSettings1));
		frmsettings settings = openedSettings(main);
		tap(settings.findViewById(R.id.btnrefresshcontent));
		// Answering No must leave the saved documents empty.
		answer(false);
		assertTrue(MainApp.getSettings(main).getIfr().documents.isEmpty());
		tap(settings.findViewById(R.id.btnrefresshcontent));
		answer(true);
		waitFor(() -> !MainApp.getSettings(main).getIfr().documents.isEmpty());
		assertEquals(3, MainApp.getSettings(main).getIfr().documents.size());
		// The session must be unchanged after the refresh.
		assertEquals(session, MainApp.getSettings(main).getCurrentSession());
		// Reading the file as well proves the refreshed list was saved, not only held in memory.
		assertEquals(3, savedSettings(main).getIfr().documents.size());
	}

	@Test
	public void refreshBeforeAnyLoginOrOfflineLeavesTheNextLoginToThePassword() throws Exception {
		frmsettings settings = openedSettings(startApp().get());
		// With no login yet, a refresh ends in the invalid-session error, and offline it ends in
		// the no-network error.
		refreshUntil(settings, R.string.WS_ERR_INVALID_SESSION);
		setNetwork(settings, false);
		refreshUntil(settings, R.string.ERROR_NO_NETWORK);
		setNetwork(settings, true);
		// A wrong password must still be refused after those refreshes.
		login(settings, "anna@acme.example", "wrong");
		assertEquals(settings.getString(R.string.WS_ERR_LOGIN_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void refreshUntil(frmsettings settings, int message) throws InterruptedException {
		tap(settings.findViewById(R.id.btnrefresshcontent));
		answer(true);
		// Polls until the latest dialog shows the expected message, since the refresh finishes off
		// the main thread.
		waitFor(() -> settings.getString(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	private static nexussettings savedSettings(Context ctx) throws Exception {
		// Reads the file directly, bypassing MainApp's cached settings, to see what was written.
		return new com.google.gson.Gson().fromJson(new java.io.FileReader(ctx.getFileStreamPath("nexussettings.json")), nexussettings.class);
	}

	@Test
	public void pickedEmployeeAndTradeShowAreSavedAndShownAgainAfterARestart() throws Exception {
		frmMain main = startApp().get();
		frmsettings settings = openedSettings(main);
		login(settings, "anna@acme.example", "secret");
		// Index 1 in each picker is employee 12, "Ben Cole", and trade show 102 in the stub data.
		pick(settings, 1, 1);
		assertTrue(settings.isFinishing());
		nexussettings saved = savedSettings(main);
		assertEquals(12, saved.getCurrentEmployee());
		assertEquals("Ben Cole", saved.getCurrentEmployeeName());
		assertEquals(102, saved.getCurrentTradeShow());

		// Dropping the cached settings forces the pickers to be restored from the file.
		restartApp();
		frmMain restarted = startApp().get();
		tap(restarted.findViewById(R.id.btnSettings1));
		frmsettings again = openedSettings(restarted);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Ben Cole", ((TextView) ((MySpinner) again.findViewById(R.id.cmbemployees)).getSelectedView()).getText().toString());
		assertEquals("Tech Fair", ((MySpinner) again.findViewById(R.id.cmbtradeshows)).getSelectedItem().toString());
		assertEquals(12, savedSettings(main).getCurrentEmployee());
		assertEquals(102, savedSettings(main).getCurrentTradeShow());

		((MySpinner) again.findViewById(R.id.cmbemployees)).setSelection(0);
		// After going back to the first employee and leaving the settings screen, the change must
		// reach both a fresh main screen's title and the file.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tap(again.findViewById(R.id.btnbackfromsettings));
		restartApp();
		assertEquals("Anna Berg", startApp().get().getTitle().toString());
		assertEquals("Anna Berg", savedSettings(main).getCurrentEmployeeName());
	}
}
