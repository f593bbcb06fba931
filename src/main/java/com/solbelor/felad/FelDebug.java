/*
 * Wraps Android logging under the tag FelAd, emitting messages only while DEBUG is true.
 */
package com.solbelor.felad;

import android.util.Log;

public class FelDebug {
	public static boolean DEBUG = false;

	public static void i(String info) {
		if (DEBUG)
			Log.i("FelAd", info);
	}

	public static void e(String info) {
		if (DEBUG)
			Log.e("FelAd", info);
	}
}
