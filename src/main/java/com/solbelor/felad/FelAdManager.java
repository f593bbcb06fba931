/*
 * Fetches a line-based configuration for the app's package from an ad server and keeps the parsed
 * values in static fields, which decide which ad network serves a full-screen ad and which update
 * link applies. Callers first run an init overload to store the activity, publisher id and server
 * address, then loadConfig, which downloads and parses on a background thread and reports back
 * through a Handler. On success the registered FelAd views are set up and the InitAction callback
 * runs. initFullScreenAds must run before showChartBoost or the start and stop tracking calls,
 * because those use the Chartboost instance it stores. All state is static, so there is one shared
 * configuration per process.
 */
package com.solbelor.felad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @brief The mainly entry point for the FelAd SDK
 * 
 */
public class FelAdManager {
	/**
	 * Sent as the Content-Encoding header value of the config request in fetchUrl;
	 * JSON_CONTENT_TYPE below is sent as its Content-Type.
	 */
	public static final String CHARSET_UTF8 = "UTF-8";

	public static final String JSON_CONTENT_TYPE = "text/json";

	// Admob Publisher id
	public static String admobId = "";

	/**
	 * Publisher id passed to init, while admobId comes from the third config line.
	 */
	public static String defaultAdmobId = "";

	/**
	 * First field of the third config line, e.g. 0.3 from "0.3:id".
	 */
	public static float admobWeight = 0.0f;

	private static String tapjoyAppId;

	/**
	 * Fifth config line kept verbatim; null if the downloaded text has fewer lines.
	 */
	public static String cutOffString;

	private static boolean tapjoyReady = false;

	private static String tapjoySecret;

	/**
	 * Set by disable(); loadConfig then returns without a request, so the handler never fires and
	 * InitAction.afterInit is never called.
	 */
	protected static boolean isDisabledInBuild = false;

	/**
	 * This and the two flags below come from the first config line; the integer 1 means true and
	 * any other integer false.
	 */
	private static boolean isEnableLocale = true;

	protected static boolean isEnableAd = true;

	public static boolean isEnableOfferWallLocale = true;

	/**
	 * True until a config download succeeds and set back to true when one fails; written from the
	 * background thread started by loadConfig.
	 */
	public static boolean isShowDefaultAd = true;

	/**
	 * Both offer wall weights come from the fourth config line.
	 */
	public static float offerWallTapjoyWeight = 0.0f;

	public static float offerWallSponspayWeight = 1.0f;

	/**
	 * The sixth config line sets this and the Chartboost and AppLovin weights; showFullScreenAd
	 * reads only the latter two.
	 */
	public static float selfAdsWeight = 1.0f;

	/**
	 * Set only by initFullScreenAds; showChartBoost, trackStart and trackEnd use it.
	 */
	public static Chartboost cb;

	public static float chartboostWeight = 0.0f;

	public static float applovinWeight = 0.0f;

	/**
	 * Instances registered through add; each gets initConfigredAdviews after a successful config
	 * load.
	 */
	private static ArrayList<FelAd> adList = new ArrayList<FelAd>();

	private static String configUrl = "";

	/**
	 * Flag from the first field of the seventh config line.
	 */
	private static boolean isForceToUpgrade = false;

	/**
	 * Chosen among the three carrier links by the subscriber id prefix in parseLinks.
	 */
	private static String chinaUpdateLink = "";

	private static String cmccLink = "";

	private static String telcomLink = "";

	private static String unicomLink = "";

	/**
	 * Every init overload sets this to true, so a successful load initializes the registered ads.
	 */
	private static boolean needsAfterInit = false;

	private static InitAction initAction;

