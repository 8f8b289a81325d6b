package bluestone.nexus.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import bluestone.nexus.android.FrmSplash;
import bluestone.nexus.android.frmMain;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host: the server stand-in on the default live and test addresses, then
 * Robolectric launching FrmSplash as the launcher does. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		NexusServer live = new NexusServer("stubs/server/nexus-data.json", 8280);
		NexusServer test = new NexusServer("stubs/server/nexus-data.json", 8281);
		try {
			Activity splash = Robolectric.buildActivity(FrmSplash.class).setup().get();
			System.out.println("FrmSplash shows version" + ShadowToast.getTextOfLatestToast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(frmMain.class, next).setup().get();
			System.out.println("Started " + main.getLocalClassName() + ", which opened "
					+ shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getShortClassName()
					+ "; servers at " + live.url() + " and " + test.url());
		} finally {
			live.stop();
			test.stop();
		}
	}
}
