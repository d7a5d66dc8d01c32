/*
 * Drives DetailActivity end to end under Robolectric with native graphics. LocketScreen's helpers
 * start the activity, pick one-colour photos through a test media provider, crop them onto the
 * placeholders and run the main looper. The assertions read the activity's package-visible fields,
 * the PhotoSortrView's photo list, toasts and the shadow activity's started intents. Effects
 * finish asynchronously, so any test that applies one polls with awaitEffect until the shown
 * drawable changes.
 */
package com.renbemex.lovelocket;

import static com.renbemex.lovelocket.LocketScreen.awaitEffect;
import static com.renbemex.lovelocket.LocketScreen.choose;
import static com.renbemex.lovelocket.LocketScreen.idle;
import static com.renbemex.lovelocket.LocketScreen.pick;
import static com.renbemex.lovelocket.LocketScreen.placeBoth;
import static com.renbemex.lovelocket.LocketScreen.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.util.Lockets;
import com.renbemex.lovelocket.playstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The locket screen: opening it, placing, arranging and undoing photos, effects and Back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

	@Test
	public void opensTheLocketOfItsPositionWithThatBandsMargins() {
		// The position arrives in the "pos" int extra, so 8 should select locket_8.
		DetailActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
				.putExtra("pos", 8)).get();

		assertShowsLocket(activity, 8);
		// For position 8, the test expects the placeholders to take the _2 margin dimensions.
		assertMargins(activity.addImage1, R.dimen.detail_img1_margin_left_2, R.dimen.detail_img1_margin_top_2);
		assertMargins(activity.addImage2, R.dimen.detail_img2_margin_left_2, R.dimen.detail_img2_margin_top_2);
	}

	@Test
	public void opensLocketZeroWithoutExtras() {
		// start() passes a null intent, so there is no "pos" extra, and the test expects the frame
		// for position 0.
		assertShowsLocket(start(), 0);
	}

	@Test
	public void placesCroppedPhotosOnThePlaceholdersAndUndoesTheLast() throws Exception {
		DetailActivity activity = start();
		PhotoSortrView photos = activity.findViewById(R.id.photosortr);
		// placeBoth picks a red photo for slot 1 and crops it, then does the same with a blue
		// photo for slot 2.
		placeBoth(activity);

		assertEquals(View.GONE, activity.addImage1.getVisibility());
		assertEquals(View.GONE, activity.addImage2.getVisibility());
		// ll_crop is the crop screen, and it should be hidden once a crop is placed.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertEquals(2, photos.photos.size());
		// Each placed photo's top-left is expected to equal its placeholder's left and top, in the
		// order the photos were added.
		assertAt(photos.photos.get(0), activity.addImage1);
		assertAt(photos.photos.get(1), activity.addImage2);

		// Undo removes the last photo in the list, the blue one from slot 2. Only that slot's
		// placeholder comes back; slot 1 stays covered.
		activity.findViewById(R.id.img_remove_selection).performClick();
		assertEquals(1, photos.photos.size());
		assertEquals(View.VISIBLE, activity.addImage2.getVisibility());
		assertEquals(View.GONE, activity.addImage1.getVisibility());
	}

	@Test
	public void undoAfterFillingTheSecondSlotFirstShowsTheFirstPlaceholder() throws Exception {
		DetailActivity activity = start();
		// Slot 2 is filled before slot 1 here, so the last photo placed belongs to slot 1. Undo
		// must reveal the placeholder of the photo it removes, not always placeholder 2.
		pick(activity, R.id.img_add2, Color.BLUE);
		activity.findViewById(R.id.Button_crop).performClick();
		pick(activity, R.id.img_add1, Color.RED);
		activity.findViewById(R.id.Button_crop).performClick();

		activity.findViewById(R.id.img_remove_selection).performClick();
		assertEquals(View.VISIBLE, activity.addImage1.getVisibility());
		assertEquals(View.GONE, activity.addImage2.getVisibility());
	}

	@Test
	public void aSquarePhotoStaysPlacedWhenTheNextIsPicked() throws Exception {
		DetailActivity activity = start();
		// A height of 200 makes the picked photo a 200 by 200 square instead of the default 200 by
		// 150.
		pick(activity, R.id.img_add1, Color.RED, 200);
		activity.findViewById(R.id.Button_crop).performClick();
		pick(activity, R.id.img_add2, Color.BLUE);
		activity.findViewById(R.id.Button_crop).performClick();
		// Runs any pending main-looper work first, so that it cannot recycle the bitmap after the
		// assertion.
		idle();

		Bitmap placed = ((BitmapDrawable) ((PhotoSortrView) activity.findViewById(R.id.photosortr)).photos.get(0).drawable).getBitmap();
		assertFalse(placed.isRecycled());
	}

	@Test
	public void aPhotoTheMediaStoreHasNoPathForOnlyToasts() throws Exception {
		DetailActivity activity = start();
		// A share first takes a capture, which the pick then lets go.
		activity.findViewById(R.id.img_share).performClick();
		// Takes the share chooser off the started-intent queue. Without this, choose's
		// getNextStartedActivity would receive the chooser instead of the picker intent.
		shadowOf(activity).getNextStartedActivity();
		// With pickedPath null, the provider answers a cursor that has only an _ID column, so
		// there is no DATA path to read.
		LocketScreen.pickedPath = null;
		choose(activity, R.id.img_add1);

		assertEquals("Select image from gallery or camera", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		// After the failed pick, a second share must still write a decodable temp.jpg.
		activity.findViewById(R.id.img_share).performClick();
		assertNotNull(BitmapFactory.decodeFile(new File(FileHelper.getOutputDir(activity), "temp.jpg").getPath()));
	}

	@Test
	public void cancelPlacesNothing() throws Exception {
		DetailActivity activity = start();
		pick(activity, R.id.img_add1, Color.RED);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_crop).getVisibility());

		// Cancel should only close the crop screen: the content shows again, the placeholder stays
		// visible and no photo is added.
		activity.findViewById(R.id.Button_cancel).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
		assertEquals(View.VISIBLE, activity.addImage1.getVisibility());
		assertTrue(((PhotoSortrView) activity.findViewById(R.id.photosortr)).photos.isEmpty());
	}

	@Test
	public void backClosesTheCropScreenThenTheEffectsThenLeaves() throws Exception {
		DetailActivity activity = start();
		pick(activity, R.id.img_add1, Color.RED);
		// With the crop screen open, the first Back only closes it and brings back the bottom bar.
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_crop).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());

		activity.findViewById(R.id.img_effect).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.include_effects).getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.include_effects).getVisibility());
		assertFalse(activity.isFinishing());

		// With nothing left open, Back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDragMovesThePhotoUnderTheFinger() throws Exception {
		DetailActivity activity = start();
		pick(activity, R.id.img_add1, Color.RED);
		activity.findViewById(R.id.Button_crop).performClick();
		PhotoSortrView.Photo photo = ((PhotoSortrView) activity.findViewById(R.id.photosortr)).photos.get(0);
		float x = photo.x, y = photo.y;

		View content = activity.findViewById(R.id.rl_content);
		// The events go to rl_content and reach the photo view through its dispatch. Down at (x+5,
		// y+5) hits the photo, and the move to (x+35, y+25) adds the delta (30, 20) to its
		// position.
		touch(content, MotionEvent.ACTION_DOWN, x + 5, y + 5);
		touch(content, MotionEvent.ACTION_MOVE, x + 35, y + 25);
		touch(content, MotionEvent.ACTION_UP, x + 35, y + 25);

		assertEquals(x + 30, photo.x, 0.01);
		assertEquals(y + 20, photo.y, 0.01);
	}

	@Test
	public void anEffectShowsItsResultOfTheCaptureAndThenUndoIsRefused() throws Exception {
		DetailActivity activity = start();
		placeBoth(activity);
		// This is the frame drawable from before the effect; awaitEffect waits until userImage
		// holds a different one.
		Drawable frame = activity.userImage.getDrawable();

		activity.findViewById(R.id.img_effect_6).performClick();
		// screenBitmap is expected to be set by the click itself, before the looper is idled.
		assertNotNull("captured on the UI thread", activity.screenBitmap);
		awaitEffect(activity, frame);

		Bitmap capture = activity.screenBitmap;
		Bitmap shown = ((BitmapDrawable) activity.userImage.getDrawable()).getBitmap();
		int width = capture.getWidth();
		assertEquals(width, shown.getWidth());
		boolean symmetric = true;
		// Samples every 7th row and every 3rd column. Each sampled pixel x of the result must
		// equal pixel width-1-x of the capture, which is a left-to-right mirror.
		for (int y = 0; y < capture.getHeight(); y += 7) {
			for (int x = 0; x < width; x += 3) {
				assertEquals(capture.getPixel(width - 1 - x, y), shown.getPixel(x, y));
				symmetric &= capture.getPixel(x, y) == shown.getPixel(x, y);
			}
		}
		// If the capture were symmetric, the mirror check would pass trivially; the red and blue
		// photos must make at least one sampled pixel differ.
		assertFalse(symmetric);

		activity.findViewById(R.id.img_remove_selection).performClick();
		// Once an effect is applied, undo is refused with a toast and both photos stay in place.
		assertEquals("You can not undo once you select effects", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((PhotoSortrView) activity.findViewById(R.id.photosortr)).photos.size());
	}

	@Test
	public void theUnchangedEffectShowsTheLocketAsCaptured() throws Exception {
		DetailActivity activity = start();
		placeBoth(activity);
		activity.findViewById(R.id.img_effect_5).performClick();
		awaitEffect(activity, activity.userImage.getDrawable());

		assertNotNull(activity.effectBitmap);
		// The unchanged effect is expected to show the very capture object, not a copy of it.
		assertSame(activity.screenBitmap, ((BitmapDrawable) activity.userImage.getDrawable()).getBitmap());
	}

	@Test
	public void anEffectWithoutBothPhotosOnlyToasts() throws Exception {
		DetailActivity activity = start();
		pick(activity, R.id.img_add1, Color.RED);
		activity.findViewById(R.id.Button_crop).performClick();
		Drawable frame = activity.userImage.getDrawable();

		// With only one photo placed, the effect should only toast; the frame drawable stays the
		// same object.
		activity.findViewById(R.id.img_effect_6).performClick();
		idle();

		assertEquals("Select image from gallery or camera", ShadowToast.getTextOfLatestToast());
		assertSame(frame, activity.userImage.getDrawable());
	}

	private static void assertShowsLocket(DetailActivity activity, int position) {
		Bitmap locket = BitmapFactory.decodeResource(activity.getResources(), Lockets.images[position]);
		// sameAs needs equal size, config and pixels, so the shown frame must be the resource
		// decoded without scaling.
		assertTrue(((BitmapDrawable) activity.userImage.getDrawable()).getBitmap().sameAs(locket));
	}

	private static void assertMargins(View view, int left, int top) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// getDimension returns pixels as a float; the cast truncates it the same way the int
		// margins in the layout params hold it.
		assertEquals((int) view.getResources().getDimension(left), params.leftMargin);
		assertEquals((int) view.getResources().getDimension(top), params.topMargin);
	}

	private static void assertAt(PhotoSortrView.Photo photo, View placeholder) {
		assertEquals(placeholder.getLeft(), photo.x, 0.01);
		assertEquals(placeholder.getTop(), photo.y, 0.01);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Each event carries a single pointer, so it can drive a drag but never a pinch. Recycling
		// after dispatch returns the event to the pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
