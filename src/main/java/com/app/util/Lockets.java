/*
 * Lists the locket frame drawables in position order, so a caller gets the frame for a position by
 * indexing the array with that position. The tests decode Lockets.images[position] and compare it
 * with the frame the locket screen shows.
 */
package com.app.util;

import com.renbemex.lovelocket.playstore.R;

/**
 * The locket frames, one drawable for each position 0 to 31.
 */
public class Lockets {

	/**
	 * Entry i must stay locket_i, because the index is the position. There are 32 entries, so any
	 * position outside 0 to 31 throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] images = {
			R.drawable.locket_0, R.drawable.locket_1, R.drawable.locket_2, R.drawable.locket_3,
			R.drawable.locket_4, R.drawable.locket_5, R.drawable.locket_6, R.drawable.locket_7,
			R.drawable.locket_8, R.drawable.locket_9, R.drawable.locket_10, R.drawable.locket_11,
			R.drawable.locket_12, R.drawable.locket_13, R.drawable.locket_14, R.drawable.locket_15,
			R.drawable.locket_16, R.drawable.locket_17, R.drawable.locket_18, R.drawable.locket_19,
			R.drawable.locket_20, R.drawable.locket_21, R.drawable.locket_22, R.drawable.locket_23,
			R.drawable.locket_24, R.drawable.locket_25, R.drawable.locket_26, R.drawable.locket_27,
			R.drawable.locket_28, R.drawable.locket_29, R.drawable.locket_30, R.drawable.locket_31
	};
}
