/*
 * Bridges the native game engine and Android. Static native methods hand results back to engine
 * code. CallConentToSocial takes an integer type and a string from the engine and dispatches them
 * to sharing, the browser, dialogs, preferences, the clipboard, feedback mail, restart and Countly
 * analytics. Every call first passes through PlatformWrap.CallConentToSocial, which handles its
 * own types, so a type can be acted on in both classes. Replies go back through
 * doNativeSocialtoLua, with type 999 carrying status and error text. The static fields CanEnter,
 * CanEnterStr and StrUrl carry state between calls, so type 5 must run before type 6 for a push
 * URL to be stored.
 */
package com.midemex.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midemex.Render.MidemexGLSurfaceView;
import com.midemex.SLGGame.FaceBookSDK;
import com.midemex.SLGGame.MainAct;
import com.midemex.SLGGame.PopActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import ly.count.android.api.Countly;

public class NDKPlatform {
	/**
	 * Several TJC_ constants share a value, so they cannot be told apart by value. For example,
	 * TJC_JOIN_AN_ALLIANCE and TJC_FINISH_TUTORIAL_ACTION_2 are both "TJC_ACTION_ID_B", and
	 * TJC_UPDATE_ASSEMBLY_TO_LEVEL_6 and TJC_FINISH_TUTORIAL_ACTION_1 are both "TJC_ACTION_ID_A".
	 */
	public static final String SP_JOIN_AN_ALLIANCE = "ERR_CPA_JOIN_ALL";
	public static final String TJC_JOIN_AN_ALLIANCE = "TJC_ACTION_ID_B";
	
	public static final String SP_UPDATE_ASSEMBLY_TO_LEVEL_6 = "ERR_CPA_ASS_LV6";
	public static final String TJC_UPDATE_ASSEMBLY_TO_LEVEL_6 = "TJC_ACTION_ID_A";
	
	public static final String TJC_FINISH_TUTORIAL_STAGE_5 = "TJC_ACTION_ID_C";
	public static final String TJC_FINISH_TUTORIAL_ACTION_1 = "TJC_ACTION_ID_A";
	public static final String TJC_FINISH_TUTORIAL_ACTION_2 = "TJC_ACTION_ID_B";
	public static final String TJC_FINISH_TUTORIAL_ACTION_5 = "TJC_ACTION_ID_C";

	public static final int MIDEMEX_LOGIN_REQUEST = 1;
	public static final int MIDEMEX_REGISTER_REQUEST = 2;
	public static final int MIDEMEX_PAYMENT_REQUEST = 3;
	public static final int MIDEMEX_SENDPHOTO_REQUEST = 4;
	public static final int MIDEMEX_FAST_REQUEST = 5;
	/**
	 * Bound to the main looper when the class loads, so Runnables posted here run on the UI thread
	 * whichever thread posts them.
	 */
	public final static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * These are implemented in native code, so the native library must be loaded before any of
	 * them is called, or the JVM throws UnsatisfiedLinkError.
	 */
	public static native void nativePlatformInit(String result,String token,String serverid,String orderno,String ordersign,String defaultinfo);
	public static native void nativePlatformLoginResult(String result,String token);
	public static native void nativePlatformPaymentResult();
	public static native void nativePlatformQuit();
	public static native void nativePlatformUserLogout();
	/**
	 * Within this class it is called only through doNativeSocialtoLua, so it is entered on the GL
	 * thread.
	 */
	public static native void nativeSocialtoLua(int ntype,String msg5);