	/**
	 * Created when the class is initialized, so it binds to that thread's looper; the loadConfig
	 * worker posts 0 for success and 1 for failure so callbacks and ad view setup run there
	 * instead of on the network thread.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				FelDebug.i("Load Success!");
				if (needsAfterInit) {
					FelDebug.e("afterInit!");
					initConfiguredAds();
					if (initAction != null) {
						initAction.afterInit();
					}
				}
				break;
			// On failure only afterInit runs; the registered ads are not initialized.
			case 1:
				if (initAction != null) {
					FelDebug.i("Load Failed!");
					initAction.afterInit();
				}
				break;
			default:
				break;
			}
		}
	};

	public static void disable() {
		isDisabledInBuild = true;
	}

	public static void add(FelAd felAd) {
		adList.add(felAd);
	}

	/**
	 * Stores everything loadConfig and the show methods later read and does no network work
	 * itself. The config URL is one of two server addresses picked by isAmazon, with the package
	 * name as the pname query parameter.
	 */
	private static void configure(Activity activity, String publisherId,
			String packageName, boolean needsAfterInit, InitAction initAction,
			boolean isAmazon) {
		FelAdManager.initAction = initAction;
		FelAdManager.needsAfterInit = needsAfterInit;
		defaultAdmobId = publisherId;
		FelAdManager.activity = activity;
		// Amazon builds read their config from a separate server
		if (isAmazon) {
			configUrl = "https://amazonads.adserver.example:8080/ads-server/felad?pname="
					+ packageName;
		} else {
			configUrl = "https://ads.adserver.example:8080/ads-server/felad?pname="
					+ packageName;
		}
	}
	
	public static void initFullScreenAds(Activity activity, String chartboostAppId, String chartboostAppSignature) {
		AppLovinSdk.initializeSdk(activity);
		initChartboost(activity, chartboostAppId, chartboostAppSignature);
	}

	/**
	 * Stores no callback, so a successful load runs initConfiguredAds and nothing else.
	 */
	public static void init(Activity activity, String publisherId,
			String packageName, boolean enableAd, boolean isAmazon) {
		configure(activity, publisherId, packageName, true, null, isAmazon);
	}

	public static void init(Activity activity, String publisherId,
			String packageName, InitAction initAction, boolean isAmazon) {
		configure(activity, publisherId, packageName, true, initAction, isAmazon);
	}

	public static void init(Activity activity, String publisherId,
			String packageName, boolean isAmazon) {
		init(activity, publisherId, packageName, true, isAmazon);
	}

	private static void initConfiguredAds() {
		for (FelAd ad : adList)
			ad.initConfigredAdviews(activity);
	}

	/**
	 * Needs init first, since it reads configUrl and, through parseLinks, activity. Returns at
	 * once; results arrive later through handler.
	 */
	public static void loadConfig() {
		if (isDisabledInBuild)
			return;

		new Thread() {
			public void run() {
				readConfig(new ConfigListener() {
					@Override
					public void onConfigLoadSuccess() {
						isShowDefaultAd = false;
						if (handler != null)
							handler.sendEmptyMessage(0);
					}

					@Override
					public void onConfigLoadFailed() {
						isShowDefaultAd = true;
						if (handler != null)
							handler.sendEmptyMessage(1);
					}

				});
			}
		}.start();
	}

	/**
	 * Downloads the config file and parses its lines in order.
	 * 
	 * @param listener
	 */
	private static void readConfig(ConfigListener listener) {
		StringReader sr = null;
		BufferedReader br = null;
		try {
			String str = fetchUrl(configUrl);
			sr = new StringReader(str);
			br = new BufferedReader(sr);
			// The response must list values one per line in this order: flags, a reserved line,
			// AdMob, offer wall, cutoff, ad weights, links; readLine gives null for any line past
			// the end.
			String flags = br.readLine();
			String admodRate = br.readLine();
			String admobId = br.readLine();
			String offerWallRate = br.readLine();
			String cutoff = br.readLine();
			String adsWeight = br.readLine();
			String links = br.readLine();

			// Each parser catches its own errors, so a malformed line leaves its fields as they
			// were and the load still counts as a success; only a failed download or a non-200
			// status reaches onConfigLoadFailed.
			parseFlags(flags);
			parseReserved(admodRate);
			parseAdmobConfig(admobId);
			parseOfferWallConfig(offerWallRate);
			setCutOffString(cutoff);
			parseWeights(adsWeight);
			parseLinks(links);

			logDebugInfo();
			if (listener != null) {
				listener.onConfigLoadSuccess();
			}
		} catch (Exception e) {
			FelDebug.e("Load Config Failed!");
			e.printStackTrace();
			FelDebug.e(e.getMessage());
			if (listener != null) {
				listener.onConfigLoadFailed();
			}
		}
	}

