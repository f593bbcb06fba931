/*
 * Sends analytics as URL-encoded form bodies through UploadUtils on one background thread, so
 * posts leave in the order they were recorded and callers never wait. init sets the upload address
 * and queues the session post first. setinfo fills the device fields that every later post copies.
 */
package com.midemex.beenpc.sdk;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's own analytics client. Every report is a form body posted to the server given to
 * init (UploadUtils.UPLOAD_URL), in order, off the calling thread, with the app key and the
 * device info set by setinfo.
 */
public class Countly {
	private static Countly sharedInstance;

	/**
	 * Because the executor has a single thread, reports are sent one at a time in the order they
	 * were queued.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private String appKey = "";
	private String deviceId = "";
	private String deviceUserId = "";
	private String appVersion = "";
	private String modelVersion = "";
	private String sdkVersion = "";

	/**
	 * Synchronized so that two threads asking at the same moment still share one instance.
	 */
	public static synchronized Countly sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new Countly();
		}
		return sharedInstance;
	}

	public void init(Context context, final String appKey, String serverUrl) {
		this.appKey = appKey;
		// Set on the caller's thread before anything is queued, so the session post and every post
		// queued after it already see the address.
		UploadUtils.UPLOAD_URL = serverUrl;
		sender.execute(new Runnable() {
			public void run() {
				Log.i("Countly", "session: " + UploadUtils.loginOfPost(appKey));
			}
		});
	}

	public void setinfo(String deviceId, String deviceUserId, String appVersion, String modelVersion, String sdkVersion) {
		this.deviceId = deviceId;
		this.deviceUserId = deviceUserId;
		this.appVersion = appVersion;
		this.modelVersion = modelVersion;
		this.sdkVersion = sdkVersion;
	}

	public void recordPayEvents(String productId, String billingRequest, String billingResponse) {
		post("pay", "&product_id=" + encode(productId) + "&billing_request=" + encode(billingRequest)
				+ "&billing_response=" + encode(billingResponse));
	}

	public void recordEvent(String content) {
		post("event", "&content=" + encode(content));
	}

	private void post(String action, String fields) {
		// The body is built on the caller's thread, so each post carries the device fields as they
		// were when it was recorded; a later setinfo affects only later posts. The extra fields
		// already start with "&" and are appended directly: for example, recordEvent("a b") adds
		// "&content=a+b".
		final String body = "action=" + action + "&app_key=" + encode(appKey) + "&device_id=" + encode(deviceId)
				+ "&user_id=" + encode(deviceUserId) + "&app_version=" + encode(appVersion)
				+ "&model=" + encode(modelVersion) + "&sdk_version=" + encode(sdkVersion) + fields;
		sender.execute(new Runnable() {
			public void run() {
				Log.i("Countly", action + ": " + UploadUtils.actionOfPost(body));
			}
		});
	}

	private static String encode(String value) {
		try {
			// Every Java platform must support UTF-8, so this catch cannot fire on a conforming
			// runtime.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
