/*
 * Shows a full-screen form with a username and two password fields, and uses one button either to
 * register a new account or to bind those credentials to this device, depending on
 * MidemexConfig.isBindUI. Both flows check the network and the input on the UI thread, then make
 * the blocking SgameApi call on a new Thread. Results come back to the UI through mHandler. On
 * success, the username, password and passport go into static MidemexConfig fields and the
 * activity finishes. The static main, set in onCreate, is the Context that every toast and
 * progress dialog here uses, including those from the worker threads.
 */
package com.midemex.dpsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midemex.midemexHttp.ApiResult;
import com.midemex.midemexHttp.SgameApi;

import java.io.IOException;

//功能：注册，绑定
public class MidemexRegisterActivity extends Activity{
	/**
	 * Overwritten by each onCreate, so it points at the most recently created instance;
	 * UserRegister and UserBind both depend on it being set.
	 */
	public static MidemexRegisterActivity main = null;
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Return code of the last SgameApi call, written by the worker thread; only 1 is treated as
	 * success.
	 */
	int result = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
			 WindowManager.LayoutParams.FLAG_FULLSCREEN , 
			 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.midemex_register);
		// Assigned before the click listeners exist, so a click can never reach UserRegister or
		// UserBind while main is still unset.
		main = this;
		Button rg = (Button)findViewById(R.id.register);	
		// One button serves both flows; MidemexConfig.isBindUI picks the label here and the action
		// on click.
		if( MidemexConfig.isBindUI)
			rg.setText("立即绑定");
		else rg.setText("立即注册");
		rg.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
				if( !MidemexConfig.isBindUI)
					UserRegister();
				else UserBind();
            }
		});
		
		// Closes the form without any API call or change to MidemexConfig.
		Button re = (Button)findViewById(R.id.dipanregisterclose);
		re.setOnClickListener(new View.OnClickListener(){
           public void onClick(View v) {
			finish();
           }
		});			
	}

	
	/**
	 * Checks run in order: network, empty username, either password empty, then mismatch. The
	 * first failure shows a toast and nothing is sent. Values are trimmed before comparing, so
	 * "abc " and "abc" count as matching.
	 */
	public void UserRegister(){
		boolean networkState = MidemexConfig.canNetworkUseful(this);
		if( !networkState){
			Toast.makeText(main, getString(R.string.CheckNet), Toast.LENGTH_LONG).show();
		}else{
			EditText rn = (EditText)findViewById(R.id.registeruname);
			final String uname = rn.getText().toString().trim();		
			EditText pw1 = (EditText)findViewById(R.id.registerpw1);
			String pword1 = pw1.getText().toString().trim();
			EditText pw2 = (EditText)findViewById(R.id.registerpw2);
			final String pword2 = pw2.getText().toString().trim();
			if( "".equals(rn.getText().toString().trim())){
				Toast.makeText(main, getString(R.string.RegisterNameNull), Toast.LENGTH_LONG).show();
			}else if( "".equals(pw1.getText().toString().trim()) || "".equals(pw2.getText().toString().trim())){
				Toast.makeText(main, getString(R.string.LoginPasswordNull), Toast.LENGTH_LONG).show();
			}else {
				if( !pword1.equals(pword2))	
					Toast.makeText(main, getString(R.string.RegisterPasswordNotSame), Toast.LENGTH_LONG).show();
				else{
					final SgameApi api = new SgameApi(null);
					// Reset so that a 1 left over from an earlier attempt cannot stand in for this
					// call's outcome.
					result = 0;
					final ApiResult apiResult = new ApiResult();
					// Shown here and dismissed inside the worker, whether the call succeeds or
					// fails.
					MidemexProgress.createProgress(main, getString(R.string.Registering));//请稍候...
					new Thread(){
						public void run(){
							// Sends pword2, which equals pword1 once the mismatch check has
							// passed.
							result = api.Register(uname, pword2, apiResult);
							System.out.printf("Register Result=%d\r\n", result);
							MidemexProgress.progressdialog.dismiss();
							if( result == 1){
								Log.i("UId: ", apiResult.values.get("username"));
								// These static fields are the credentials the login screen reads
								// when the posted Login() runs.
								MidemexConfig.MIDEMEX_USERNAME = uname;
								MidemexConfig.MIDEMEX_PASSWORD = pword2;
								MidemexConfig.MIDEMEX_PASSPORT = apiResult.values.get("passport");
								mHandler.post(new Runnable() {
									public void run(){
										Toast.makeText(main, main.getString(R.string.RegisterSuccess), Toast.LENGTH_SHORT).show();
									}
								});
								finish();
								// Posted after finish() so the login screen refreshes and logs in
								// with the credentials stored just above; it needs
								// MidemexLoginActivity.main to be set.
								mHandler.post(new Runnable() {
									public void run(){
										MidemexLoginActivity.main.showUserInfo();
										MidemexLoginActivity.main.Login();
									}
								});			
							}else{
								mHandler.post(new Runnable() {
									public void run(){
										Toast.makeText(main, apiResult.message, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}.start();
				}
			}
		}
	}
	
	/**
	 * Runs only for touches that no child view consumed: a press on empty form space hides the
	 * soft keyboard, then default handling continues.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		      if (this.getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		      }
		}
		return super.onTouchEvent(event);
	}		
	
	/**
	 * Uses the same validation as UserRegister, but first loads the device id and calls Bind
	 * instead of Register.
	 */
	public void UserBind(){
		boolean networkState = MidemexConfig.canNetworkUseful(this);
		if( !networkState){
			Toast.makeText(main, getString(R.string.CheckNet), Toast.LENGTH_LONG).show();
		}else{
			EditText rn = (EditText)findViewById(R.id.registeruname);
			final String uname = rn.getText().toString().trim();		
			EditText pw1 = (EditText)findViewById(R.id.registerpw1);
			String pword1 = pw1.getText().toString().trim();
			EditText pw2 = (EditText)findViewById(R.id.registerpw2);
			final String pword2 = pw2.getText().toString().trim();
			if( "".equals(rn.getText().toString().trim())){
				Toast.makeText(main, getString(R.string.RegisterNameNull), Toast.LENGTH_LONG).show();
			}else if( "".equals(pw1.getText().toString().trim()) || "".equals(pw2.getText().toString().trim())){
				Toast.makeText(main, getString(R.string.LoginPasswordNull), Toast.LENGTH_LONG).show();
			}else {
				if( !pword1.equals(pword2))	
					Toast.makeText(main, getString(R.string.RegisterPasswordNotSame), Toast.LENGTH_LONG).show();
				else{
					final SgameApi api = new SgameApi(null);
					result = 0;
					final ApiResult apiResult = new ApiResult();
					try {
						// An IOException is only printed, so Bind still runs with whatever
						// platformDeviceId already holds.
						MidemexConfig.getDeviceIdAndStore( this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Log.i("deviceId: ", MidemexConfig.platformDeviceId);
					MidemexProgress.createProgress(main, getString(R.string.Binding));//请稍候...
					new Thread(){
						public void run(){
							result = api.Bind(MidemexConfig.platformDeviceId, uname, pword2, apiResult);
							System.out.printf("Register Result=%d\r\n", result);
							MidemexProgress.progressdialog.dismiss();
							if( result == 1){
								Log.i("UId: ", apiResult.values.get("username"));
								// The stored username comes from the response, not from the typed
								// uname.
								String uName = apiResult.values.get("username");
								Log.i("uName:", String.valueOf(uName));
								MidemexConfig.MIDEMEX_USERNAME = uName;
								MidemexConfig.MIDEMEX_PASSWORD = pword2;
								MidemexConfig.MIDEMEX_PASSPORT = apiResult.values.get("passport");
								// Persists the account through the login screen's saveUserInfo,
								// skipped only when the returned name is the empty string.
								if( !"".equals(uName))
									MidemexLoginActivity.saveUserInfo( main);
								
								mHandler.post(new Runnable() {
									public void run(){
										Toast.makeText(main, main.getString(R.string.BindSuccess), Toast.LENGTH_SHORT).show();
									}
								});
								// Unlike registration, a successful bind closes the form without
								// triggering a login.
								finish();
							}else{
								mHandler.post(new Runnable() {
									public void run(){
										Toast.makeText(main, apiResult.message, Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}.start();
				}
			}
		}
	}	
}