	/**
	 * The second config line is read but its body does nothing with it.
	 */
	private static void parseReserved(String admodRate) {
	}

	/**
	 * "1;0;1" sets isEnableAd true, isEnableLocale false and isEnableOfferWallLocale true; with
	 * two fields the third flag keeps its value. A null line or non-number is caught, and flags
	 * parsed before the error keep their new values.
	 */
	private static void parseFlags(String flags) {
		try {
			String[] splits = flags.split(";");
			isEnableAd = Integer.parseInt(splits[0]) == 1 ? true : false;
			isEnableLocale = Integer.parseInt(splits[1]) == 1 ? true : false;
			
			if (splits != null && splits.length > 2) {
				isEnableOfferWallLocale = Integer.parseInt(splits[2]) == 1 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the text before the first ';' is used, split on ':'; "0.3:pub-x;more" gives admobWeight
	 * 0.3 and admobId pub-x. If the weight fails to parse, admobId is left unchanged.
	 */
	private static void parseAdmobConfig(String admobConfig) {
		try {
			String admobStr = admobConfig.split(";")[0];
			String[] admobSplits = admobStr.split(":");
			admobWeight = Float.parseFloat(admobSplits[0]);
			admobId = admobSplits[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "0.4;0.6" gives offerWallTapjoyWeight 0.4 and offerWallSponspayWeight 0.6; if the second
	 * field is missing, the first is already stored.
	 */
	private static void parseOfferWallConfig(String offerwall) {
		try {
			String[] offerwallSplits = offerwall.split(";");
			offerWallTapjoyWeight = Float.parseFloat(offerwallSplits[0]);
			offerWallSponspayWeight = Float.parseFloat(offerwallSplits[1]);
		} catch (Exception e) {
			e.printStackTrace();
			FelDebug.e(e.getMessage());
		}
	}

	private static void setCutOffString(String cutoff) {
		cutOffString = cutoff;
	}

	/**
	 * "0.5;0.2;0.3" gives selfAdsWeight 0.5, chartboostWeight 0.2 and applovinWeight 0.3; a null
	 * line skips parsing.
	 */
	private static void parseWeights(String weights) {
		if (weights == null) {
			return;
		}
		try {
			String[] adSplits = weights.split(";");
			selfAdsWeight = Float.parseFloat(adSplits[0]);
			chartboostWeight = Float.parseFloat(adSplits[1]);
			applovinWeight = Float.parseFloat(adSplits[2]);
		} catch (Exception e) {
			e.printStackTrace();
			FelDebug.e(e.getMessage());
		}
	}

	/**
	 * The line holds a force-upgrade flag followed by up to three links in cmcc, telcom, unicom
	 * order; absent links keep their earlier values.
	 */
	private static void parseLinks(String links) {
		if (links == null) {
			return;
		}
		try {
			String[] linkSplits = links.split(";");
			isForceToUpgrade = Integer.parseInt(linkSplits[0]) == 1 ? true
					: false;

			if (linkSplits.length > 1) {
				cmccLink = linkSplits[1];
			}

			if (linkSplits.length > 2) {
				telcomLink = linkSplits[2];
			}

			if (linkSplits.length > 3) {
				unicomLink = linkSplits[3];
			}

			// Prefix 46001 selects unicomLink, 46003 telcomLink, and a null id, 46000, 46002,
			// 46007 or any other prefix cmccLink. This uses the activity stored by init; if it
			// throws, the flag and links are already set.
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Activity.TELEPHONY_SERVICE);
			String IMSI = tm.getSubscriberId();
			if (IMSI == null) {
				chinaUpdateLink = cmccLink;
			} else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46007")) {
				chinaUpdateLink = cmccLink;
			} else if (IMSI.startsWith("46001")) {
				chinaUpdateLink = unicomLink;
			} else if (IMSI.startsWith("46003")) {
				chinaUpdateLink = telcomLink;
			} else {
				chinaUpdateLink = cmccLink;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showFullScreenAd(Activity activity,
			GameShowListener gameShowListener, boolean testing) {
		// Math.random gives a value in [0,1); with applovinWeight 0.2 and chartboostWeight 0.3,
		// 0.1 picks AppLovin, 0.35 Chartboost and 0.7 the self-ad dialog. The self branch takes
		// all remaining probability, and weights summing to 1 or more leave it none.
		float rand = (float) Math.random();
		FelDebug.e("seed:" + rand);
		if (rand < applovinWeight) {
			// With testing true the network branches show nothing, while the self-ad branch still
			// calls the listener.
			if (!testing)
				showAppLovin();
		} else if (rand >= applovinWeight
				&& rand < applovinWeight + chartboostWeight) {
			if (!testing)
				showChartBoost();
		} else {
			FelDebug.e("show selfAds");
			if (gameShowListener != null) {
				gameShowListener.showGameShowDialog();
			}
		}
	}

	/**
	 * Shows on the activity stored by init, not the one passed to showFullScreenAd.
	 */
	public static void showAppLovin() {
		FelDebug.e("show applovin");
		AppLovinInterstitialAd.show(activity);
	}

	/**
	 * Registers chartboostDelegate with the shared Chartboost instance and keeps that instance in
	 * cb.
	 */
	private static void initChartboost(Activity activity,
			String chartBoostAppId, String chartboostAppSignature) {
		cb = Chartboost.sharedChartboost();
		cb.onCreate(activity, chartBoostAppId, chartboostAppSignature,
				chartboostDelegate);
	}

	/**
	 * Allows every interstitial and more-apps request and display, including in the first session,
	 * returns false from the age-gate hook, and only logs the outcome callbacks.
	 */
	private static ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i("Chartboost", "SHOULD REQUEST INSTERSTITIAL '" + location
					+ "'?");
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i("Chartboost", "SHOULD DISPLAY INTERSTITIAL '" + location
					+ "'?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' CACHED");
		}

		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			Log.i("Chartboost", "INTERSTITIAL '" + location
					+ "' REQUEST FAILED - " + error.name());
		}

		@Override
		public void didDismissInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' DISMISSED");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.i("Chartboost", "INSTERSTITIAL '" + location + "' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i("Chartboost", "DID CLICK INTERSTITIAL '" + location + "'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Log.i("Chartboost", "INTERSTITIAL '" + location + "' SHOWED");
		}

		@Override
		public boolean shouldRequestMoreApps() {
			Log.i("Chartboost", "SHOULD REQUEST MORE APPS?");
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Log.i("Chartboost", "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
			Log.i("Chartboost", "MORE APPS REQUEST FAILED - " + error.name());
		}

		@Override
		public void didCacheMoreApps() {
			Log.i("Chartboost", "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Log.i("Chartboost", "MORE APPS DISMISSED");
		}

		@Override
		public void didCloseMoreApps() {
			Log.i("Chartboost", "MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Log.i("Chartboost", "MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Log.i("Chartboost", "MORE APPS SHOWED");
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i("Chartboost", "FAILED TO RECORD CLICK "
					+ ((uri == null) ? "null" : uri) + ", error: "
					+ error.name());
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		@Override
		public boolean shouldPauseClickForConfirmation(
				Chartboost.CBAgeGateConfirmation howToProceed) {
			return false;
		}
	};

	public static void showChartBoost() {
		FelDebug.e("show chartboost");
		cb.showInterstitial();
	}

	/**
	 * Tapjoy is contacted only when appID is neither null nor empty; otherwise tapjoyReady is
	 * false and nothing is requested.
	 */
	public static void trackInit(Context context, String appID, String secretKey) {
		tapjoyAppId = appID;
		tapjoySecret = secretKey;

		tapjoyReady = true;

		if (tapjoyAppId == null || tapjoyAppId.equals("")) {
			tapjoyReady = false;
		}
		if (tapjoyReady) {
			TapjoyConnect.requestTapjoyConnect(context, tapjoyAppId,
					tapjoySecret);
		}
	}

	/**
	 * If initFullScreenAds has not run, so cb is null, or the context is not an Activity, the
	 * exception is printed and ignored.
	 */
	public static void trackStart(Context context) {
		try {
			cb.onStart((Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stop counterpart of trackStart, with the same exception handling.
	 */
	public static void trackEnd(Context context) {
		try {
			cb.onStop((Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a blocking GET, so it must run off the UI thread as loadConfig arranges. Any status
	 * other than 200 aborts the request and throws an IOException carrying the status line;
	 * otherwise the whole body returns as one string.
	 */
	private static String fetchUrl(String url) throws URISyntaxException,
			IOException, Exception {
		URI uri = new URI(url);
		HttpGet getRequest = new HttpGet(uri);

		getRequest.setHeader(HTTP.CONTENT_TYPE, JSON_CONTENT_TYPE);
		getRequest.setHeader(HTTP.CONTENT_ENCODING, CHARSET_UTF8);

		HttpClient client = new DefaultHttpClient();

		HttpResponse response = client.execute(getRequest);

		int statusCode = response.getStatusLine().getStatusCode();

		if (statusCode != 200) {
			getRequest.abort();
			throw new IOException("Network Error:"
					+ response.getStatusLine()
					+ ",Error Code:"
					+ response.getStatusLine().getStatusCode());
		}

		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Set by init; read by parseLinks, initConfiguredAds and showAppLovin.
	 */
	public static Activity activity;

	/**
	 * Produces output only while FelDebug.DEBUG is true.
	 */
	private static void logDebugInfo() {
		FelDebug.e("===================== DEBUG START ==================");
		FelDebug.e("isEnableLocale:" + isEnableLocale);
		FelDebug.e("isEnableAd:" + isEnableAd);
		FelDebug.e("admobId:" + admobId);
		FelDebug.e("defaultAdmobId:" + defaultAdmobId);
		FelDebug.e("admobRate:" + admobWeight);
		FelDebug.e("configFilePath:" + configUrl);
		FelDebug.e("offerWallTapjoyWeight:" + offerWallTapjoyWeight);
		FelDebug.e("offerWallSponspayWeight:" + offerWallSponspayWeight);
		FelDebug.e("selfAdsWeight:" + selfAdsWeight);
		FelDebug.e("chartboostWeight:" + chartboostWeight);
		FelDebug.e("applovinWeight:" + applovinWeight);
		FelDebug.e("selfAdsWeight:" + selfAdsWeight);
		FelDebug.e("chartboostWeight:" + chartboostWeight);
		FelDebug.e("applovinWeight:" + applovinWeight);
		FelDebug.e("isForceToUpgrade:" + isForceToUpgrade);
		FelDebug.e("cmccLink:" + cmccLink);
		FelDebug.e("telcomLink:" + telcomLink);
		FelDebug.e("unicomLink:" + unicomLink);
		FelDebug.e("chinaUpdateLink:" + chinaUpdateLink);

		FelDebug.e("===================== DEBUG END ==================");
	}
}
