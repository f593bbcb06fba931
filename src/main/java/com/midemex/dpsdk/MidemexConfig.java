/*
 * Holds the SDK's process-wide state as static fields and drives login from the game activity.
 * MidemexPlatformInit must run first, because gotoLogin, getIsFast and both login paths read
 * gameActivity. gotoLogin picks a path from the saved flag: "1" resolves a device id and runs
 * FastLoginCallable, "2" reads saved credentials and runs NormalLoginCallable, and anything else
 * opens the login screen. Each login path posts a progress dialog through mHandler, submits its
 * callable to a new executor and blocks on the result, while the callable writes back the user
 * fields and result.
 */
package com.midemex.dpsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.midemex.midemexHttp.ApiResult;
import com.midemex.midemexHttp.SgameApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.util.EncodingUtils;

public class MidemexConfig {
	public static int APPID = 0;
	public static int APPKEY = 0;	
	/**
	 * Set by MidemexPlatformInit and used as the context for preferences, toasts, the progress
	 * dialog and starting the login activity.
	 */
	public static Activity gameActivity;
	public static String LOGIN_STRING = "";
	public static String MIDEMEX_USERNAME = "";
	public static String MIDEMEX_USERID = "";
	public static String MIDEMEX_PASSWORD = "";
	public static String MIDEMEX_PLATFORM = "";
	public static String MIDEMEX_PASSPORT = "";
    
	public static final int MIDEMEX_LOGIN_REQUEST = 1;
	public static final int MIDEMEX_REGISTER_REQUEST = 2;
	
	public static final int MIDEMEX_PAYMENT_REQUEST = 3;
	public static final int MIDEMEX_SENDPHOTO_REQUEST = 4;
	
	public static final int MIDEMEX_FAST_REQUEST = 5;
	/**
	 * Device identifier sent by the device-id login. getDeviceIdAndStore fills it from the stored
	 * file, from the telephony or Wi-Fi id, or from a random UUID.
	 */
	public static String platformDeviceId = "";
	
