package com.renbemex.lovelocket;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.renbemex.lovelocket.playstore.R;

import java.io.File;

/**
 * Where the finished lockets are written, and how the gallery learns of them.
 */
public class FileHelper {

	/**
	 * The app's folder under the shared Pictures folder, created when missing.
	 */
	public static File getOutputDir(Context context) {
		// Named by the app_name string, so a renamed app writes to a new folder.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getString(R.string.app_name));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Asks the media scanner to index the file, so that the gallery shows it.
	 */
	public static void addToGallery(Context context, String path) {
		// Null MIME types let the scanner go by the file extension; with no callback the call
		// returns before the scan ends.
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
