/*
 * Runs in-app purchases through an IabHelper bound to MainAct.midemexMainAct, keeping all of its
 * state in static fields. IABInit creates the helper and starts setup asynchronously, recording
 * progress in isSetup. When setup succeeds it queries the inventory so that an owned product from
 * IAP_IDs gets consumed. IABBuy saves its parameter string, checks setup state, pending async work
 * and Security.mVerify, then launches the purchase flow. The hosting activity must pass its
 * activity results to onResult so the helper can finish the flow, which leads to
 * mPurchaseFinishedListener and then consumption.
 */
package com.midemex.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.widget.Toast;

import com.midemex.SLGGame.MainAct;
import com.midemex.util.IabHelper;
import com.midemex.util.IabResult;
import com.midemex.util.Inventory;
import com.midemex.util.Purchase;
import com.midemex.util.Security;

public class IAB extends Activity {

	// Debug tag, for logging
	static final String TAG = "IAB";

	static boolean mIsPremium = false;

	// The helper object
	static IabHelper mHelper;

	// Request code for purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * IABBuy compares this against 2, so both 0 and 1 count as not ready and start setup again.
	 */
	public static int isSetup = 0; // 0 inited 1:Setuping 2:setup Successed 3:setup
							// failed
	public static String pId = "";
	public static String scId = "";
	public static String snId = "";
	public static String accountId = "";
	public static String serverId = "";
	public static String partnerId = "";
	public static String userId = "";

	public static String bill_provider = "";
	public static String parames = "";

	/**
	 * The listeners match purchases against this list, and a purchase whose sku is not listed here
	 * is never consumed.
	 */
	static String[] IAP_IDs = { "ft_dp_product101", "ft_dp_product102",
			"ft_dp_product103", "ft_dp_product104", "ft_dp_product113",
			"ft_dp_product201", "ft_dp_product301", "ft_dp_product302",
			"ft_dp_product303", "ft_dp_product304", "ft_dp_product305",
			"ft_dp_product401", "ft_dp_product501", "ft_dp_product901",
			"ft_dp_product902", "ft_dp_product903", "ft_dp_product904",
			"ft_dp_product905", "ft_dp_product906", "ft_dp_product105",
			"ft_dp_product106", "ft_dp_product107", "ft_dp_product108",
			"ft_dp_product109", "ft_dp_product202", "ft_dp_product203",
			"ft_dp_product204", "ft_dp_product205", "ft_dp_product206",
			"ft_dp_product207", "ft_dp_product208", "ft_dp_product209",
			"ft_dp_product306", "ft_dp_product307", "ft_dp_product308",
			"ft_dp_product309", "ft_dp_product402", "ft_dp_product403",
			"ft_dp_product404", "ft_dp_product405", "ft_dp_product406",
			"ft_dp_product407", "ft_dp_product408", "ft_dp_product409",
			"ft_dp_product502", "ft_dp_product503", "ft_dp_product504",
			"ft_dp_product505", "ft_dp_product506", "ft_dp_product507",
			"ft_dp_product508", "ft_dp_product509", "ft_dp_product601",
			"ft_dp_product602", "ft_dp_product603", "ft_dp_product604",
			"ft_dp_product605", "ft_dp_product606", "ft_dp_product607",
			"ft_dp_product608", "ft_dp_product609", "ft_dp_product701",
			"ft_dp_product702", "ft_dp_product703", "ft_dp_product704",
			"ft_dp_product705", "ft_dp_product706", "ft_dp_product707",
			"ft_dp_product708", "ft_dp_product709", "ft_dp_product801",
			"ft_dp_product802", "ft_dp_product803", "ft_dp_product804",
			"ft_dp_product805", "ft_dp_product806", "ft_dp_product807",
			"ft_dp_product808", "ft_dp_product809", "ft_dp_product907",
			"ft_dp_product908", "ft_dp_product909" };

