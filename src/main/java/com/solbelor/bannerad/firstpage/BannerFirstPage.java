/*
 * A base class for the launcher: subclasses supply the orientation and the way to start the game
 * through two empty hooks that onCreate calls. If a poster is cached for that orientation, it is
 * shown for two seconds first. If none is cached, the game starts at once and no view is set.
 */
package com.solbelor.bannerad.firstpage;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solbelor.bannerad.load.GameAD;

import TeltaVel.AdStorage;

/**
 * The launcher's base: shows the first cached ad poster for a moment, then starts the game. It
 * stays open; the game closes it once it has started (FirstPage.finishFistPage).
 */
public class BannerFirstPage extends Activity {
	private static final int POSTER_MILLIS = 2000;

	protected boolean _isPortrait = false;

	public void setScreenProtrait() {
	}

	public void startToGameActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hook has to run before the orientation and the AdStorage below read _isPortrait,
		// because the cache is kept per orientation.
		setScreenProtrait();
		setRequestedOrientation(_isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		AdStorage storage = new AdStorage(this, _isPortrait);
		Drawable poster = null;
		for (GameAD ad : storage.getAds()) {
			// Takes the first ad, in stored order, whose poster loads. Ads without a loadable
			// poster are skipped.
			poster = storage.getDrawable(ad.packageName);
			if (poster != null) {
				break;
			}
		}
		if (poster == null) {
			startToGameActivity();
			return;
		}
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageDrawable(poster);
		setContentView(view);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startToGameActivity();
			}
		}, POSTER_MILLIS);
	}
}
