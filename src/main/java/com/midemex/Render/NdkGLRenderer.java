/*
 * Connects the Android GLSurfaceView render callbacks to native engine functions and, on the first
 * surface size change after each surface creation, starts the game's update flow. Surface creation
 * initializes the native side with the pack path, name, MAC string, asset manager and user agent.
 * Each frame calls the native draw, ticks the surface timer and can capture one screenshot. The
 * first onSurfaceChanged computes a 720x1280 design-space scale and offsets into static fields and
 * builds loading-screen markup. It then picks an update archive name and mirror URLs, passes them
 * to nativeStartUpdate, and polls a state endpoint on a background thread whose reply leads to a
 * native alert, a maintenance link or a retry dialog. The static scale fields are also read by
 * IsInArea to hit-test touch points.
 */
package com.midemex.Render;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midemex.SLGGame.MainAct;
import com.midemex.platform.NDKPlatform;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NdkGLRenderer implements GLSurfaceView.Renderer  {
	 private int m_nWidth;
	 private int m_nHeight;
	 private String m_sPackPath;
	 private String m_sPackName;
	 private String m_swifimac;
	 private static String tag="NdkGLRenderer";
	 /**
	  * Static flag that limits the layout and update setup to once per surface creation:
	  * onSurfaceCreated resets it to 0, and the first onSurfaceChanged sets it to 1.
	  */
	 private static int m_nShowUpdate=0;
	 
	 
    /**
     * Only TakeScreen reads these, to size the glReadPixels buffer and the bitmap, so they must
     * match the current surface size or the capture covers the wrong area.
     */
    public void SetWH(int w,int h) {
    	m_nWidth=w;
    	m_nHeight=h;
    }
    /**
     * The stored values are passed to nativeOpenglInit in onSurfaceCreated, so they must be set
     * before the GL thread creates the surface.
     */
    public void SetPackPath(String sPath,String name,String wifiMac) {
    	m_sPackPath = sPath;
    	m_sPackName = name;
    	m_swifimac=wifiMac;
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Resetting the flag here lets the next onSurfaceChanged rebuild the layout and restart
    	// the update flow after the GL context is created again.
    	m_nShowUpdate=0;
    	
    	Log.i("UA2","us is "+MainAct.m_sUserAgent);
    	// assetManager is a field initializer that reads MainAct.midemexMainAct, so that activity
    	// must already exist when this renderer is constructed.
    	nativeOpenglInit(m_sPackPath,m_sPackName,m_swifimac,assetManager,MainAct.m_sUserAgent);
    	
		try {
			// The chmod only runs when external storage is mounted; any exception from exec is
			// caught and only logged, and the process result is never read.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String  command			= "chmod 777 " + new File("/mnt/sdcard/dipandebug/*").getAbsolutePath();
				Log.i("nixiangbudaode", "command = " + command);				
				Runtime.getRuntime().exec(command);
			 }
		}
		catch (Exception e) {
			Log.d("nixiangbudaode","OH no write SDcard faild");
		}
    }
    /**
     * These public methods forward their arguments unchanged to the matching native functions and
     * keep no state on the Java side.
     */
    public void OpenglClear() {
    	nativeOpenglClear();
    }
    
    public void timerCome() {
    	nativeTimerCome();
    }
    public void handleTouchEvent(int _type, int _index, float _fX, float _fY)
    {
    	
    	nativeHandleTouches(_type,_index, _fX, _fY);
    }
    
    public void InsertText(String msg,int at) {
    	nativeInsertText(msg,at);
    }
    public void MemoryWarning(int level) {
    	nativeMemoryWarning(level);
    }

    
    public void AppAlertOK(int from ,int way,String msg) {
    	nativeAlertOK(from ,way ,msg);
    }
    
    public void keyboardRect(int width,int height) {
    	nativekeyboardRect(width,height);
    }
    public void inputRect(int type,int width,int height,String text) {
    	nativeInputRect(type,width,height,text);
    }
    
    /**
     * Evaluated once at construction, not per surface, so the same AssetManager goes to every
     * nativeOpenglInit call.
     */
    private AssetManager assetManager = MainAct.midemexMainAct.getAssets();
    

    /**
     * nmin is the uniform scale from 720x1280 design units to pixels; the offsets and screen sizes
     * below are in design units, and all five stay static so IsInArea can use them.
     */
    public static float nmin;
    public static float g_x_offset_main;
    public static float g_y_offset_main;
    public static float g_screen_h;
    public static float g_screen_w;
    
    /**
     * Example: with w=1080 and h=2340, right=1.5 and down=1.828, so nmin=1.5, the x offset is 0,
     * the y offset is (2340-1920)/2/1.5=140, and the screen is 720x1560 design units.
     */
    public void changescreensize(int w ,int h) {
    	float right=w/720.0f; 
	    float down=h/1280.0f;
	    nmin=right;
	    // Taking the smaller ratio makes the whole 720x1280 area fit on screen, and the leftover
	    // space on the other axis becomes the margins.
	    if(right>down) {
	    	nmin=down;
	    }
	    
	    
	    g_x_offset_main=(w-720.0f*nmin)/2.0f/nmin;
	    g_y_offset_main=(h-1280.0f*nmin)/2.0f/nmin;
	    g_screen_w=w/nmin;
	    g_screen_h=h/nmin;
	    // Because nmin is the smaller ratio, both offsets are already at least zero apart from
	    // float rounding; the clamps keep them from going below zero.
	    if(g_x_offset_main<0){
	    	g_x_offset_main=0;
	    }
	    if(g_y_offset_main<0){
	    	g_y_offset_main=0;
	    }

    }
    /**
     * Border-image markup built by main_buildSide and appended after the loading frame markup in
     * onSurfaceChanged.
     */
    public String bg="";
    /**
     * Requires changescreensize to have run first. Example: if g_screen_w=800, each margin is 40
     * and is raised to 160 with cha_ss=120, so both images start at -120 and only their inner 40
     * units show.
     */
    public void main_buildSide() {
    	bg="<mx:Canvas id=\"bg_maingame0\" x=\""+"0"+"\" y=\""+"0"+"\" width=\""+String.valueOf(g_screen_w)+"\" height=\""+String.valueOf(g_screen_h)+"\">";
		if(g_screen_w>720){
    		float left_right_width=g_screen_w-720;
    		left_right_width=left_right_width/2.0f;
    		float width_ss=left_right_width;
    		float cha_ss=0.0f;
    		if(width_ss<160.0f){
    			cha_ss=160.0f-width_ss;
    			width_ss=160.0f;
    		}
    		float l_x=0.0f-cha_ss;
    		
    		bg=bg+"<mx:Image source=\"../assets@images@bg01Left.png\" height=\""+String.valueOf(1280)+"\" width=\""+String.valueOf(width_ss)+"\" x=\""+String.valueOf(l_x)+"\" y=\""+"0"+"\"/>";
    		bg=bg+"<mx:Image source=\"../assets@images@bg01Right.png\" height=\""+String.valueOf(1280)+"\" width=\""+String.valueOf(width_ss)+"\" right=\""+String.valueOf(l_x)+"\" y=\""+"0"+"\"/>";
    		
    	}
    	
    	
    	// The top and bottom bars have a minimum height of 88. Example: if g_screen_h=1560, each
    	// margin is 140, so t_y=0 and b_y=1280+140=1420, which places the bottom bar right under
    	// the 720x1280 frame.
    	if(g_screen_h>1280){
    		float top_bottom_height=g_screen_h-1280;
    		top_bottom_height=top_bottom_height/2.0f;
    		float height_ss=top_bottom_height;
    		float cha_ss=0.0f;
    		if(height_ss<88.0f){
    			cha_ss=88.0f-height_ss;
    			height_ss=88.0f;
    		}
    		float t_y=0.0f-cha_ss;
    		float b_y=1280+g_y_offset_main;
    		bg=bg+"<mx:Image source=\"../assets@images@bg01Top.png\" width=\""+String.valueOf(720)+"\" height=\""+String.valueOf(height_ss)+"\" x=\""+"0"+"\" y=\""+String.valueOf(t_y)+"\"/>";
    		bg=bg+"<mx:Image source=\"../assets@images@bg01Bottom.png\" width=\""+String.valueOf(720)+"\" height=\""+String.valueOf(height_ss)+"\" x=\""+"0"+"\" y=\""+String.valueOf(b_y)+"\"/>";
    	}
    	bg=bg+"</mx:Canvas>";
	}
	  /**
	   * Each of these helpers returns its one character only when passed its own index and returns
	   * "" otherwise, so GetString gets every character because it passes the matching numbers 1
	   * to 7.
	   */
	  static String GetString1(int b1) {
		if(b1==1){
			return "h";
		}
		return "";
	}

	static String GetString2(int b2) {
		if(b2==2){
			return "t";
		}
		return "";
	}
	
	static String GetString3(int b3) {
		if(b3==3){
			return "t";
		}
		return "";
	}

	static String GetString4(int b4) {
		if(b4==4){
			return "p";
		}
		return "";
	}
	static String GetString5(int b5) {
		if(b5==5){
			return ":";
		}
		return "";
	}
	static String GetString6(int b6) {
		if(b6==6){
			return "/";
		}
		return "";
	}
	static String GetString7(int b7) {
		if(b7==7){
			return "/";
		}
		return "";
	}


	// Builds the "http://" scheme prefix
	static  String GetString() {
		return GetString1(1)+GetString2(2)+GetString3(3)+GetString4(4)+GetString5(5)+GetString6(6)+GetString7(7);
	}
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	
    	// The native side is told about every size change, including repeated ones; only the setup
    	// below is guarded by the flag.
    	onNdkSurfaceChanged(width,height,0); 
    	// The first call after surface creation sets the flag and continues; later calls return
    	// here.
    	if(m_nShowUpdate==0){
    		m_nShowUpdate=1;
    	}else {
    		return;
    	}
    	changescreensize(width,height);
    	main_buildSide();
    	Log.i("w:", String.valueOf(width));
		Log.i("h:", String.valueOf(height));
    	Log.i("nmin:", String.valueOf(nmin));
    	// The outer canvas places the 720x1280 frame at the letterbox offsets and holds the
    	// loading layer, the progress bar and the labels __updatetext and __updatenumtext. The
    	// re-login image sits at x=165 and y=933, close to the 165..600 by 950..1030 region tested
    	// by IsInArea.
    	String net="<mx:Canvas id=\"game_frame0\" width=\""
    			+String.valueOf(720)
    			+"\" height=\""+String.valueOf(1280)+"\" y=\""+
    			String.valueOf(g_y_offset_main)+"\" x=\""+String.valueOf(g_x_offset_main)+"\">" +
							"<mx:Canvas id=\"loaddiv0\" width=\""+String.valueOf(720)+"\" height=\""+String.valueOf(1280)
							+"\"> " +
							"<mx:Image source=\"assets@images@loadingImg01.png\" y=\"0\" width=\""+String.valueOf(720)+"\" height=\""+String.valueOf(1280)+"\"/>" +
							"<mx:Image source=\"assets@images@logo.png\" x=\""+String.valueOf(87)+"\" y=\""+String.valueOf(41)+"\" width=\""+String.valueOf(545)+"\" height=\""+String.valueOf(264)+"\"/>" +
							"<mx:Image source=\"assets@images@loadingBg01.png\" x=\""+String.valueOf(41)+"\" y=\""+String.valueOf(1059)+
							"\" width=\""+String.valueOf(648)+"\" height=\""+String.valueOf(110)+"\"/>" +
							"<mx:Image source=\"assets@images@loadingBg02.png\" x=\""+String.valueOf(41)+"\" y=\""+String.valueOf(1059)+
							"\" width=\""+String.valueOf(648)+"\" height=\""+String.valueOf(110)+"\"/>" +
							"<mx:Canvas id=\"__updateroll\" width=\"1\" height=\""+String.valueOf(45)+"\" horizontalScrollPolicy=\"off\" x=\""+String.valueOf(80)+"\" y=\""+String.valueOf(1092)+"\">" +
							"<mx:MovieDiv  mouseThrough=\"true\" showone=\"0\" x=\"0\" y=\"0\" mouseThrough=\"true\">" +
							"<mx:Movie x=\""+String.valueOf(3)+"\" y=\""+String.valueOf(5)+"\" source=\"assets@moive@moive_loadpro.png\" mouseThrough=\"true\" playnum=\"-1\"/>" +
							"</mx:MovieDiv>"+
							"</mx:Canvas>"+

							"<mx:Label id=\"__updatetext\" text=\"Checking...\" Stroke=\"2\" fontSize=\"20\" x=\""+String.valueOf(77)+"\" color=\"0xfdda17\" y=\""+String.valueOf(1167)+"\"/> " +
							"<mx:Label id=\"__updatenumtext\" text=\"0%\" Stroke=\"2\" fontSize=\"20\" right=\""+String.valueOf(100)+"\" color=\"0xfdda17\" y=\""+String.valueOf(1167)+"\"/> " +


							"</mx:Canvas> " +

    		"<mx:sound id=\"soundloading0\" source=\"assets@sound@loading.ogg\" play=\"true\" loop=\"-1\"/>" +
    		"<mx:Canvas id=\"tellUs_main\" width=\"720\" height=\"1280\" mouseThrough=\"true\">" +
    		"<mx:Image source=\"assets@images@img01ReLogin.png\" y=\""+933+"\" x=\""+165+"\" setts=\"4\" />" +
    		"</mx:Canvas>" +
			"</mx:Canvas>"+bg;



		Log.d("nixiangbudaode", net);
		// The test package name picks the ".test" archive, and a partner name compared
		// case-insensitively picks the partner archive, so there are four possible names.
		if(checkLuacode()){
			if(MainAct.PARTNER_NAME !=null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")){
				MainAct.updateZipName="gameinfo_amazon.1.40.test.zip";
			}else{
				MainAct.updateZipName="gameinfo.1.40.test.zip";
			}
		}else{
			if(MainAct.PARTNER_NAME !=null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")){
				MainAct.updateZipName="gameinfo_amazon.1.40.zip";
			}else{
				MainAct.updateZipName="gameinfo.1.40.zip";
			}
		}
    	 // Six mirror entries share the same path and query, so MainAct.nativeUri must have at
    	 // least six slots.
    	 MainAct.nativeUri[0] = GetString()+"update.gamehost.example:8002/"+MainAct.updateZipName+"?a=1";
    	 MainAct.nativeUri[1] = GetString()+"203.0.113.10:8002/"+MainAct.updateZipName+"?a=1";
    	 MainAct.nativeUri[2] = GetString()+"update1.gamehost.example:8002/"+MainAct.updateZipName+"?a=1";
    	 MainAct.nativeUri[3] = GetString()+"update.gamehost-net.example:8002/"+MainAct.updateZipName+"?a=1";
    	 MainAct.nativeUri[4] = GetString()+"update1.gamehost-net.example:8002/"+MainAct.updateZipName+"?a=1";
    	 MainAct.nativeUri[5] = GetString()+"update.gamehost-me.example:8002/"+MainAct.updateZipName+"?a=1";
    	 // The random value is appended directly after "?a=1", then "|" and the stored MD5 value,
    	 // giving for example "...?a=1<random>|1" when no MD5 is stored.
    	 String netStart=GetString()+"update.gamehost.example:8002/"+MainAct.updateZipName+"?a=1";
    	 netStart+=""+MainAct.midemexMainAct.getRandom();
    	
    	 netStart+="|"+getMd5Data()+"";
    	 Log.i("hp:", netStart);
		String title = "Checking...";
		String updatingText = "Updating...";

    	// Arguments are positional and map to uistr, updateurl, checkstr, updatestr, rollPostion,
    	// s2, len, fmin, fmin2 and debug, so their order must follow the native declaration.
    	nativeStartUpdate(net,
    			netStart, // url
    			title, // text :checking
				updatingText,
    			565,
    			"assets@ARIAL.png",
				1,
    			nmin,
    			nmin,
				1
		);
    	// When checkApkVliable returns true, the surface timer control is called with 1 and then
    	// with 0, in that order.
    	if(MidemexGLSurfaceView.checkApkVliable()){
    		Log.i("nixiangbudaode", "change ==timer0");
    		MainAct.surface.TimerControl(1);
    		MainAct.surface.TimerControl(0);
    	}

    	// The request is posted to the UI thread, delayed 500 ms on the main looper, and then run
    	// on a new thread, because checkMaintain blocks on network I/O, which Android does not
    	// allow on the main thread.
    	MainAct.midemexMainAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread() {
							@Override
							public void run() {
								checkMaintain();
							}
						}.start();
					}
				}, 500);
			}
		});


    	
    }

	/**
	 * Runs off the UI thread. A reply of "1" sends the native alert for the test package and
	 * otherwise opens MainAct.maintainurl after 1 s. A reply of "0" sends the alert. Any other
	 * reply, including "-1" from a failed request, shows a dialog that retries.
	 */
	private static void checkMaintain(){
		String result="0";
		// The random suffix is appended directly after "a=1", giving each poll a distinct URL.
		String url = "https://update.gamehost.example/gamestate.zip?a=1" + MainAct.midemexMainAct.getRandom();
		try {
			result = executeHttpGet(url);
		} catch (InterruptedException e) {
			e.printStackTrace();
			result="0";
			Log.i(tag, "error 1:"+e.getMessage());
		} catch (ExecutionException e) {
			e.printStackTrace();
			result="0";
			Log.i(tag, "error 2:"+e.getMessage());
		}
		Log.i(tag, "result:"+result);
		// The comparisons are exact. readLine strips line endings and the lines are joined without
		// separators, so a body of "1\n" still matches "1".
		if(result.equals("1")){
			if(checkLuacode()){
				MainAct.surface.AppAlertOK(1, 0,  GetString()+"update.gamehost.example:8002/"+MainAct.updateZipName+"?a=1"+MainAct.midemexMainAct.getRandom());
			}else{
				MainAct.midemexMainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								NDKPlatform.CallConentToSocial(4, MainAct.maintainurl);
							}
						}, 1000);
					}
				});

			}
		}else if (result.equals("0")){
			MainAct.surface.AppAlertOK(1, 0,  GetString()+"update.gamehost.example:8002/"+MainAct.updateZipName+"?a=1"+MainAct.midemexMainAct.getRandom());
		}else{
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder db = new AlertDialog.Builder(
							MainAct.midemexMainAct).setTitle("Prompt");
					db.setMessage("Please check your network and try again!");
					db.setNegativeButton("Try again",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread() {
								@Override
								public void run() {
									checkMaintain();
								}
							}.start();
						}
					});

					// The dialog cannot be cancelled, so only "Try again" closes it. If the
					// activity is finishing it is not shown at all, and no further retry happens.
					db.setCancelable(false);
					if (!MainAct.midemexMainAct.isFinishing()) {
						db.show();
					}
				}
			});


		}
	}

	/**
	 * Returns true only for one package name, compared case-insensitively. The result selects the
	 * test archive and the test branch of checkMaintain.
	 */
	private static boolean checkLuacode(){
		String pName = MainAct.midemexMainAct.getPackageName();
		if(pName !=null && pName.equalsIgnoreCase("com.solbelor.midemex.slggameglobal.test")){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Runs synchronously on the caller's thread with 5 s connect and read timeouts. writeBytes
     * sends only the low byte of each char, so param must be ASCII, for example already
     * URL-encoded. The response lines are joined without separators, and any exception gives "-1".
     */
    public static String executeHttpPost(String url,String param) {	
    	HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			String response = "";
			URL url2 = new URL(url);
			//获取HttpURLConnection连接对象
			connection = (HttpURLConnection) url2.openConnection();
			//设置连接属性
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Charset", "utf-8");
			//获取输出流
			DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			os.writeBytes(param);
			os.flush();
			os.close();
			//获取响应流
			in = new InputStreamReader(connection.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			response = buffer.toString();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return  "-1";
    }
    
    /**
     * Submits the request to a new pool and blocks in task.get() until it finishes, so the caller
     * waits up to the connect timeout plus the read time. Interrupts and task failures come out as
     * the declared exceptions.
     */
    public static String executeHttpGet(final String httpuri) throws InterruptedException, ExecutionException  {
        ExecutorService pool = Executors.newFixedThreadPool(3);//设定启动的线程数量
        //Callable<T>是有返回结果的线程，Runnable<T>是没返回结果的线程
        Future<String> task = pool.submit(new Callable<String>() {
            // Stays "-1" when any exception occurs inside call(), and that value is what
            // checkMaintain treats as the retry case.
            String returnresult="-1";
			@Override
            public String call() throws Exception {
    			HttpURLConnection connection = null;
        		InputStreamReader in = null;
        		try {
        			String response = "";
        			URL url2 = new URL(httpuri);
        			//获取HttpURLConnection连接对象
        			connection = (HttpURLConnection) url2.openConnection();
        			//设置连接属性
        			connection.setDoInput(true);
        			connection.setDoOutput(false);
        			connection.setConnectTimeout(5000);
        			connection.setReadTimeout(5000);
        			connection.setRequestMethod("GET");
        			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        			connection.setRequestProperty("Charset", "utf-8");
        			//获取响应流
        			in = new InputStreamReader(connection.getInputStream());
        			BufferedReader reader = new BufferedReader(in);
        			StringBuffer buffer = new StringBuffer();
        			String line = "";
        			while ((line = reader.readLine()) != null) {
        				buffer.append(line);
        			}
        			response = buffer.toString();
        			if(response!=null){
        				returnresult=response;
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
            		Log.i(tag, "executeHttpGet error 1:"+e.getMessage());
        		} finally {
        			if (connection != null) {
        				connection.disconnect();
        			}
        			if (in != null) {
        				try {
        					in.close();
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        		}
                return returnresult;
            }
        });
        
        String result=task.get();
        pool.shutdown(); //关闭线程池
        Log.i("return:", result);
        return  result;
    }
    
    private static String GetHttp(final String httpuri) throws InterruptedException, ExecutionException  {
        // Like executeHttpGet, this blocks the caller in task.get() until the request callable
        // returns, then shuts the pool down and logs the result.
        ExecutorService pool = Executors.newFixedThreadPool(3);//设定启动的线程数量
        Future<String> task = pool.submit(new Callable<String>() {
			@Override
            public String call() throws Exception {
    			try {
    				URL url2 = new URL(httpuri);
    				//获取HttpURLConnection连接对象
    				HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
    				//设置连接属性
    				conn.setDoInput(true);
    				conn.setDoOutput(true);
    				conn.setConnectTimeout(5000);
    				conn.setReadTimeout(5000);
    				conn.setRequestMethod("GET");
    				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
    				conn.setRequestProperty("Charset", "utf-8");

					InputStreamReader in = new InputStreamReader(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(in);
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                         buffer.append(line);
                    }

                    if(buffer.toString()!=null){
                        Log.i("HttpGetMethod Log", "null");
                        return "-1";
                    }else{
                        Log.i("HttpGetMethod Log", "error");
                        return "-1";
                    }
    			} catch (Exception e) {
    				System.out.println(e);
    				return "-1";
    			}
            }
        });
        
        String result=task.get();
        pool.shutdown(); //关闭线程池
        Log.i("return:", result);
        return  result;
    }

 

    /**
     * Takes pixel coordinates and maps the design-space rectangle 165..600 by 950..1030,
     * inclusive, through offset and scale. Example: with nmin=1.5 and zero offsets it accepts x
     * from 247.5 to 900 and y from 1425 to 1545.
     */
    public static boolean IsInArea(float x,float y){
    	Log.i("area:", x+","+y);
    	if(x>=(165+g_x_offset_main )*nmin && x<=(600+g_x_offset_main )*nmin && y>=(950+g_y_offset_main )* nmin && y<=(1030+g_y_offset_main )* nmin){
    		return true;
    		
    	}else {
    		return false;
    	}
    	
    }
	/**
	 * Reads "md5_data" from the "md5_pre" preferences and falls back to "1" when it is missing or
	 * empty, so netStart always has a value after "|".
	 */
	public String getMd5Data(){
		String md5="";
		SharedPreferences sharePreferences = null;
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion > 8) {
			sharePreferences = MainAct.midemexMainAct.getSharedPreferences("md5_pre",Context.MODE_MULTI_PROCESS);
		}else{
			sharePreferences = MainAct.midemexMainAct.getSharedPreferences("md5_pre",0);
		}
		md5 = sharePreferences.getString("md5_data", "");
		if(md5==null || "".equals(md5)){
			md5="1";
		}
		return md5;
	}

    @Override
    public void onDrawFrame(GL10 gl) {
    	// The native draw runs first, so the screenshot below reads back the frame just drawn.
    	onNdkDrawFrame();	
    	MainAct.surface.timerCome1();
    	if(mScreenshot)
    		TakeScreen(gl);
    } 
    
    /**
     * Set by setScreenshotOn and cleared by TakeScreen after one capture, so each request yields
     * one bitmap.
     */
    private boolean mScreenshot = false;
    private Bitmap mLastScreenshot;

    public void setScreenshotOn() {
    	mScreenshot = true;
    }
    
    /**
     * Hands over the last capture and clears it, so a second call returns null until the next
     * capture completes.
     */
    public Bitmap getScreenshot() {
    	Bitmap tmp = mLastScreenshot;
    	mLastScreenshot = null;
    	return tmp;
    }
    
    private void TakeScreen(GL10 gl) {
    	int screenshotSize = m_nWidth * m_nHeight;
    	// The buffer holds 4 bytes per pixel for RGBA, and an int array and a short array of the
    	// same pixel count are allocated after it.
    	ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize * 4);
    	bb.order(ByteOrder.nativeOrder());
    	gl.glReadPixels(0, 0, m_nWidth, m_nHeight, GL10.GL_RGBA,
    			GL10.GL_UNSIGNED_BYTE, bb);
    	int pixelsBuffer[] = new int[screenshotSize];
    	bb.asIntBuffer().get(pixelsBuffer);
    	Bitmap bitmap = Bitmap.createBitmap(m_nWidth, m_nHeight,
    			Bitmap.Config.RGB_565);
    	// The offset of the last row and a stride of -m_nWidth copy rows bottom-up, which flips
    	// the GL image, whose origin is at the bottom-left, into bitmap top-down order.
    	bitmap.setPixels(pixelsBuffer, screenshotSize - m_nWidth, -m_nWidth, 0, 0,
    			m_nWidth, m_nHeight);
    	
    	short sBuffer[] = new short[screenshotSize];
    	ShortBuffer sb = ShortBuffer.wrap(sBuffer);
    	bitmap.copyPixelsToBuffer(sb);

    	// Making created bitmap (from OpenGL points) compatible with
    	// Android bitmap
    	for (int i = 0; i < screenshotSize; ++i) {
    		short v = sBuffer[i];
    		sBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
    	}
    	// Rewinding is needed because copyPixelsToBuffer advanced the position to the end, and
    	// copyPixelsFromBuffer reads from the current position.
    	sb.rewind();
    	bitmap.copyPixelsFromBuffer(sb);

    	mLastScreenshot = bitmap;
    	mScreenshot = false;
    }
    
    /**
     * These resolve only after the library that defines them has been loaded; calling one before
     * that throws UnsatisfiedLinkError.
     */
    private static native void onNdkSurfaceChanged(int w,int h,int d);
    private static native void onNdkDrawFrame();
    private static native void nativeOpenglInit(String sPath,String sName,String sWifi,AssetManager manager,String user_agent);
    private static native void nativeOpenglClear(); 
    private static native void nativeTimerCome();
    private static native void nativeHandleTouches(int _type, int _index, float _fX, float _fY);
    private static native void nativeInsertText(String msg,int at);
    private static native void nativeMemoryWarning(int level);
    private static native void nativeAlertOK(int from ,int way,String msg);
    private static native void nativekeyboardRect(int width,int height);
    private static native void nativeStartUpdate(String uistr, String updateurl, String checkstr, String updatestr, int rollPostion, String s2, int len, float fmin, float fmin2, int debug) ;
    private static native void nativeInputRect(int type,int width,int height,String text);

	 
}