	/**
	 * Each call replaces mHelper with a new helper, so a retry from IABBuy always starts a fresh
	 * asynchronous setup.
	 */
	public static void IABInit() {
		// Create the helper, passing it our context
		mHelper = new IabHelper(MainAct.midemexMainAct);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		Log.d(TAG, "start setup IabHelper.");
		// This is set before startSetup so that IABBuy sees setup as pending until the listener
		// records 2 or 3.
		isSetup = 1;
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {

					// Oh noes, there was a problem.
					complain("In-app Billing setup failed: " + result);
					Log.d(TAG, "In-app Billing setup failed: " + result);
					isSetup = 3;
					return;
				}

				Log.d(TAG, "Setup successful. Querying inventory.");
				isSetup = 2;
				try {
					// The exception is swallowed, so if another async operation is running, the
					// inventory is simply not queried this time.
					mHelper.queryInventoryAsync(mReceivedInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {

				}
			}
		});

	}

	/**
	 * In each not-ready case this shows a toast on the UI thread and returns early. It launches
	 * the flow only when isSetup is 2, the helper is idle and verification passed.
	 */
	public static void IABBuy(String productId, String parames) {
		Log.i(TAG + "Buy:", parames);
		// The string goes into the static field and under key IABString in the IAB_Info
		// preferences before any check runs, so it is stored even when the purchase is refused.
		IAB.parames = parames;
		SharedPreferences sp = MainAct.midemexMainAct.getSharedPreferences(
				"IAB_Info", MODE_PRIVATE);

		Editor m = sp.edit();

		m.putString("IABString", IAB.parames);

		m.commit();
		if (Security.mVerify)
			Log.i(TAG + "Buy:", "Security.mVerify:true");
		else
			Log.i(TAG + "Buy:", "Security.mVerify:false");
		// For example, a first call with isSetup 0 starts setup and asks the user to retry, while
		// a later call made after the listener set 2 gets past this check.
		if (isSetup < 2) {
			IABInit();
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainAct.midemexMainAct,
							"Waiting connect to google play. please try again later.",
							Toast.LENGTH_LONG).show();
				}
			});
			return;
		} else if (isSetup == 3) {
			IABInit();
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainAct.midemexMainAct,
							"Connect google play failed. please try again later.",
							Toast.LENGTH_LONG).show();
				}
			});
			return;
		}

		// While the helper is busy with another async operation, a new flow is not started and the
		// user is asked to wait.
		if (mHelper != null && mHelper.mAsyncInProgress) {
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainAct.midemexMainAct,
							"A transaction in progress,"
									+ "Please complete before purchase.",
							Toast.LENGTH_LONG).show();
				}
			});

			return;
		}

		if (!Security.mVerify) {
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							MainAct.midemexMainAct,
							"Illegal Operation. " + "err:"
									+ Security.merr+ ",szkey:"+Security.szbase64PublicKey
									+",signed:"+Security.szsignedData      
									+",signature:"+Security.szsignature
									+ ",count:"
									+ Security.ncount, Toast.LENGTH_LONG)
							.show();
				}
			});

			return;
		}

		if (mHelper != null) {
			try {
				// RC_REQUEST is the request code the helper matches when onResult hands it the
				// activity result.
				mHelper.launchPurchaseFlow(MainAct.midemexMainAct, productId,
						RC_REQUEST, mPurchaseFinishedListener);
			} catch (Exception e) {
				// Any exception from launching is only logged, and the user gets no message.
				Log.e(TAG, e.toString());
			}
		} else {
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainAct.midemexMainAct,
							"Can't connect to google play.", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i(TAG, "OnIabPurchaseFinishedListener");
			// A failed purchase is only logged, and nothing is consumed.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}

			// A sku outside IAP_IDs falls through this loop and leaves the purchase unconsumed.
			for (String element : IAP_IDs) {
				if (purchase.getSku().equals(element)) {
					Log.d(TAG, "Purchase successful.");

					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain("Error consuming gas. Another async operation in progress.");
					}

					break;
				}
			}

		}
	};

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// This runs after a successful setup and finds purchases that are owned but were never
			// consumed.
			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			// Query inventory was successful.
			Purchase purchase;
			for (String element : IAP_IDs) {
				purchase = inventory.getPurchase(element);
				if (purchase != null) {
					Log.d(TAG, "Query inventory was successful.");

					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						complain("Error consuming gas. Another async operation in progress.");
					}

					// Only the first owned product in IAP_IDs order is consumed per query, and any
					// others stay owned until a later query.
					break;
				}
			}

		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			// Both outcomes are only logged, and no item is granted here.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
		}
	};

	// Handy function to create a dialog
	static void alert(String message) {
		// This builds and shows a dialog on MainAct.midemexMainAct, so it has to be called on the
		// UI thread.
		AlertDialog.Builder bld = new AlertDialog.Builder(MainAct.midemexMainAct);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	static void complain(String message) {
		// Errors go only to the log, so setup, query and consume failures are invisible to the
		// user.
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	/**
	 * If mHelper is null, the result is dropped. Otherwise the helper decides whether the result
	 * belongs to its purchase flow, and this method does nothing more in either case.
	 */
	public static void onResult(int requestCode, int resultCode, Intent data) {
		Log.i("OnResult:", "OnResult");
		// Pass on the activity result to the helper for handling
		if (mHelper == null || mHelper.handleActivityResult(requestCode, resultCode, data)) {

			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return;
		}

	}
}