	/**
	 * Only Social_Result_Succ counts as success in SendToEngineSocialtoLua; any other nRet takes
	 * the failure path.
	 */
	public static final int Social_Result_Failed = 0;
	public static final int Social_Result_Succ = 1;
	/**
	 * Some of these codes equal the type numbers handled below, for example 109 is the Facebook
	 * logout branch and 140 is the verify-URL branch.
	 */
	public static final int Social_SIGN_QUERY_SKUINFO = 223;
	public static final int Social_SIGN_Billing_INIT_GOOGLE = 130;
	public static final int Social_SIGN_Billing_queryInventory_GOOGLE = 131;
	public static final int Social_SIGN_Billing_buyone_GOOGLE = 132;
	public static final int Social_SIGN_Billing_notify_consumeAsync = 136;
	public static final int Social_SIGN_LOGOUT_FACEBOOK = 109;
	public static final int Social_SIGN_CHECK_HUAWEI_SDK = 230;
	public static final int Social_SIGN_LOGIN_HUAWEI = 231;
	public static final int Social_SIGN_LOGOUT_HUAWEI = 232;
	public static final int Social_SIGN_SET_FCMToken = 217;
	public static final int Social_SIGN_GOOGLE_PAY_VERIFY_URL = 140;
	/**
	 * Starts as the four-letter string "null", not a null reference.
	 */
	public static String fcmToken = "null";
	public static String PurchasingVerifyUrl ="";


	public static final int Social_SIGN_HW_Acount_Login_By_SN = 5001;
	public static final int Social_SIGN_HW_Acount_Login_By_Bind = 5002;
	public static final int Social_SIGN_HW_Acount_Bind = 5003;
	public static final int Social_SIGN_HW_Acount_Get_Servers = 5004;
	public static final int Social_SIGN_HW_Acount_Change_Server = 5005;
	public static final int Social_SIGN_HW_Acount_Recharge_Check = 5006;
	public static final int Social_SIGN_HW_Acount_Recharge_New = 5007;
	public static final int Social_SIGN_HW_Acount_Submit_Info = 5008;
	public static final int Social_SIGN_HW_Account_Set_URL = 5010;

	public static String postURLHuawei = "https://account.game.example/api/";



	/**
	 * CanEnter starts true. The type 8 dialog sets it false on Ok and true on Cancel. CanEnterStr
	 * keeps the last bulletin text.
	 */
	public static boolean CanEnter = true;
	public static String CanEnterStr = "";
	/**
	 * Holds the base URL that type 5 sets and type 6 prefixes; while it is empty, type 6 stores
	 * nothing.
	 */
	public static String StrUrl = "";

