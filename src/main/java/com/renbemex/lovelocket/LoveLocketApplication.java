package com.renbemex.lovelocket;

import android.app.Application;
import android.widget.LinearLayout;

import com.app.util.AppPrefs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The app: counts its starts and requests the screens' banners.
 */
public class LoveLocketApplication extends Application {

	private static LoveLocketApplication instance;

	public static LoveLocketApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance() is not null for anything this start leads to; before
		// onCreate it returns null.
		instance = this;
		// Once per process start: after the first start the count is 1.
		AppPrefs.getInstance(this).increaseCount();
	}

	/**
	 * Requests a banner for adView, which sits in adContainer.
	 */
	public void loadAd(AdView adView, LinearLayout adContainer) {
		adView.loadAd(new AdRequest.Builder().build());
	}
}
