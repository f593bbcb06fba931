/*
 * Hosts the game in one activity whose content is a GL surface run by the native engine. onCreate
 * wires things up in a fixed order: device id, the channel name from the manifest, the surface,
 * the platform SDK, Facebook, the billing path that the channel picks, and the push and notice
 * services. Static fields hold this activity, the surface and the strings that the engine and
 * other classes read and write, so they last until the process dies. Lifecycle, memory, key and
 * result callbacks are passed on to the surface and the SDKs.
 */
package com.midemex.SLGGame;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazonaws.androidtest.MessageReceivingService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.midemex.Render.MidemexGLSurfaceView;
import com.midemex.Service.NoticeService;
import com.midemex.amazon.service.AmazonIapManager;
import com.midemex.amazon.service.AmazonPurchasingListener;
import com.midemex.dpsdk.MidemexConfig;
import com.midemex.platform.DP;
import com.midemex.platform.GoogleBillingSDK;

import java.util.Random;

/**
 * The game screen: a GL surface driven by the native engine. onCreate joins the parts that
 * nothing else starts (engine library, login SDK, Facebook, the store of the build's channel,
 * push and notice services).
 */
public class MainAct extends Activity {
	private static final String TAG = "MainAct";

	/**
	 * Set at the very start of onCreate, so code outside the activity can reach it as soon as the
	 * activity exists.
	 */
	public static MainAct midemexMainAct = null;
	public static MidemexGLSurfaceView surface = null;
	/** The build's store channel, from the manifest's PARTNER_NAME; "amazon" picks Amazon's store. */
	public static String PARTNER_NAME = null;
	/** Update archive URLs, filled by the renderer on the first surface change. */
	public static String[] nativeUri = new String[6];
	public static String updateZipName = "";
	// Set at run time by the engine's version check (AlertBox 3) and type 140.
	public static String updateurl = "";
	public static String maintainurl = "";
	public static String feedback = "";
	public static String google = "";
	public static String amazon = "";
	public static String amazon_store_url = "";
	public static String googleV4 = "";
	public static boolean canFeedback = true;
	public static com.midemex.beenpc.sdk.Countly m_objCountly = null;
	public static String m_szAdvertisingId = "";
	public static String m_sUserAgent = "";
	public static String packageName = "";

	public GoogleBillingSDK googleBillingSDK;
	public ServiceConnection mServiceConn;
	private FaceBookSDK faceBookSDK;
	private final Random random = new Random();

	static {
		// Runs when the class is first loaded, before any instance exists, so the native engine is
		// present before the surface calls into it. If the library is missing, the class fails to
		// load.
		System.loadLibrary("midemex");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		midemexMainAct = this;
		packageName = getPackageName();
		DP.platformDeviceIdInit();
		try {
			// PARTNER_NAME must be read before isAmazon is tested below. If the lookup fails, it
			// stays null and the build takes the Google billing path.
			PARTNER_NAME = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)
					.metaData.getString("PARTNER_NAME");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no PARTNER_NAME", e);
		}
		m_sUserAgent = WebSettings.getDefaultUserAgent(this);
		new Thread() {
			public void run() {
				try {
					// Runs on a background thread because the advertising id client can block and
					// must not be called on the main thread. Until the thread returns, the field
					// keeps its empty default, so readers early in a session can see "".
					m_szAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(MainAct.this).getId();
				} catch (Exception e) {
					Log.e(TAG, "advertising id", e);
				}
			}
		}.start();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		surface = new MidemexGLSurfaceView(this);
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// The surface gets the screen size in pixels, the APK path, the package name and the Wi-Fi
		// MAC address before it becomes the content view.
		surface.init(dm.widthPixels, dm.heightPixels, getApplicationInfo().sourceDir, packageName,
				wifi.getConnectionInfo().getMacAddress());
		setContentView(surface);

		MidemexConfig.MidemexPlatformInit(this);
		faceBookSDK = new FaceBookSDK();
		faceBookSDK.initFacebookSDK();
		// Only one of the two billing paths is set up. On Amazon builds googleBillingSDK stays
		// null, and onResume relies on this same isAmazon test so that it never touches it.
		if (isAmazon()) {
			PurchasingService.registerListener(getApplicationContext(),
					new AmazonPurchasingListener(new AmazonIapManager(this)));
		} else {
			googleBillingSDK = new GoogleBillingSDK();
			googleBillingSDK.initGoogleBillingSDK(this);
		}

		startService(new Intent(this, MessageReceivingService.class));
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// BIND_AUTO_CREATE starts the notice service if it is not running. The connection is kept
		// in a field so that a restart can unbind the same object.
		bindService(new Intent(this, NoticeService.class), mServiceConn, BIND_AUTO_CREATE);
	}

	private static boolean isAmazon() {
		return PARTNER_NAME != null && PARTNER_NAME.equalsIgnoreCase("amazon");
	}

	@Override
	protected void onResume() {
		super.onResume();
		surface.onResume();
		if (isAmazon()) {
			PurchasingService.getPurchaseUpdates(false);
		} else {
			googleBillingSDK.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.onPause();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		surface.MemoryWarning(level);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DP.onResult(requestCode, resultCode, data);
		faceBookSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the engine. Returning true stops the default close, so
		// leaving always goes through the engine's own exit flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			surface.onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** A fresh number appended to URLs so that no cache answers for the server. */
	public String getRandom() {
		// nextInt(Integer.MAX_VALUE) gives a value from 0 to 2147483646, so the string never has a
		// minus sign.
		return String.valueOf(random.nextInt(Integer.MAX_VALUE));
	}

	public void GameOver() {
		finish();
		// Killing the process after finish makes the native engine and every static field start
		// over on the next launch, instead of surviving in a cached process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Asks first; the dialog's button calls GameOver. */
	public void GameExit() {
		MidemexGLSurfaceView.showAlertDialog(4, "Do you want to quit the game?", "Quit", "");
	}

	public void showMessage(final String message) {
		// Posting to the UI thread lets the engine call this from its own thread, since a toast
		// has to be shown from the main looper.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainAct.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
