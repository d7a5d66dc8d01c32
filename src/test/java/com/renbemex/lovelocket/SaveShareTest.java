/*
 * Checks the save, share and wallpaper actions of DetailActivity, and the cleanup when the screen
 * is left. Results are read from the output folder and from Robolectric's shadows for the media
 * scanner, toasts, dialogs, started intents and WallpaperManager. Whether save shows the prompt
 * depends on AppPrefs' start count. The Application's onCreate raises that count once for each
 * test, so a test starts at one, and one more increaseCount makes it a second start.
 */
package com.renbemex.lovelocket;

import static com.renbemex.lovelocket.LocketScreen.awaitEffect;
import static com.renbemex.lovelocket.LocketScreen.idle;
import static com.renbemex.lovelocket.LocketScreen.placeBoth;
import static com.renbemex.lovelocket.LocketScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.app.util.AppPrefs;
import com.renbemex.lovelocket.playstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Save, share, wallpaper and the referrer prompt, and leaving the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

	@Test
	public void saveWritesAJpegToTheGalleryWithoutThePromptOnTheFirstStart() throws Exception {
		DetailActivity activity = start();
		placeBoth(activity);
		activity.findViewById(R.id.img_save).performClick();

		// sharePath holds the path of the file that was just saved.
		File saved = new File(activity.sharePath);
		assertEquals(FileHelper.getOutputDir(activity), saved.getParentFile());
		assertTrue(saved.getName().matches("Screenshot-\\d+\\.jpg"));
		assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
		// getSavedPaths records the paths handed to MediaScannerConnection.scanFile, which is what
		// FileHelper.addToGallery calls.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		assertEquals("Save Image successfully at " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void saveShowsThePromptFromTheSecondStart() throws Exception {
		DetailActivity activity = start();
		AppPrefs.getInstance(activity).increaseCount();
		placeBoth(activity);
		activity.findViewById(R.id.img_save).performClick();

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
	}

	@Test
	public void saveWithoutBothPhotosToastsAndWritesNothing() {
		DetailActivity activity = start();
		activity.findViewById(R.id.img_save).performClick();

		assertEquals("Select image from gallery or camera", ShadowToast.getTextOfLatestToast());
		// The output folder is expected to be empty, so not even a temp file was written.
		assertEquals(0, FileHelper.getOutputDir(activity).list().length);
	}

	@Test
	public void shareSendsTheTempFileThatLeavingDeletes() throws Exception {
		ActivityController<DetailActivity> controller = start(null);
		DetailActivity activity = controller.get();
		placeBoth(activity);
		activity.findViewById(R.id.img_share).performClick();

		// Share writes to the fixed name temp.jpg, so each later share overwrites the same file.
		File temp = new File(FileHelper.getOutputDir(activity), "temp.jpg");
		assertNotNull(BitmapFactory.decodeFile(temp.getPath()));
		assertSends(activity, temp);

		// Drives the lifecycle through to destroy. Leaving the screen is expected to delete the
		// temp file.
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}

	@Test
	public void shareAfterAnEffectSendsTheLocketWithTheEffect() throws Exception {
		DetailActivity activity = start();
		placeBoth(activity);
		activity.findViewById(R.id.img_share).performClick();
		File temp = new File(FileHelper.getOutputDir(activity), "temp.jpg");
		byte[] before = Files.readAllBytes(temp.toPath());
		// Drains the first chooser, so assertSends reads the chooser from the second share.
		shadowOf(activity).getNextStartedActivity();

		activity.findViewById(R.id.img_effect_6).performClick();
		awaitEffect(activity, activity.userImage.getDrawable());
		activity.findViewById(R.id.img_share).performClick();

		// The file's bytes must change, which shows the second share captured the locket again
		// with the effect applied.
		assertFalse(Arrays.equals(before, Files.readAllBytes(temp.toPath())));
		assertSends(activity, temp);
	}

	@Test
	public void wallpaperYesSetsTheLocket() throws Exception {
		DetailActivity activity = start();
		placeBoth(activity);
		activity.findViewById(R.id.img_wallpaper).performClick();
		// The positive button confirms the wallpaper; idle runs whatever work it posts before the
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("Set wallpaper successfully!", ShadowToast.getTextOfLatestToast());
	}

	private static void assertSends(DetailActivity activity, File file) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser must wrap an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is the
		// file's file: URI.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
