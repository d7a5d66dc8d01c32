/*
 * Stand-in for the banner view of the Google Mobile Ads SDK, which the app's banner uses. It
 * serves no ad: a loaded request only shows a plain band where the banner goes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request is ignored and no ad is fetched, unlike the SDK, which loads one.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
	}
}
