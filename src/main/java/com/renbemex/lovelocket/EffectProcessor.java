package com.renbemex.lovelocket;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The effects on the finished locket. Each returns a new bitmap of the input's size and leaves
 * the input as it is.
 */
public class EffectProcessor {

	/**
	 * Mixes each pixel half and half with the colour, keeping its alpha.
	 */
	public Bitmap tint(Bitmap src, int color) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = Color.argb(Color.alpha(c), (Color.red(c) + Color.red(color)) / 2,
					(Color.green(c) + Color.green(color)) / 2, (Color.blue(c) + Color.blue(color)) / 2);
		}
		return toBitmap(src, px);
	}

	/**
	 * Raises one channel (1 red, 2 green, 3 blue) by percent percent, capped at 255.
	 */
	public Bitmap applyEffect(Bitmap src, int channel, int percent) {
		// Channel 1 gives shift 16 (red), 2 gives 8 (green), 3 gives 0 (blue).
		int shift = 24 - 8 * channel;
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int value = (px[i] >> shift) & 0xff;
			// Integer maths, truncating: 100 at 40 percent gives 140; 250 at 67 percent gives 417,
			// capped to 255.
			value = Math.min(255, value + value * percent / 100);
			// Clears the channel's old bits before writing the new value, leaving the other
			// channels and alpha as they were.
			px[i] = (px[i] & ~(0xff << shift)) | (value << shift);
		}
		return toBitmap(src, px);
	}

	/**
	 * Sepia.
	 */
	public Bitmap stylize(Bitmap src) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			// Each row of weights sums above 1, so bright pixels would pass 255 without the caps;
			// the cast truncates, so red of (100, 200, 40) is 200.66, giving 200.
			px[i] = Color.argb(Color.alpha(c), Math.min(255, (int) (0.393 * r + 0.769 * g + 0.189 * b)),
					Math.min(255, (int) (0.349 * r + 0.686 * g + 0.168 * b)),
					Math.min(255, (int) (0.272 * r + 0.534 * g + 0.131 * b)));
		}
		return toBitmap(src, px);
	}

	/**
	 * Mirrors the picture left to right.
	 */
	public Bitmap transform(Bitmap src) {
		int width = src.getWidth();
		int[] px = pixels(src);
		// Rows are contiguous runs of width pixels because pixels() reads with stride width; an
		// odd width leaves the middle pixel where it is.
		for (int row = 0; row < px.length; row += width) {
			for (int left = row, right = row + width - 1; left < right; left++, right--) {
				int c = px[left];
				px[left] = px[right];
				px[right] = c;
			}
		}
		return toBitmap(src, px);
	}

	/**
	 * Darkens, dividing each colour channel by level.
	 */
	public Bitmap shade(Bitmap src, int level) {
		int[] px = pixels(src);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// level must be at least 1, since 0 throws ArithmeticException; integer division gives
			// 40 / 2 = 20 and 255 / 2 = 127.
			px[i] = Color.argb(Color.alpha(c), Color.red(c) / level, Color.green(c) / level, Color.blue(c) / level);
		}
		return toBitmap(src, px);
	}

	private static int[] pixels(Bitmap src) {
		int[] px = new int[src.getWidth() * src.getHeight()];
		src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return px;
	}

	private static Bitmap toBitmap(Bitmap src, int[] px) {
		// Always ARGB_8888, whatever the input's config.
		return Bitmap.createBitmap(px, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
	}
}
