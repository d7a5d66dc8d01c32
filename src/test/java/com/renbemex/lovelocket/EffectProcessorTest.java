/*
 * Checks each EffectProcessor method against hand-computed pixels of a two-pixel bitmap. After
 * every call it also checks that the input pixels are unchanged.
 */
package com.renbemex.lovelocket;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each effect's rule on a two-pixel bitmap, which stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectProcessorTest {

	private static final int LEFT = Color.rgb(100, 200, 40);
	private static final int RIGHT = Color.rgb(10, 20, 250);

	private final EffectProcessor effects = new EffectProcessor();
	private final Bitmap input = Bitmap.createBitmap(new int[] { LEFT, RIGHT }, 2, 1, Bitmap.Config.ARGB_8888);

	@Test
	public void tintMixesHalfAndHalf() {
		// YELLOW is (255, 255, 0), so the left pixel becomes ((100+255)/2, (200+255)/2, 40/2) =
		// (177, 227, 20) with integer division.
		assertPixels(effects.tint(input, Color.YELLOW), Color.rgb(177, 227, 20), Color.rgb(132, 137, 125));
	}

	@Test
	public void applyEffectRaisesOneChannelCappedAt255() {
		// Channel 1 is red: 100 + 100*40/100 = 140, and 10 + 4 = 14. Blue, channel 3: 40 +
		// 2680/100 = 66, while 250 + 167 caps at 255.
		assertPixels(effects.applyEffect(input, 1, 40), Color.rgb(140, 200, 40), Color.rgb(14, 20, 250));
		assertPixels(effects.applyEffect(input, 3, 67), Color.rgb(100, 200, 66), Color.rgb(10, 20, 255));
	}

	@Test
	public void stylizeGivesSepia() {
		// For the left pixel's red: 0.393*100 + 0.769*200 + 0.189*40 = 200.66, which truncates to
		// 200.
		assertPixels(effects.stylize(input), Color.rgb(200, 178, 139), Color.rgb(66, 59, 46));
	}

	@Test
	public void transformMirrorsLeftToRight() {
		assertPixels(effects.transform(input), RIGHT, LEFT);
	}

	@Test
	public void shadeDividesEachChannel() {
		assertPixels(effects.shade(input, 2), Color.rgb(50, 100, 20), Color.rgb(5, 10, 125));
	}

	private void assertPixels(Bitmap output, int left, int right) {
		// Comparing as hex strings makes a failure show the alpha and every channel in a readable
		// form.
		assertEquals(Integer.toHexString(left), Integer.toHexString(output.getPixel(0, 0)));
		assertEquals(Integer.toHexString(right), Integer.toHexString(output.getPixel(1, 0)));
		assertEquals(LEFT, input.getPixel(0, 0));
		assertEquals(RIGHT, input.getPixel(1, 0));
	}
}
