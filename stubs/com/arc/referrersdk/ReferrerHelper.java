/*
 * Stand-in for the referral SDK, which no registry serves: show() asks the user in a plain dialog
 * to recommend the app, with a button that closes it.
 */
package com.arc.referrersdk;

import android.app.AlertDialog;
import android.content.Context;

public class ReferrerHelper {

	private final Context context;

	public ReferrerHelper(Context context) {
		this.context = context;
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setMessage("Enjoying the app? Recommend it to your friends.")
				.setPositiveButton("Close", null)
				.show();
	}
}
