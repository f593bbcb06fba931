package com.solbelor.felad;

import android.app.Activity;
import android.view.View;

/**
 * Holds the activity and the view that wraps the ads (DP.initFelAd).
 */
public class FelAd {
	private final Activity _activity;
	private final View _wrapper;

	public FelAd(Activity activity, int wrapperId) {
		_activity = activity;
		// This is null when the id is not in the activity's current layout.
		_wrapper = activity.findViewById(wrapperId);
	}
}
