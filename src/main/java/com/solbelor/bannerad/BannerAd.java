/*
 * Runs the ad refresh off the caller's thread and builds the request from the device id, locale,
 * SDK level, package, channel and IMSI. The banners in the reply become GameAD objects, which
 * AdListUpdater merges into the list AdStorage keeps for the current orientation.
 */
package com.solbelor.bannerad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.midemex.SLGGame.MainAct;
import com.midemex.platform.DP;
import com.solbelor.bannerad.load.GameAD;
import com.solbelor.rpc.ads.AdsTransport;
import com.solbelor.rpc.ads.model.GameAdBanner;
import com.solbelor.rpc.exception.RpcException;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

import TeltaVel.AdListUpdater;
import TeltaVel.AdResponse;
import TeltaVel.AdStorage;
import TeltaVel.LoggerHolder;

/**
 * Refreshes the cached banner ads that the first page shows: asks the ad server for its list,
 * downloads each poster and stores the list. A failure leaves the cache as it was.
 */
public class BannerAd {

	public static void batchInit(final Activity activity) {
		new Thread() {
			public void run() {
				refresh(activity);
			}
		}.start();
	}

	private static void refresh(Activity activity) {
		// Any orientation other than landscape counts as portrait. This flag decides which stored
		// list and which poster files are read and written.
		boolean portrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		try {
			if (MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")) {
				// The flag is only set here and never cleared, so it has to be set before the
				// request it steers.
				AdsTransport.INSTANCE.isAmazon(true);
			}
			AdResponse response = AdsTransport.INSTANCE.getGameBannerAds(DP.platformDeviceId,
					Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), Build.VERSION.SDK_INT,
					activity.getPackageName(), MainAct.PARTNER_NAME, getImsi(activity));

			AdStorage storage = new AdStorage(activity, portrait);
			AdListUpdater updater = new AdListUpdater(activity, portrait);
			ArrayList<GameAD> ads = storage.getAds();
			for (GameAdBanner banner : response.banners) {
				GameAD ad = new GameAD();
				ad.packageName = banner.packageName;
				ad.marketLink = banner.marketLink;
				ad.httpLink = banner.httpLink;
				ad.imageLink = banner.imageLink;
				updater.cacheAd(ad, ads);
			}
			// Saving comes last, so an exception from the request or from caching leaves the
			// stored list untouched rather than half updated.
			storage.saveGameADToJson(ads);
		} catch (RpcException | JSONException e) {
			LoggerHolder.logger.log(BannerAd.class, "banner ads not refreshed:", e);
		}
	}

	private static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			// A missing permission and a missing SIM both give an empty string, not null or an
			// exception.
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}
}