	/**
	 * queueEvent runs the Runnable on the GL surface's render thread, so native code is always
	 * entered from that thread even when the caller is a worker or the UI thread. MainAct.surface
	 * must already exist.
	 */
	public static final void doNativeSocialtoLua(final int nType,final String parm){
		MainAct.surface.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSocialtoLua(nType, parm);
			}
		});
	}
	
	public static void NDKPlatformInit()
	{
		DP.DPPlatformInit();
	}

	/**
	 * requestcode is not read. On failure the type is folded into the text: ntype 132, nRet 0 and
	 * msg "x" send type 999 with "ntype=132,msg:x".
	 */
	public static void SendToEngineSocialtoLua(final int ntype,final int nRet, final String msg,int requestcode) { // 1---SUCC						0----fail
		if(Social_Result_Succ==nRet) {
			doNativeSocialtoLua(ntype, msg);
		}else {
			doNativeSocialtoLua(999, "ntype="+ntype+",msg:"+msg);
		}
	}
	public static void NDKPlatformLogin() throws NoSuchAlgorithmException
	{
		DP.DPPlatformLogin();
	}
	public static void NDKPlatformLogout() 
	{

	}
	
	/**
	 * Returns at once; the billing call runs on a new thread and reports no result here. extra1 to
	 * extra4 are not used.
	 */
	public static void NDKPlatformPayment(final String productId,final String parm,String extra1,String extra2,String extra3,String extra4) throws NoSuchAlgorithmException
	{
		Log.i("NDKPlatformPayment:",productId+" parm:"+parm);
		new Thread() {
			public void run() {
				Log.i("NDKPlatformPayment", "NDKPlatformPayment 1");
				PlatformWrap.Pay(productId,parm);
				Log.i("NDKPlatformPayment", "NDKPlatformPayment 2");
			}
		}.start();
	}
	
	public static void NDKPlatformChangeUser()
	{
		DP.DPPlatformChangeUser();
	}
	
	public static void NDKPlatformLogs(String logs) 
	{
	}

	public static Handler getHandler() { return mHandler; }

	/**
	 * PlatformWrap sees every call first. Types with no branch below, or with an empty branch, end
	 * here with no effect.
	 */
	public static void CallConentToSocial(final int type, final String content) {
		Log.i("CallConentToSocial", "type = " + type);
		Log.i("CallConentToSocial", "content = " + content);
		PlatformWrap.CallConentToSocial(type, content);
		if (type == 1) {// share to Facebook
			FaceBookSDK.postPhoto();
		} else if (type == 2) {// invite friends
			FaceBookSDK.fb_invite_friends_list();
		} else if (type == 3) {// open browser
			// content must parse as a URI that some installed app can view; otherwise
			// startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(content);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MainAct.midemexMainAct.startActivity(intent);
		} else if (type == 4) {
			// An empty string or "0" means no popup. popUrl is assigned before startActivity, so
			// it is already set when the activity is created.
			if (!content.equals(""))
			{
				if (!content.equals("0"))
				{
					MainAct.midemexMainAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PopActivity.popUrl = content;
							Intent intent = new Intent(MainAct.midemexMainAct,PopActivity.class);
							MainAct.midemexMainAct.startActivity(intent);
						}
					});
				}
			}

		} else if (type == 5) {
			// The saved URL is used later only as the prefix for type 6.
			FirstPage.finishFistPage();
			StrUrl = content;
		} else if (type == 6) {// store push url
			if ("".equals(StrUrl))
			{
				Log.i("CallConentToSocial","null");
				return;
			}
			// For example, StrUrl "A" and content "B" store "AB" under key "purl" in the
			// "Push_Url" preferences.
			String pushUrl = StrUrl+content;
			Log.i("CallConentToSocial",pushUrl);
			SharedPreferences sharedPreferences = MainAct.midemexMainAct.getSharedPreferences("Push_Url", Activity.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("purl", pushUrl);
			editor.commit();
		} else if (type == 7){
			FaceBookSDK.loginFacebookSDK();
		} else if (type == 8){// bulletin dialog
			// Expects at least four '|'-separated fields: flag, jump URI, title, message. With
			// fewer, the index reads throw ArrayIndexOutOfBoundsException. Kept so that a touch
			// while entry is blocked shows this bulletin again.
			CanEnterStr = content;
			String[] temp = content.split("\\|");
			final String jumpuri = temp[1];
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AlertDialog.Builder alert = new AlertDialog.Builder(MainAct.midemexMainAct).setTitle(temp[2]);
					alert.setMessage(temp[3]);
					// Ok always opens jumpuri in a viewer and clears CanEnter.
					alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Uri uri = Uri.parse(jumpuri);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							MainAct.midemexMainAct.startActivity(intent);
							Log.i("nativeSocialtoLua 3 ok:",temp[0] + "|"+1);
							CanEnter = false;
						}
					});
					// With cancelable off, Back does not dismiss the dialog. A Cancel button is
					// added only when temp[0] is "1"; otherwise Ok is the only way out.
					alert.setCancelable(false);
					if (temp[0].equals("1"))
					{
						alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Log.i("nativeSocialtoLua 3 cancel:",temp[0] + "|"+2);
								// Cancel reports back through AppAlertOK with the first nativeUri
								// entry plus a random suffix, then sets CanEnter back to true.
								MainAct.surface.AppAlertOK(3,0,MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
								CanEnter = true;
							}
						});
					}
					alert.show();
				}
			});

		} else if (type == 9) {

		} else if (type == 10) {

		} else if (type == 11) {

		} else if (type == 12) {

		} else if (type == 13) {
			// The -1 limit keeps trailing empty fields, so "1$" gives ["1",""] and stores an empty
			// string. "1" with no "$" has no temp[1] and throws. Op "1" writes temp[1] as
			// "gamestr"; op "2" reads it back and sends it to the engine as type 6.
			String[] temp = content.split("\\$", -1);
			String strget="";
			SharedPreferences prefs;
			int sdkInt = Build.VERSION.SDK_INT;
			if(temp[0].equals("1")) {
				// API levels above 8 open the file with MODE_MULTI_PROCESS; older levels use
				// MODE_PRIVATE. The same choice is repeated for every preference file below.
				if (sdkInt > 8) {
					prefs = MainAct.midemexMainAct.getSharedPreferences("string_pre", Activity.MODE_MULTI_PROCESS);
				} else {
					prefs = MainAct.midemexMainAct.getSharedPreferences("string_pre", Activity.MODE_PRIVATE);
				}
				Editor editor = prefs.edit();
				editor.putString("gamestr", temp[1]);
				editor.commit();
			}else if (temp[0].equals("2")) {
				if (sdkInt > 8) {
					prefs = MainAct.midemexMainAct.getSharedPreferences("string_pre", Activity.MODE_MULTI_PROCESS);
				} else {
					prefs = MainAct.midemexMainAct.getSharedPreferences("string_pre", Activity.MODE_PRIVATE);
				}
				strget = prefs.getString("gamestr", "");
				if (strget!=null) {
				    doNativeSocialtoLua(6, strget);
				}
			}
		} else if (type == 14) {
			// Runs on its own thread, and any exception is logged instead of reaching the engine
			// caller.
			new Thread(){
				public void run() {
					try {
						String strFeedback;
						SharedPreferences prefs2;
						String serverid = "";
						String usrname = "";
						String accountid = "";
						String userid = "";
						int sdkInt = Build.VERSION.SDK_INT;
						if (sdkInt > 8) {
							prefs2 = MainAct.midemexMainAct.getSharedPreferences("info_pre",
									Activity.MODE_MULTI_PROCESS);
						} else {
							prefs2 = MainAct.midemexMainAct.getSharedPreferences("info_pre",
									Activity.MODE_PRIVATE);
						}
						strFeedback = prefs2.getString("feedbackstr", "");

						// An empty value becomes "^", which splits to zero fields, so every id
						// stays empty. "12^bob" fills serverid and usrname, four fields fill all
						// ids, and any other count leaves them all empty.
						if (strFeedback == null || strFeedback.equals("")) {
							strFeedback = "^";
						}
						String temp2[] = strFeedback.split("\\^");
						if (temp2.length == 2) {
							serverid = temp2[0];
							usrname = temp2[1];
						} else if (temp2.length == 4) {
							serverid = temp2[0];
							usrname = temp2[1];
							accountid = temp2[2];
							userid = temp2[3];
						}
						// The log directory depends on the package name; one other package name
						// switches to its own directory.
						String szLogPath = "/mnt/sdcard/midemex/com.solbelor.midemex.slggameglobal/stdout/";
						if (MainAct.midemexMainAct.getApplicationContext().getPackageName()
								.equals("com.app5stargames.rome.huawei")) {
							szLogPath = "/mnt/sdcard/midemex/com.app5stargames.rome.huawei/stdout/";
						}

						Log.i("CallConentToSocial","szLogPath:"+szLogPath);
						File logDir = new File(szLogPath);
						logDir.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								File sel = new File(filename);
								return sel.getName().endsWith(".txt");
							}
						});

						Uri uri = Uri.parse("mailto:" + content);
						// content is the single recipient address. The body appends app version,
						// OS, device, locale and the ids read above. createChooser lets the user
						// pick the mail app.
						String[] email = {content};
						String APP_version=MidemexGLSurfaceView.getVersionName(MainAct.midemexMainAct);

						final String OS_Version = Build.VERSION.RELEASE;
						final String Device_Model = Build.MODEL;
						String language = Locale.getDefault().getLanguage();
						String country = Locale.getDefault().getCountry();


						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/octet-stream");
						intent.putExtra(Intent.EXTRA_EMAIL, email);
						intent.putExtra(Intent.EXTRA_TEXT, "\n\n----DO NOT DELETE----\nVersion:"+APP_version
								+ "\nOS Version:"+OS_Version+"\nDevice:"+ Device_Model+"\nLanguage:"+language+"\nCountry:"+country+
								"\nServerId:"+serverid+"\nUserName:"+usrname+"\nAccountId:"+accountid+"\nUserId:"+userid);
						intent = Intent.createChooser(intent, "Please select mail");
						MainAct.midemexMainAct.startActivity(intent);
					}catch (Exception e) {
						Log.i("midemex:","feedback error 3");
						e.printStackTrace();
					}

				}

			}.start();
		} else if (type == 15) {
			SharedPreferences prefs;
			int sdkInt = Build.VERSION.SDK_INT;
			if (sdkInt > 8) {
				prefs = MainAct.midemexMainAct.getSharedPreferences("md5_pre", Activity.MODE_MULTI_PROCESS);
			} else {
				prefs = MainAct.midemexMainAct.getSharedPreferences("md5_pre", Activity.MODE_PRIVATE);
			}
			Editor editor = prefs.edit();
			editor.putString("md5_data", content);
			editor.commit();
		} else if (type == 16) {// clipboard
			// Posted to the main-thread handler; the copied text is trimmed and has a null label.
			mHandler.post(new Runnable(){
				public void run() {
					ClipboardManager clipboard = (ClipboardManager) MainAct.midemexMainAct
							.getSystemService(MainAct.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						ClipData clip = ClipData.newPlainText(null, content.trim());
						clipboard.setPrimaryClip(clip);
					}
				}
			});

		} else if (type == 17) {

		} else if (type == 18) {
			// Only disables feedback; nothing in this class sets canFeedback back to true.
			MainAct.canFeedback = false;
			Log.i("canFeedback:","false");
		} else if (type == 19) {

		} else if (type == 20) {

		} else if (type == 21) {
			SharedPreferences prefs3;
			int sdkInt = Build.VERSION.SDK_INT;
			if (sdkInt > 8) {
				prefs3 = MainAct.midemexMainAct.getSharedPreferences("info_pre",
						Activity.MODE_MULTI_PROCESS);
			} else {
				prefs3 = MainAct.midemexMainAct.getSharedPreferences("info_pre",
						Activity.MODE_PRIVATE);
			}
			Editor editor = prefs3.edit();
			// This is the value type 14 reads, in the form serverid^name or
			// serverid^name^accountid^userid.
			editor.putString("feedbackstr", content);
			editor.commit();
		} else if (type == 22){
			// Re-enters with type 1, so PlatformWrap logs the call again before postPhoto runs.
			CallConentToSocial(1, content);
		} else if (type == 23){
			// Restart sequence: stop Countly, unbind the service and ignore any error, finish,
			// relaunch with the same intent, then kill the process. killProcess ends the process
			// at once, so nothing after it runs.
			Countly.sharedInstance().onStop();
			if (MainAct.midemexMainAct.mServiceConn!=null) {
				try {
					MainAct.midemexMainAct.unbindService(MainAct.midemexMainAct.mServiceConn);
				} catch (Exception e) {}
			}
			final Intent intent = MainAct.midemexMainAct.getIntent();
			MainAct.midemexMainAct.finish();
			MainAct.midemexMainAct.startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if (type == 101){ //countly init
			try {
				// content is "appKey|serverUrl". The 999 replies are err 0 for success, 1 for
				// already initialized, 2 for too few fields and 3 for an exception; types 102 to
				// 105 use the same numbering, where 1 means Countly is not initialized yet.
				String[] temp = content.split("\\|");
				if (temp.length >=2) {
					String strMyAppKey = temp[0];
					String strMyServerUrl = temp[1];
					if (MainAct.m_objCountly==null) { 				//用于只初始化一次
						MainAct.m_objCountly = com.midemex.beenpc.sdk.Countly.sharedInstance();
						MainAct.m_objCountly.init(MainAct.midemexMainAct.getApplicationContext(),strMyAppKey,strMyServerUrl);
						NDKPlatform.doNativeSocialtoLua(999, "ntype 101 err 0");
					} else {
						NDKPlatform.doNativeSocialtoLua(999, "ntype 101 err 1");
					}
				} else {
					NDKPlatform.doNativeSocialtoLua(999, "ntype 101 err 2");
				}
			} catch (Exception err){
				NDKPlatform.doNativeSocialtoLua(999, "ntype 101 err 3:"+err.toString());
			}
		} else if (type == 102) { //setup device id and appid , app version
			try {
				String[] temp = content.split("\\|");
				// Needs five fields and a prior successful type 101; otherwise the reply is err 2
				// or err 1.
				if (temp.length >=5) {
					String deviceId = temp[0];
					String strDeviceUserID = temp[1];
					String strAppVersion = temp[2];
					String strModelVersion = temp[3];
					String strSDKVersion = temp[4];
					if (MainAct.m_objCountly!=null) {
						MainAct.m_objCountly.setinfo(deviceId, strDeviceUserID, strAppVersion, strModelVersion, strSDKVersion);
						NDKPlatform.doNativeSocialtoLua(999, "ntype 102 err 0");
					} else {
						NDKPlatform.doNativeSocialtoLua(999, "ntype 102 err 1");
					}
				} else {
					NDKPlatform.doNativeSocialtoLua(999, "ntype 102 err 2");
				}
			} catch (Exception err){
				NDKPlatform.doNativeSocialtoLua(999, "ntype 102 err 3:"+err.toString());
			}
		} else if (type == 103) {//pay events
			try {
				String[] temp = content.split("\\|");
				// Needs the three fields productid|request|response.
				if (temp.length >=3) {
					String productid = temp[0];
					String billingRequest = temp[1];
					String billingResponse = temp[2];
					if (MainAct.m_objCountly!=null) {
						MainAct.m_objCountly.recordPayEvents(productid, billingRequest, billingResponse);
						NDKPlatform.doNativeSocialtoLua(999, "ntype 103 err 0");
					} else {
						NDKPlatform.doNativeSocialtoLua(999, "ntype 103 err 1");
					}
				} else {
					NDKPlatform.doNativeSocialtoLua(999, "ntype 103 err 2");
				}
			} catch (Exception err){
				NDKPlatform.doNativeSocialtoLua(999, "ntype 103 err 3:"+err.toString());
			}
		} else if (type == 104) {// get Version code
			try{
				// The reply is "code|name" on type 104, for example version code 12 and name "1.2"
				// give "12|1.2".
				String strVersion = MidemexGLSurfaceView.getVersionCode(MainAct.midemexMainAct)+"|"+MidemexGLSurfaceView.getVersionName(MainAct.midemexMainAct);
				NDKPlatform.doNativeSocialtoLua(104, strVersion);
			} catch (Exception err){
				NDKPlatform.doNativeSocialtoLua(999, "ntype 104 err 3:"+err.toString());
			}
		} else if (type == 105) {// custom event
			try{
				if (MainAct.m_objCountly!=null)	{
					MainAct.m_objCountly.recordEvent(content);
					NDKPlatform.doNativeSocialtoLua(999, "ntype 105 err 0");
				} else {
					NDKPlatform.doNativeSocialtoLua(999, "ntype 105 err 1");
				}
			} catch (Exception err){
				NDKPlatform.doNativeSocialtoLua(999, "ntype 105 err 3:"+err.toString());
			}
		} else if (type == 106) {// g.advertisingId
			// Echoes the stored advertising id under the same type. Types 107 and 108 do nothing
			// here; 108 is answered by PlatformWrap.
			NDKPlatform.doNativeSocialtoLua(type, MainAct.m_szAdvertisingId);
		} else if (type == 107) {// g.androIDID
		} else if (type == 108) {// g.deviceID
		} else if (type == 109) {// Logout Facebook
			FaceBookSDK.logoutFacebookSDK();
		} else if (type == 140) {//google update google pay verify url
			// The value matches Social_SIGN_GOOGLE_PAY_VERIFY_URL; content replaces
			// MainAct.googleV4 as is.
			MainAct.googleV4 = content;
		}
		return ;
	}

}
