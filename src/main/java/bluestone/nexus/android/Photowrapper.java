/*
 * Opens a camera app for a picture and, when one comes back, writes its bitmap as a JPEG of
 * quality 90 into MainApp.getSDFolder() under the name in the "BCFileName" extra. Any return from
 * the camera, whether a picture was taken or not, ends with RESULT_OK, so the caller learns only
 * that capture is over.
 */
package bluestone.nexus.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * Takes the business card picture with the device camera and saves it as JPEG under the
 * "BCFileName" extra in MainApp.getSDFolder().
 */
public class Photowrapper extends Activity {
	private static final int CAMERA_PIC_REQUEST = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no app to answer the capture intent, the screen shows an error and closes without
		// setting a result, so its caller gets RESULT_CANCELED.
		if (camera.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.ERR_START_STD_CAMERA, Toast.LENGTH_LONG).show();
			finish();
		} else {
			startActivityForResult(camera, CAMERA_PIC_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap picture = (Bitmap) data.getExtras().get("data");
				FileOutputStream out = new FileOutputStream(MainApp.getSDFolder() + getIntent().getStringExtra("BCFileName"));
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				Log.e("Photowrapper", "Error saving the picture", e);
			}
		}
		// Cleared whether or not a picture was saved.
		MainApp.isWaitingForBC = false;
		setResult(RESULT_OK);
		finish();
	}
}
