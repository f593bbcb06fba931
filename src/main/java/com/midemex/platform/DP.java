/*
 * Bridges the Android side of the game to native code. DPPlatformInit gathers channel, locale,
 * version and device data and passes it to NDKPlatform, and login and payment outcomes come back
 * through onResult. A device id is kept in a file named "system": platformDeviceIdInit reads it
 * from app-private storage, then from a shared-storage path, and otherwise creates a random UUID
 * and writes it to both places. All state lives in static fields, and methods that need a context
 * reach the running activity through MainAct.midemexMainAct, which must be set before they are
 * called.
 */
package com.midemex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.midemex.Render.MidemexGLSurfaceView;
import com.midemex.SLGGame.MainAct;
import com.midemex.dpsdk.MidemexConfig;
import com.solbelor.bannerad.BannerAd;
import com.solbelor.midemex.slggameglobal.R;
import com.solbelor.felad.FelAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Although it extends Activity, every member here is static; the superclass supplies the RESULT_OK
 * constant used in onResult.
 */
public class DP extends Activity{
	
	public static final String TAG = "DP";

	public static String platformName = "tjf";
	public static String platformLanguage = "";
	public static String platformChannel = "";
	/**
	 * Empty until platformDeviceIdInit fills it; that method treats a non-empty value as already
	 * loaded and returns early.
	 */
	public static String platformDeviceId = "";
	public static String platformOs = "android";
	public static String platformCountry = "";
	public static String platformParames = "";
	public static View view;
	private static FelAd _felAd;
	/**
	 * Bound to the main looper, so anything posted to it runs on the UI thread.
	 */
	static final Handler mHandler = new Handler(Looper.getMainLooper());
	
	static public void DPPlatformInit(){
		
		Log.i("DPPlatformInit--", "DPPlatformInit");		
		
		// The same channel string fills both platformChannel and platformName, which replaces the
		// "tjf" default.
		platformChannel = MainAct.midemexMainAct.getString(R.string.app_channel);
		platformName = MainAct.midemexMainAct.getString(R.string.app_channel);

		platformLanguage = Locale.getDefault().getLanguage();
		platformCountry = Locale.getDefault().getCountry();
		Log.i("Country:" , Locale.getDefault().getCountry() + "," + Locale.getDefault().getLanguage());
		
		Log.i("platformDeviceId:init:", platformDeviceId);	
		
		int vCode = MidemexGLSurfaceView.getVersionCode(MainAct.midemexMainAct);
		Log.i("vcode:" , String.valueOf(vCode));
		
		// The store code comes from the partner name, compared case-insensitively: "amazon" gives
		// 2, "huawei" gives 4, and anything else, or null, gives 1.
		int mStore = 1;
		if(MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")) {
			mStore = 2;
		}else if(MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("huawei")) {
			mStore = 4;
		}else {
			mStore = 1;
		}
		
		String vName = MidemexGLSurfaceView.getVersionName(MainAct.midemexMainAct);
		Log.i("vName:", vName);

		String phoneModel = android.os.Build.MODEL;
		String phoneRelease = android.os.Build.VERSION.RELEASE;
		Log.i("ndk model:", "model: " + phoneModel + " release:" + phoneRelease);
	    // The two pipe-joined strings differ only in the fourth field. platformParames keeps the
	    // version name, while the string sent to native code carries the store code instead; for
	    // an Amazon build this gives, for example, "US|en|12|2|Model|11".
	    platformParames = platformCountry + "|" + platformLanguage + "|" + vCode + "|" + vName + "|" + phoneModel + "|" + phoneRelease;
	    String mParams = platformCountry + "|" + platformLanguage + "|" + vCode + "|" + mStore + "|" + phoneModel + "|" + phoneRelease;
	    // platformDeviceId is sent as it stands now, so it is empty unless platformDeviceIdInit
	    // has already run.
	    NDKPlatform.nativePlatformInit(platformName, platformLanguage , platformChannel, platformDeviceId, platformOs, mParams);
	    
	    BannerAd.batchInit(MainAct.midemexMainAct);
	    
	}
	
	public static String macAddress=null;  
	  
	public static String downDir = "sdcard";