	public static boolean isBindUI;
	/**
	 * Outcome code of the latest login. The callables write it on the worker thread, and 1 means
	 * success; each login resets it to 0 first.
	 */
	static int result;
    /**
     * Handler() binds to the looper of the thread that first loads this class, so all posted
     * dialog and toast work runs on that thread.
     */
    final static Handler mHandler = new Handler();
    public static void MidemexPlatformInit(Activity activity) {
    	gameActivity = activity;
    }
    /**
     * Last id read from the telephony or Wi-Fi service, or a generated UUID. The background poll
     * in getLocalMacAddress can also write it later.
     */
    public static String macAddress = null;
    /**
     * Returns true only when an active network exists and reports itself available. A missing
     * connectivity service or no active network gives false.
     */
    public static boolean canNetworkUseful(Context act) 
    { 
    	boolean bReturn = false; 
    	ConnectivityManager conManager=(ConnectivityManager)act.getApplicationContext()
    	         .getSystemService(Context.CONNECTIVITY_SERVICE); 
    	if(conManager != null){
    		NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
    		if(networkinfo != null)
    		{
    			if (networkinfo.isAvailable()) 
    	    	{
    				bReturn = true; 
    	    	} 
    		}    		
    	}	
    	return bReturn; 
    } 
    /**
     * Set by IsSdcardExist to the storage root it found, and used to build the shared id file
     * path.
     */
    public static String downDir="sdcard"; 
    /**
     * Reads the hardware id first as a fallback, then lets an id stored in the app's files
     * directory, or else on shared storage, override it, so the device keeps one id across runs.
     * When neither file exists, it writes the hardware id, or a new UUID if none was found, to the
     * private file. With no shared storage it returns at once and leaves platformDeviceId
     * unchanged.
     */
    public static void  getDeviceIdAndStore(Context context) throws IOException {  
    	if(IsSdcardExist() == false){
    		Log.i("getDeviceIdAndStore:", "noSDCard");
    		return;
    	}
        getLocalMacAddress(context);
        if (macAddress != null) {  
        	platformDeviceId = macAddress;  
        }  
        String path = context.getFilesDir().getPath();
        File saveFile = new File(path,"system");  
        // An id that an earlier install kept on shared storage is still read, so its guest account stays.
        File sharedFile = new File("/"+downDir+"/Android/data/com.midemex.SGCard","system");
        if(!saveFile.exists() && sharedFile.exists()){
            saveFile = sharedFile;
        }
        if(saveFile.exists()){  
            FileInputStream inStream = new FileInputStream(saveFile);  
            // Reads the whole file in one call, sized by available(); the file holds only the id
            // string written below.
            byte[] buffer = new byte[inStream.available()];  
            inStream.read(buffer);  
            String systemStr = EncodingUtils.getString(buffer, "UTF-8");  
          
            platformDeviceId = systemStr;  
        	Log.i("platformDeviceId: exists:", platformDeviceId);
            inStream.close();  
        }  
        else{  
            File e = new File(path+"/");  
            e.mkdirs();  
            if (macAddress == null) {  
            	UUID uid = UUID.randomUUID();  
            	macAddress = uid.toString(); 
            }  
            // saveFile is the private file on this branch, because the shared file is chosen only
            // when it exists.
            FileOutputStream outStream = new FileOutputStream(saveFile);        
            outStream.write(macAddress.getBytes());  
            outStream.close();  
            platformDeviceId = macAddress;  
        	Log.i("platformDeviceId: notexists:", platformDeviceId);
        }  
    }
	/**
	 * Tries the telephony device id first and then the Wi-Fi MAC, and does nothing when the Wi-Fi
	 * service is missing. When both are null and Wi-Fi is off, a background thread turns Wi-Fi on
	 * and retries up to 10 times, 500 ms apart (about 5 seconds). That thread stores any id it
	 * finds in macAddress, and the caller does not wait for it.
	 */
	public static void getLocalMacAddress(Context context) { 
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		if(wifi != null)
		{
			macAddress = tm.getDeviceId();
			if(macAddress == null)		
			{
				WifiInfo info = wifi.getConnectionInfo(); 
				macAddress = info.getMacAddress();
			}		
			if(macAddress == null && wifi.isWifiEnabled() == false)
			{
				// Turn wifi on and poll for an id in the background
				new Thread() {  
					@Override  
					public void run() {  
						try {  
							wifi.setWifiEnabled(true);  
							for (int i = 0; i < 10; i++) { 
								macAddress = tm.getDeviceId();
								if(macAddress == null)		
								{
									WifiInfo info = wifi.getConnectionInfo(); 
									macAddress = info.getMacAddress();
								}		
								if(macAddress != null)
									break;
								Thread.sleep(500);  
							}
						} catch (InterruptedException e) {  
							Thread.currentThread().interrupt();  
						}  
					}  
				}.start();
			}
		}
	}
    /**
     * Prefers an existing /sdcard-ext/ directory and otherwise accepts mounted primary external
     * storage, setting downDir to match. Returns false when neither holds.
     */
    public static boolean IsSdcardExist()  
    {  
        boolean sdstatus = false;  
        File download = new File("/sdcard-ext/");  
         
        if( download.exists() )  
        {  
            downDir="sdcard-ext";  
            sdstatus = true;  
        }  
        else if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))   
        {  
            //SD卡已装入，具有读写权限  
            downDir="sdcard";  
            sdstatus = true;  
        }  
        return  sdstatus;
    }  
    /**
     * Returns true only when a saved-flag login finishes with "1". An interrupted or failed wait
     * leaves logined empty, which counts as not logged in. The fallback starts the login activity
     * for MIDEMEX_LOGIN_REQUEST and returns false, leaving the outcome to that activity.
     */
    public static boolean gotoLogin(){
    	boolean isLogin = true;
    	String logined = "";

	    	if(MidemexConfig.getIsFast().equals("1")){
	        	try {
	        		logined = FastLogin();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	        	if(!logined.equals("1"))
	        		isLogin = false;
	    	}
	    	else if(MidemexConfig.getIsFast().equals("2")){
	        	try {
	        		logined = NormalLogin();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
	        	if(!logined.equals("1"))
	        		isLogin = false;
	    	}
	    	else{
	        	Intent intent = new Intent(gameActivity, MidemexLoginActivity.class);
	        	gameActivity.startActivityForResult(intent, MIDEMEX_LOGIN_REQUEST);
	        	isLogin = false;	    		
	    	}
    	return isLogin;
    }
    
    /**
     * Blocks the calling thread on task.get() until the request returns. The posted dialog work
     * runs on mHandler's thread, so it cannot run while that same thread is blocked here.
     */
    public static String FastLogin() throws InterruptedException, ExecutionException {
    	result = 0;  
        SgameApi api = new SgameApi(null);
        final ApiResult apiResult = new ApiResult();
        try {
			getDeviceIdAndStore(gameActivity);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.i("deviceId: ", platformDeviceId);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
        		MidemexProgress.createProgress(gameActivity, gameActivity.getString(R.string.Logining));
            }

        });
        // Builds a new pool on each call but submits only one task; shutdown lets the pool thread
        // end after that task.
        ExecutorService exec = Executors.newFixedThreadPool(3);
        Callable<String> call = new FastLoginCallable(api, apiResult);
		Future<String> task = exec.submit(call); 
		String value = task.get();

		exec.shutdown();
		Log.i("return:", value);
		return value;
    }
   
    /**
     * Follows the same sequence as FastLogin, but the request uses the username and password
     * loaded by getUserInfo instead of a device id.
     */
    public static String NormalLogin() throws InterruptedException, ExecutionException {
    	result = 0;  
        SgameApi api = new SgameApi(null);
        final ApiResult apiResult = new ApiResult();
		getUserInfo(gameActivity);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
        		MidemexProgress.createProgress(gameActivity, gameActivity.getString(R.string.Logining));
            }

        });
        ExecutorService exec = Executors.newFixedThreadPool(3);
        Callable<String> call = new NormalLoginCallable(api, apiResult);
		Future<String> task = exec.submit(call);
		String value = task.get();

		exec.shutdown();
		Log.i("return:", value);
		return value;
    }
    /**
     * Reads a comma-separated "username,password" string from the User_Infos preferences. For
     * example, "name,pw" sets both fields, "name" sets only the username, and an absent entry
     * leaves both unchanged.
     */
    public static void getUserInfo(Context context){
    	int sdkInt = Build.VERSION.SDK_INT;
		String info = context.getSharedPreferences("User_Infos", sdkInt > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("", "");
		if(info != null && info != ""){
			String[] temp = info.split(",");
			if(temp[0] != null && temp[0] != ""){
				MidemexConfig.MIDEMEX_USERNAME= temp[0];
			}
			if(temp.length > 1 && temp[1] != null && temp[1] != ""){
				MidemexConfig.MIDEMEX_PASSWORD= temp[1];
			}
		}
    }
    /**
     * Returns the saved login-mode flag, or "0" when none is stored. The callables write "1" or
     * "2" after a successful login.
     */
    public static String getIsFast(){
    	int sdkInt = Build.VERSION.SDK_INT;
		String info = gameActivity.getSharedPreferences("fast_string", sdkInt > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("isFast", "");
		if(info == null || info.equals("")){
			Log.i("getIsFast:","0");
			return "0";
		}
		else{
			Log.i("getIsFast:",info);
			return info;
		}
	}
    /**
     * Stores "0", so the next gotoLogin falls through to the login screen.
     */
    public static void forgetFast(){
    	MidemexLoginActivity.saveIsFast(gameActivity, "0");
    }
}
