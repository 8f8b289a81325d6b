package bluestone.nexus.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Application-wide state shared by the screens: settings, current choices, server address and files.
 */
public class MainApp {

	private static final String SETTINGS_FILE = "nexussettings.json";
	/** The server addresses are read here only; both default to the stand-in on this machine. */
	private static final String LIVE_SERVER = "nexus.server.live";
	private static final String TEST_SERVER = "nexus.server.test";

	private static Context context;
	private static String appVersion;
	private static nexussettings settings;
	private static String currentLoginEmail;
	private static String server;
	private static LeadInfo latestLead;

	static {
		setServer(true);
	}

	public static Point BCThumbnailSize = null;
	public static boolean isValidEmail = true;
	public static boolean isWaitingForBC = false;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static boolean NetworkConnected() {
		if (context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	/**
	 * The saved settings, or null while none are saved.
	 */
	public static nexussettings getSettings(Context ctx) {
		File file = ctx.getFileStreamPath(SETTINGS_FILE);
		if (!file.exists()) {
			settings = null;
		} else if (settings == null) {
			try {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				settings = new Gson().fromJson(reader, nexussettings.class);
				reader.close();
			} catch (Exception e) {
				Log.e("MainApp.getSettings", "Error loading settings", e);
				settings = null;
			}
		}
		return settings;
	}

	public static boolean setSettings(Context ctx, nexussettings newSettings) {
		try {
			FileOutputStream fos = ctx.openFileOutput(SETTINGS_FILE, Context.MODE_PRIVATE);
			fos.write(new Gson().toJson(newSettings).getBytes("UTF-8"));
			fos.close();
			settings = newSettings;
			return true;
		} catch (Exception e) {
			Log.e("MainApp.setSettings", "Error saving settings", e);
			return false;
		}
	}

	public static String getSettingsFilePath() {
		return context.getFileStreamPath(SETTINGS_FILE).getPath();
	}

	public static void setCurrentEmployee(Context ctx, int employeeid) {
		nexussettings current = getSettings(ctx);
		current.setCurrentEmployee(employeeid);
		setSettings(ctx, current);
	}

	public static void setCurrentTradeShow(Context ctx, int tradeshowid) {
		nexussettings current = getSettings(ctx);
		current.setCurrentTradeShow(tradeshowid);
		setSettings(ctx, current);
	}

	/**
	 * The picker positions are kept in the loaded settings, so they are saved and restored with them.
	 */
	public static void setSelectedEmp(int position) {
		settings.setSelectedEmp(position);
	}

	public static int getSelectedEmp() {
		return settings == null ? 0 : settings.getSelectedEmp();
	}

	public static void setSelectedTrade(int position) {
		settings.setSelectedTrade(position);
	}

	public static int getSelectedTrade() {
		return settings == null ? 0 : settings.getSelectedTrade();
	}

	public static void setCurrentLoginEmail(String email) {
		currentLoginEmail = email;
	}

	public static String getCurrentLoginEmail() {
		return currentLoginEmail;
	}

	/**
	 * Points WSControl at the live server, or at the test server when live is false.
	 */
	public static void setServer(boolean live) {
		server = live ? System.getProperty(LIVE_SERVER, "http://127.0.0.1:8280/")
				: System.getProperty(TEST_SERVER, "http://127.0.0.1:8281/");
	}

	public static String getServer() {
		return server;
	}

	public static boolean FileExists(Context ctx, String fileName) {
		return ctx.getFileStreamPath(fileName).exists();
	}

	/**
	 * The app's folder on external storage, ending in a separator.
	 */
	public static String getSDFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Nexus");
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	/**
	 * The business card picture, scaled to width x height when scale is true; null when there is none.
	 */
	public static Bitmap getBCImage(String fileName, int width, int height, boolean scale) {
		if (fileName == null || !new File(getSDFolder() + fileName).exists()) {
			return null;
		}
		Bitmap picture = BitmapFactory.decodeFile(getSDFolder() + fileName);
		if (picture == null || !scale) {
			return picture;
		}
		return Bitmap.createScaledBitmap(picture, width, height, true);
	}

	public static void setLatestLead(LeadInfo lead) {
		latestLead = lead;
	}
}