	static public void DPPlatformLogin(){
		
		Log.i("DPPlatformLogin--", "DPPlatformLogin");
		// A remembered login signs in at once; otherwise the login screen reports to onResult.
		String remembered = MidemexConfig.getIsFast();
		if (MidemexConfig.gotoLogin()) {
			// MIDEMEX_USERID is passed as both arguments of the login result.
			NDKPlatform.nativePlatformLoginResult(MidemexConfig.MIDEMEX_USERID, MidemexConfig.MIDEMEX_USERID);
		} else if (remembered.equals("1") || remembered.equals("2")) {
			// The remembered login failed: forget it, so that the login screen opens.
			MidemexConfig.forgetFast();
			MidemexConfig.gotoLogin();
		}
	}
	static public void DPPlatformLogout(){
		 
	}
	
	static public void DPPlatformChangeUser(){
	}
	
	static public void DPPlatformPayment(String paymentType, String goodsID, String description){
		
		
	}
	


	
   static public void platformDeviceIdInit(){
	  
	  if(!platformDeviceId.equals("")){
		  Log.d(TAG, "platformDeviceIdInit already exist : " + platformDeviceId);
		  return;
	  }
	  // This path is computed before any IsSdcardExist call in this method, so it uses whatever
	  // downDir holds at this point, which is "sdcard" unless changed earlier.
	  String savePath = getDeviceIdSavePath();
	  
      String privatePath = getPrivateDataPath();
      // The private copy takes priority; the shared-storage copy is read only if this step leaves
      // the id empty.
      getDeviceIdAndStore(privatePath);	  
      if(platformDeviceId.length()>0){
    	  Log.d(TAG, "platformDeviceIdInit get id from saved : " + platformDeviceId);
    	  return;
      }
      
      if(savePath != privatePath){
    	  
    	  getDeviceIdAndStore(savePath);
          if(platformDeviceId.length()>0){
        	  Log.d(TAG, "platformDeviceIdInit get id from saved : " + platformDeviceId);
        	  
        	  // Copies an id found only in shared storage into private storage, so the next start
        	  // finds it there first.
        	  saveDeviceId(privatePath);
        	  
        	  return;
          }
      }
	  
	  // Reached only when no usable id was saved (a missing file, or one of at most one byte), so
	  // a fresh random UUID becomes the id.
	  if(platformDeviceId.length() == 0){
		  platformDeviceId = UUID.randomUUID().toString();  
	  }
	  Log.d(TAG, "platformDeviceIdInit : " + platformDeviceId);
	  
	  // The new id is written to private storage and, when the two paths differ, also to the
	  // shared path.
	  saveDeviceId(privatePath);
	  
	  if(savePath != privatePath){
		  saveDeviceId(savePath);
	  }
	 
  }
  
  static public void initFelAd(){
	  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	  params.topMargin = 0;
	  // CENTER_HORIZONTAL and TOP use separate bits, so adding them gives the same value as OR-ing
	  // them.
	  params.gravity = Gravity.CENTER_HORIZONTAL + Gravity.TOP;
	  View adWrapperView = LayoutInflater.from(MainAct.midemexMainAct).inflate(R.layout.adlayout_wrapper, null);
	  MainAct.midemexMainAct.addContentView(adWrapperView, params);
	  // FelAd receives the activity and the id of the ad_wrapper view from the layout added just
	  // above.
	  _felAd = new FelAd(MainAct.midemexMainAct, R.id.ad_wrapper);
  }
  
  static public void getLocalMacAddress(Context ctx){
  }
  
  public static void onResult(int requestCode,int resultCode,Intent data) {
	
	
		
		switch (requestCode) {
			// A successful login returns the user id in the "UID" extra, and that id is passed to
			// native code as both arguments.
			case NDKPlatform.MIDEMEX_LOGIN_REQUEST:
				if(resultCode==RESULT_OK){
					String UID=data.getExtras().getString("UID");
					Log.i("onResult--", UID);	
					NDKPlatform.nativePlatformLoginResult(UID, UID);
				}
				break;
			// Request code 3 is handled as the payment result, as its log line shows. A resultCode
			// of -1 equals Activity.RESULT_OK, and only a "PayResult" extra of "1" notifies native
			// code, with no details passed along.
			case 3:
				if(resultCode==-1){
					String result = data.getExtras().getString("PayResult");
					Log.i("onResult--",  "MIDEMEX_PAYMENT_REQUEST");
					
					 if(result.equals("1")) {
					 NDKPlatform.nativePlatformPaymentResult();
					 }

				}
				break;
			}
	}
  
