package com.renbemex.lovelocket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renbemex.lovelocket.playstore.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts DetailActivity as the app does, and picks photos through the host's media store, for
 * which a provider stands in.
 */
class LocketScreen {

	/**
	 * Shared with the provider; set by pick(), or null for a photo with no path.
	 */
	static String pickedPath;

	/** The host's media store: a query answers the picked file's path. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no path, the only column is _ID, so a lookup of DATA finds no column.
			MatrixCursor cursor = new MatrixCursor(
					new String[] { pickedPath == null ? MediaStore.Images.Media._ID : MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { pickedPath });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static ActivityController<DetailActivity> start(Intent intent) {
		Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		idle();
		return controller;
	}

	static DetailActivity start() {
		return start(null).get();
	}

	/** Picks a photo of one colour for the placeholder and opens it in the crop screen. */
	static void pick(DetailActivity activity, int placeholder, int color) throws IOException {
		pick(activity, placeholder, color, 150);
	}

	/** Picks a photo 200 wide and height high. */
	static void pick(DetailActivity activity, int placeholder, int color, int height) throws IOException {
		// One colour fills the whole photo, so any part of it is that colour once placed.
		Bitmap photo = Bitmap.createBitmap(200, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// The same file for every pick, overwritten each time.
		File file = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pickedPath = file.getPath();
		choose(activity, placeholder);
	}

	/** Taps the placeholder and picks the photo at pickedPath; null: one the media store has no path for. */
	static void choose(DetailActivity activity, int placeholder) {
		activity.findViewById(placeholder).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// Takes the picker the click started and answers it with RESULT_OK and a fixed URI, since
		// the provider ignores the URI.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		idle();
	}

	static void placeBoth(DetailActivity activity) throws IOException {
		pick(activity, R.id.img_add1, Color.RED);
		activity.findViewById(R.id.Button_crop).performClick();
		pick(activity, R.id.img_add2, Color.BLUE);
		activity.findViewById(R.id.Button_crop).performClick();
		idle();
	}

	/** Waits until an effect's result replaces the locket that was shown. */
	static void awaitEffect(DetailActivity activity, Drawable shown) throws InterruptedException {
		// Gives up after 500 tries of about 10 ms each without failing, so the caller's assertions
		// catch a result that never came.
		for (int i = 0; i < 500 && activity.userImage.getDrawable() == shown; i++) {
			Thread.sleep(10);
			idle();
		}
	}

	static void idle() {
		// Runs the tasks due now on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
