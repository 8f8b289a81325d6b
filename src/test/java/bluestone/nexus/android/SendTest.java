/*
 * Drives the send path end to end through frmMain. A visitor with an email and a checked document
 * is posted to the live NexusServer that AppTestBase starts. When the network is off, the server
 * is stopped or the session is refused, the record is kept instead as a private file whose name
 * starts with do56_. frmsettings then shows how many kept records there are on Send Logs, and can
 * resend them, mail them as attachments or delete them. Saving and posting finish after Send
 * returns, so the tests wait for files, toasts, notifications or buttons rather than checking at
 * once.
 */
package bluestone.nexus.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import bluestone.nexus.android.send.RecordToUpload;
import bluestone.nexus.stub.NexusServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SendTest extends AppTestBase {

	/** Fills the visitor's email and one document, presses Send and answers "Continue Send?" with Yes. */
	private RecordToUpload send(frmMain main) {
		// Checking row 0 after the email gives the record exactly one document. The record is read
		// before sending, so the test keeps the visitorhash it was sent under.
		typeVisitorEmail(main, "bob@visitor.example");
		tapRow(main, 0);
		RecordToUpload sent = record(main);
		sendWithoutLead(main);
		return sent;
	}

	/** Sends without a network, so the record is kept for later. */
	private RecordToUpload sendOffline(frmMain main) throws InterruptedException {
		// With no active network, Send keeps the record in a file instead of posting it.
		setNetwork(main, false);
		RecordToUpload sent = send(main);
		// Exactly one do56_ file marks the single kept record.
		waitFor(() -> savedRecords(main).length == 1);
		return sent;
	}

	/**
	 * Kept records are the app's private files whose names start with do56_; any other file is
	 * ignored.
	 */
	private static String[] savedRecords(Context ctx) {
		return Arrays.stream(ctx.fileList()).filter(f -> f.startsWith("do56_")).toArray(String[]::new);
	}

	@Test
	public void sendDeliversVisitorAndDocumentsAndClearsTheForm() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		RecordToUpload sent = send(main);
		// Success ends in the toast text Data Sent OK. By then the server holds the visitor under
		// the record's visitorhash, with the typed email and only document 501 from row 0.
		waitFor(() -> "Data Sent OK".equals(ShadowToast.getTextOfLatestToast()));
		NexusServer.Visitor visitor = live.visitors.get(sent.do6.visitorhash);
		assertEquals("bob@visitor.example", visitor.email);
		assertEquals(Arrays.asList(501), visitor.documents);
		// No kept record is left after a successful post, but a copy named do56_ plus the hash is
		// still written to the SD folder.
		assertEquals(0, savedRecords(main).length);
		assertTrue(new File(MainApp.getSDFolder() + "do56_" + sent.do6.visitorhash + ".json").exists());
		// The form is emptied for the next visitor: no email and no documents.
		assertEquals("", record(main).do6.visitor_email);
		assertTrue(record(main).do5.documents.isEmpty());
	}

	@Test
	public void missingEmailAndDocumentsShowTheRulesToastsAndSendNothing() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		ShadowToast.reset();
		// Send with neither email nor documents shows two toasts, the last being
		// errInfoItemsEmpty. Nothing is posted and nothing is kept.
		tap(main.findViewById(R.id.btnSend));
		assertEquals(main.getString(R.string.errInfoItemsEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(live.visitors.isEmpty());
		assertEquals(0, savedRecords(main).length);
	}

	@Test
	public void theFirstLoginsOptionalEmailLetsACardOnlyVisitorBeSent() throws Exception {
		// This account's login lets a visitor be sent without an email. A card photo and one
		// document are enough, and the server gets an empty email with a non-empty picture.
		frmMain main = loggedInMain("carl@globex.example", "secret", 0).get();
		takeCardPhoto(main);
		String hash = record(main).do6.visitorhash;
		tapRow(main, 0);
		sendWithoutLead(main);
		waitFor(() -> live.visitors.containsKey(hash) && live.visitors.get(hash).documents.size() == 1);
		assertEquals("", live.visitors.get(hash).email);
		assertTrue(live.visitors.get(hash).picture.length > 0);
	}

	@Test
	public void withoutNetworkTheRecordIsKeptAndANotificationTells() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		sendOffline(main);
		// Offline, the record is kept, a single notification is posted and the server receives
		// nothing.
		waitFor(() -> shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		assertTrue(live.visitors.isEmpty());
	}

	@Test
	public void unreachableServerKeepsTheRecordAndTheNotificationOpensSettings() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// Stopping the live server makes the post fail even though the network is up. The record
		// is kept, and the notification's contentIntent opens frmsettings.
		live.stop();
		send(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(frmsettings.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, savedRecords(main).length);
	}

	@Test
	public void expiredSessionKeepsTheRecordAndOpensSettings() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// The server refuses this session value as expired. The app shows an alert whose text
		// starts with the expiry message, keeps the record and starts frmsettings for a result.
		MainApp.getSettings(main).setCurrentSession("expired");
		send(main);
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof TextView
				&& ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString()
						.startsWith("Your login session has expired"));
		assertEquals(1, savedRecords(main).length);
		assertEquals(frmsettings.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void sendLogsSendsSavedRecordsAndTheCountFollows() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		// Send Logs counts the kept records in its label: 1 before the resend and 0 after it. The
		// resent visitor reaches the server with its email.
		RecordToUpload sent = sendOffline(main);
		setNetwork(main, true);
		frmsettings settings = openedSettings(main);
		Button sendLogs = settings.findViewById(R.id.btnsendlogs);
		assertEquals("Send Logs (1)", sendLogs.getText().toString());
		tap(sendLogs);
		// The button stays disabled while the resend runs, so its return to enabled marks the end.
		waitFor(sendLogs::isEnabled);
		assertEquals("Send Logs (0)", sendLogs.getText().toString());
		assertEquals("bob@visitor.example", live.visitors.get(sent.do6.visitorhash).email);
	}

	@Test
	public void sendLogsStopsWhenTheSessionExpiredOrTheNetworkIsDown() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		setNetwork(main, false);
		send(main);
		send(main);
		// Two offline sends leave two kept records for the resend to work through.
		waitFor(() -> savedRecords(main).length == 2);
		frmsettings settings = openedSettings(main);
		Button sendLogs = settings.findViewById(R.id.btnsendlogs);
		tap(sendLogs);
		waitFor(sendLogs::isEnabled);
		// With the network still down, the resend ends in the SENDING_DOC_COMMUNICATION_ERROR
		// alert.
		assertEquals(main.getString(R.string.SENDING_DOC_COMMUNICATION_ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		setNetwork(main, true);
		// Network back, session refused: among all dialogs shown there is only one
		// SENDING_DOC_SESSION_EXPIRED alert for the two records, and both records stay.
		MainApp.getSettings(main).setCurrentSession("expired");
		tap(sendLogs);
		waitFor(sendLogs::isEnabled);
		String expired = main.getString(R.string.SENDING_DOC_SESSION_EXPIRED);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && expired.equals(shadowOf((AlertDialog) d).getMessage())).count());
		assertEquals("Send Logs (2)", sendLogs.getText().toString());
	}

	@Test
	public void mailTheLogsAttachesEachSavedRecordByItsFile() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		frmsettings settings = openedSettings(main);
		tap(settings.findViewById(R.id.btnsendemail));
		// Mail Logs starts a chooser that wraps an ACTION_SEND_MULTIPLE intent. With no kept
		// record, its EXTRA_STREAM list is empty.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());

		// After one offline send, the list holds one Uri whose path exists and ends in the kept
		// file's name.
		sendOffline(main);
		tap(settings.findViewById(R.id.btnsendemail));
		mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		assertTrue(new File(files.get(0).getPath()).exists());
		assertTrue(files.get(0).getPath().endsWith(savedRecords(main)[0]));
	}

	@Test
	public void clearLogsDeletesEverySavedRecord() throws Exception {
		frmMain main = loggedInMain("secret", 0).get();
		sendOffline(main);
		frmsettings settings = openedSettings(main);
		// Clear Logs deletes every kept record and resets the label to 0 without posting anything.
		tap(settings.findViewById(R.id.btnclearlogs));
		assertEquals(0, savedRecords(main).length);
		assertEquals("Send Logs (0)", ((Button) settings.findViewById(R.id.btnsendlogs)).getText().toString());
		assertFalse(live.visitors.size() > 0);
	}
}