  /**
   * Falls back to an empty string if the files directory cannot be read, for example before the
   * activity exists.
   */
  static public String getPrivateDataPath(){
	  
	 String path = "";
	 try{ 
		 
		 path = MainAct.midemexMainAct.getFilesDir().getPath();
		 
	 }catch(Exception e){
		 
	 }
	 
	 return path;
  }
  
  /**
   * Below API 30 the id lives under /<downDir>/Android/data/com.midemex.SLGGame; from API 30 on,
   * the private files directory is used instead.
   */
  static private String getDeviceIdSavePath(){
	  String filePath;
			filePath = "/" + downDir + "/Android/data/com.midemex.SLGGame";
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				filePath = getPrivateDataPath();
			}
			
		Log.i("DP", "getDeviceIdSavePath return filePath:"+filePath);
			return filePath;
	}
  
  /**
   * Writes platformDeviceId to a file named "system" under the given directory and creates the
   * directory if needed; opening a FileOutputStream replaces any earlier contents.
   */
  static private void saveDeviceId(String fileSavePath){
	  
		// Saves to shared storage are skipped when no external storage is found.
		if (!fileSavePath.equals(getPrivateDataPath()) && IsSdcardExist() == false) {
			NDKPlatform.NDKPlatformLogs("getDeviceIdAndStore sdcard not exist");
			Log.i(TAG, "getDeviceIdAndStore: noSDCard");
			return;
		}
		
		if(platformDeviceId == null || platformDeviceId.length()==0) {
			NDKPlatform.NDKPlatformLogs("getDeviceIdAndStore invalid platformDeviceId");
			Log.i(TAG, "getDeviceIdAndStore: invalid platformDeviceId");
			return;
		}
		
		Log.i(TAG, "getDeviceIdAndStore" + platformDeviceId);

		File file = new File(fileSavePath,"system");
		File destDir = new File(fileSavePath + "/");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream write = new FileOutputStream(file);
			write.write(platformDeviceId.getBytes());
			write.close();
		} catch (IOException e) {

			Log.d(TAG, "saveDeviceId Exception : " + e.getMessage());
		}
  }

  
/**
 * Only reads: it loads the "system" file under the given path into platformDeviceId and writes
 * nothing back.
 */
static private void getDeviceIdAndStore(String fileSavePath){
	  
	if (!fileSavePath.equals(getPrivateDataPath()) && IsSdcardExist() == false) {
		NDKPlatform.NDKPlatformLogs("getDeviceIdAndStore sdcard not exist");
		Log.i("getDeviceIdAndStore:", "noSDCard");
		return;
	}
	
	Log.i(TAG, "getDeviceIdAndStore" + platformDeviceId);

	File file = new File(fileSavePath,"system");
	Log.i(TAG, "getDeviceIdAndStore 11: exists:" + platformDeviceId);

	try {
		if (file.exists()) {
			
			Log.i(TAG, "getDeviceIdAndStore 12: exists:" + platformDeviceId);
			FileInputStream read = new FileInputStream(file);
			// For a fresh FileInputStream, available() gives the file size. The bytes are decoded
			// as UTF-8, and a saved UUID is plain ASCII, so it reads back unchanged.
			int len = read.available();
			byte[] bytes = new byte[len];
			read.read(bytes);
			// A file of zero or one byte is ignored and leaves platformDeviceId unchanged, so the
			// caller moves on to the next source.
			if(len > 1) {
				Log.i(TAG, "getDeviceIdAndStore 13: exists:" + platformDeviceId);
				platformDeviceId = new String(bytes, "utf-8");
				Log.i(TAG, "platformDeviceId: exists:" + platformDeviceId);
			}else {
				Log.i(TAG, "platformDeviceId: error:" + platformDeviceId);
			}
			read.close();
		}
	} catch (IOException e) {

		Log.d(TAG, "getDeviceIdAndStore " + e.getMessage());
	}
}
  
  
  /**
   * Checks /sdcard-ext/ first, then the mounted state of primary external storage, and records the
   * matching directory name in downDir for getDeviceIdSavePath.
   */
  public static boolean IsSdcardExist() {
		File sdcardDir = new File("/sdcard-ext/");
		boolean sdCardExist = sdcardDir.exists();
		if (sdCardExist == true) {
			downDir = "sdcard-ext";
			return true;
		} else {
			String mountedStatus = Environment.getExternalStorageState();
			if (mountedStatus.equals(Environment.MEDIA_MOUNTED)) {
				downDir = "sdcard";
				return true;
			} else {
				return false;
			}
		}
	}
  
  
}
