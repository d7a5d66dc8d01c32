package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the count of the app's starts.
 */
public class AppPrefs {

	/**
	 * Stored key of the start count; renaming it starts every existing install again from 0.
	 */
	private static final String KEY_COUNT = "count";

	private static AppPrefs instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AppPrefs(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * One instance for the running application; a new application gets a new one.
	 */
	public static synchronized AppPrefs getInstance(Context context) {
		Context application = context.getApplicationContext();
		// Only the application context is kept, so no activity is held; a new Application object
		// gets a fresh instance instead of the one made for the old.
		if (instance == null || instance.context != application) {
			instance = new AppPrefs(application);
		}
		return instance;
	}

	public int getCount() {
		return prefs.getInt(KEY_COUNT, 0);
	}

	public void increaseCount() {
		prefs.edit().putInt(KEY_COUNT, getCount() + 1).apply();
	}
}
