package bluestone.nexus.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class ImageManager {

	private byte[] defaultImage = null;

	public ImageManager() {

	}

	public void DownloadFromUrl(String imageURL, String fileName, Context ctx) {

		try {

			// ============
			// Make default image in memory
			// ============
			if (defaultImage == null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.ic_nodoc);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

				defaultImage = stream.toByteArray();
				Log.d("ImageManager", "Default Image created in memory");
			}

			// ================
			// Download Image
			// ================
			if (MainApp.NetworkConnected()) {

				URL url = new URL(imageURL);
				long startTime = System.currentTimeMillis();
				Log.d("ImageManager", "download url:" + url + " to file:"
						+ fileName);

				/* Open a connection to that URL. */
				URLConnection ucon = url.openConnection();
				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/* Read bytes to the Buffer until there is nothing more to read(-1). */
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();

				FileOutputStream fos = ctx.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				fos.write(baf.toByteArray());
				fos.close();
				Log.d("ImageManager",
						"download ready in"
								+ ((System.currentTimeMillis() - startTime) / 1000)
								+ " sec");
				return;
			}
		} catch (IOException e) {
			Log.e("ImageManager", " IO Error: " + e);
		} catch (Exception ex) {
			Log.e("ImageManager", "Error: " + ex);
		}

		try {

			Log.d("ImageManager",
					"Could not get document image from server, using default");
			FileOutputStream fos = ctx.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(defaultImage);
			fos.close();

		} catch (FileNotFoundException e) {
			Log.e("ImageManager", " default image file not found " + e);
		} catch (IOException e) {
			Log.e("ImageManager", " Error writing default image file " + e);
		} catch (Exception e) {
			Log.e("ImageManager", " Error creating default image file " + e);
		}
	}

	
}
