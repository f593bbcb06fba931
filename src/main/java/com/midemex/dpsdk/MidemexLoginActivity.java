/*
 * Runs a login screen with three paths: account name and password checked by a server call, a
 * login by device identifier, and a Facebook session login whose button is hidden on create. Each
 * successful path fills static fields of MidemexConfig, shows a toast, returns the user's name and
 * id in the activity result with RESULT_OK, and finishes. Failures show the server's message or a
 * stock text. The two server calls run on a new thread between MidemexProgress.createProgress and
 * a dismiss of its shared dialog, and their toasts are posted back through mHandler. Saved
 * credentials are read from shared preferences into the fields when the screen opens.
 */
package com.midemex.dpsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midemex.midemexHttp.ApiResult;
import com.midemex.midemexHttp.SgameApi;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MidemexLoginActivity extends Activity {
	public static final String SETTING_INFOS = "User_Infos";
	/**
	 * These fields are static so the static getUserInfo can write into them; they point at the
	 * views of the most recently created instance, assigned in onCreate.
	 */
	private static EditText field_name;
	private static EditText field_pass;
	public static final String USER_INFO = "";
	public final static String NAME = "";//读取用户注册信息的标识

	public final static String PASSWORD = "";
	/**
	 * Set to the current instance in onCreate and used as the Context for toasts, dialogs,
	 * progress and preference writes, including from the login threads.
	 */
	public static MidemexLoginActivity main = null;
	private Button btn_facebook;
	/**
	 * Turned on only by onClickLogin; until then status callbacks just refresh the button, so a
	 * session restored or opened in onCreate cannot finish the screen by itself.
	 */
	private boolean wfrom = false;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Return code of the last server call, reset to 0 before each call; 1 is treated as success.
	 */
	int result = 0;
	/**
	 * Created with the activity on its thread, so runnables posted from the login threads run
	 * there.
	 */
	final Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.midemex_login);
		main = this;

		// Reuse the process-wide active session; otherwise restore one from saved state or create
		// a new one, and open it at once only if it already loaded a cached token.
		Session session = Session.getActiveSession();
		wfrom = false;
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

		field_name = (EditText) findViewById(R.id.loginname);
		field_pass = (EditText) findViewById(R.id.loginpassword);
		btn_facebook = (Button) findViewById(R.id.loginfacebook);
		btn_facebook.setVisibility(View.GONE);
		// This must follow the findViewById calls above, because it writes into the two fields.
		getUserInfo(main);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				UserLogin();
			}
		});

		Button tr = (Button) findViewById(R.id.logintoregister);
		tr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MidemexConfig.isBindUI = false;
				startActivity(new Intent(MidemexLoginActivity.this,
						MidemexRegisterActivity.class));

			}
		});

		Button btnclose = (Button) findViewById(R.id.dipanloginclose);
		btnclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
		
		Button btnFast = (Button) findViewById(R.id.fast);
		btnFast.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			FastLogin();	
			}
			});
		
		// Picks the Facebook button's click action from the session state set up above.
		updateView();

	}

	/**
	 * Takes a SHA-1 digest of each signing certificate of this package, Base64-encodes it, logs it
	 * and shows it in an alert; a failed package lookup or digest creation is ignored and nothing
	 * is shown.
	 */
	private void getHash() {
		String keyHash = "No key hash";
		String share = this.getApplicationContext().getPackageName();

		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(share,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
				showAlert("Message", "key:" + keyHash);
			}
		} catch (NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * With an open session, a click asks whether to log in with it or switch account, where
	 * switching closes and clears the token before logging in again; otherwise a click logs in
	 * directly. Runs on create and on every status callback, so the action follows the session
	 * state.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			btn_facebook.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					new AlertDialog.Builder(main)
							.setTitle("提示")
							.setMessage("请选择登录或者切换账户")
							.setPositiveButton("登录",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d,
												int i) {

											onClickLogin();
										}
									})
							.setNegativeButton("切换账户",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d,
												int i) {
											onClickLogout();
											onClickLogin();
										}
									}).show();

				}
			});
		} else {
			btn_facebook.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					onClickLogin();
				}
			});
		}
	}

	/**
	 * A session that is neither open nor closed can be opened in place; an open or closed one is
	 * replaced through openActiveSession, which may show the login UI. wfrom is set first so the
	 * callback this triggers reaches onSessionStateChange.
	 */
	private void onClickLogin() {
		Log.i("onClickLogin:", "login");
		wfrom = true;
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Clearing the token information drops the cached token, so the next login must choose an
	 * account again.
	 */
	private void onClickLogout() {
		Log.i("onClickLogout:", "logout");
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			updateView();
			if (wfrom)
				onSessionStateChange(session, state, exception);
		}
	}

	/**
	 * Once the state is open, shows the progress dialog and requests the current user's profile. A
	 * non-null user is reported as a Facebook login and finishes the screen; a null user only
	 * dismisses the dialog and leaves the screen open. Other states only log.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state != null)
			Log.v("midemex", "s:" + state.name());
		if (exception != null)
			Log.v("midemex", "ex:" + exception.toString());

		if (state.isOpened()) {
			Log.v("midemex", "isopened");

			//wait dialog
			MidemexProgress.createProgress(main,
					getString(R.string.Logining));
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							//remove wait progress dialog
							MidemexProgress.progressdialog.dismiss();
							if (user != null) {
								Log.v("midemex", user.toString());
							} else {
								Log.v("midemex", "null user");
							}
							
							if (user != null) {//facebook登陆成功
								Log.i("MidemexLoginUser---", user.getName());


								Toast.makeText(main,
										main.getString(R.string.LoginSuccess),
										Toast.LENGTH_LONG).show();

								//登陆信息
								Bundle bundle = new Bundle();
								bundle.putString("UName", user.getName());
								bundle.putString("UID", user.getId());
								bundle.putString("UPlatform", "facebook");
								
								MidemexConfig.MIDEMEX_PLATFORM="facebook";
								MidemexConfig.MIDEMEX_USERNAME=user.getName();
								
								setResult(RESULT_OK, getIntent().putExtras(bundle));
								finish();
							}
							
						}
					});
					
			Request.executeBatchAsync(request);
		}
	}
	


	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", "---onActivityResult");
		// Hands results from the Facebook login activity to the active session so it can finish
		// opening and fire statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saving the session here is what lets onCreate restore it with restoreSession after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}

	/**
	 * Checks connectivity, then requires both trimmed fields to be non-empty, showing a toast for
	 * the first failing check. Only then does it store the trimmed values, so " bob " is kept as
	 * "bob" for Login to read.
	 */
	public void UserLogin() {

		// 密码不能有空
		// 账号不能有空
		boolean networkState = MidemexConfig.canNetworkUseful(this);
		if (!networkState) {

			Toast.makeText(main, getString(R.string.CheckNet),
					Toast.LENGTH_LONG).show();
		} else {

			String uname = field_name.getText().toString().trim();
			String pword = field_pass.getText().toString().trim();

			if ("".equals(field_name.getText().toString().trim())) {
				Toast.makeText(main, getString(R.string.LoginNameNull),
						Toast.LENGTH_LONG).show();
			} else if ("".equals(field_pass.getText().toString().trim())) {
				Toast.makeText(main, getString(R.string.LoginPasswordNull),
						Toast.LENGTH_LONG).show();
			} else {
				// set global

				MidemexConfig.MIDEMEX_USERNAME = uname;
				MidemexConfig.MIDEMEX_PASSWORD = pword;
				
				Login();
			}
		}

	}

	/**
	 * Reads the credentials from MidemexConfig rather than from the fields, so UserLogin must set
	 * them first.
	 */
	public void Login() {
		result = 0;
		final SgameApi api = new SgameApi(null);
		final ApiResult apiResult = new ApiResult();
		
		//wait dialog
		MidemexProgress.createProgress(main,
				getString(R.string.Logining));
		
		new Thread() {
			public void run() {
				
				result = api.Login(MidemexConfig.MIDEMEX_USERNAME,
						MidemexConfig.MIDEMEX_PASSWORD, apiResult);
				System.out.printf("Login Result=%d\r\n", result);

				//remove wait dialog
				MidemexProgress.progressdialog.dismiss();
				
				if (result == 1) {
					Log.i("UId: ", String.valueOf(apiResult.values.get("username")));
					// The server's username replaces the typed one before saveUserInfo stores it
					// with the typed password.
					MidemexConfig.MIDEMEX_USERNAME = apiResult.values.get("username");
					MidemexConfig.MIDEMEX_PASSPORT = apiResult.values.get("passport");
					
					//Save Local UserName and Password
					saveUserInfo(main);
					
					//Save Local Login Type
					saveIsFast(main, "2");
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(main,
									main.getString(R.string.LoginSuccess),
									Toast.LENGTH_SHORT).show();
						}
					});

					//登陆信息
					Bundle bundle = new Bundle();
					bundle.putString("UName", apiResult.values.get("username"));
					bundle.putString("UID", apiResult.values.get("userid"));
					bundle.putString("UPlatform", "tjf");
					MidemexConfig.MIDEMEX_PLATFORM="tjf";


					setResult(RESULT_OK, getIntent().putExtras(bundle));

					finish();

				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// An empty server message falls back to the stock failure text.
							if ("".equals(apiResult.message)) {

								Toast.makeText(
										main,
										main.getString(R.string.LoginFailed),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(main, apiResult.message,
										Toast.LENGTH_LONG).show();
							}
						}
					});

				}
			}
		}.start();
	}
	
	/**
	 * Writes the login type under isFast in the fast_string preferences; above API level 8 the
	 * file is opened in multi-process mode.
	 */
	public static void saveIsFast(Context context,String num){
		SharedPreferences settings = context.getSharedPreferences("fast_string",
				(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		settings.edit().putString("isFast", num).commit();
	}

	/**
	 * Stores the current name and password joined by a comma, so name "bob" with password "pw" is
	 * saved as "bob,pw"; after a fast login it is "bob,".
	 */
	public static void saveUserInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_INFOS,
				(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		settings.edit().putString(USER_INFO, MidemexConfig.MIDEMEX_USERNAME + "," + MidemexConfig.MIDEMEX_PASSWORD).commit();

	}

	/**
	 * Splits the stored string on commas: the first part fills the name field and a second part,
	 * if any, the password field. For "bob," split drops the trailing empty string, so temp has
	 * length 1 and the password field is left as it was.
	 */
	public static void getUserInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(SETTING_INFOS,
				(Build.VERSION.SDK_INT > 8) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		String result = settings.getString(USER_INFO, "");
		if (result != null && result != "") {
			String[] temp = result.split(",");
			if (temp[0] != null && temp[0] != "") {
				field_name.setText(temp[0]);
			}
			if (temp.length > 1) {
				if (temp[1] != null && temp[1] != "") {
					field_pass.setText(temp[1]);
				}
			}
		}
	}

	/** 获取开始时的用户信息并显示赋值到用户名和密码 **/
	public void showUserInfo() {

		if (field_name != null && MidemexConfig.MIDEMEX_USERNAME != null)
			field_name.setText(MidemexConfig.MIDEMEX_USERNAME);

		if (field_pass != null && MidemexConfig.MIDEMEX_PASSWORD != null)
			field_pass.setText(MidemexConfig.MIDEMEX_PASSWORD);

	}

	/***
	 * 点击屏幕事件 返回InputMethodManager 隐藏
	 **/
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on a touch that reaches the activity, only when a focused view
		// has a window token; the event still gets the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					0);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Logs in by device identifier instead of a name and password. getDeviceIdAndStore fills
	 * MidemexConfig.platformDeviceId; an IOException is only printed and the call goes on with
	 * whatever identifier is set.
	 */
	public void FastLogin(){
		result = 0;
		final SgameApi api = new SgameApi(null);
		final ApiResult apiResult = new ApiResult();
		
		try {
			MidemexConfig.getDeviceIdAndStore(this);
		} catch (IOException e) {
			e.printStackTrace();
		} 

		Log.i("deviceId: ", MidemexConfig.platformDeviceId);
		
		//wait dialog
		MidemexProgress.createProgress(main,
				getString(R.string.Logining));
		
		new Thread() {
			public void run() {
				
				result =api.Fast(MidemexConfig.platformDeviceId,apiResult);
				System.out.printf("Login Result=%d\r\n", result);

				//remove wait dialog
				MidemexProgress.progressdialog.dismiss();
				
				if (result == 1) {
					Log.i("UId: ", String.valueOf(apiResult.values.get("username")));
					
					MidemexConfig.MIDEMEX_USERNAME = apiResult.values.get("username");
					// This login has no password, so the stored pair becomes the name followed by
					// an empty password.
					MidemexConfig.MIDEMEX_PASSWORD = "";
					MidemexConfig.MIDEMEX_PASSPORT = apiResult.values.get("passport");
					
					//Save Local UserName and Password
					if(MidemexConfig.MIDEMEX_USERNAME!=null&&!"".equals(MidemexConfig.MIDEMEX_USERNAME)){
						saveUserInfo(main);
						saveIsFast(main, "1");
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(main,
									main.getString(R.string.LoginSuccess),
									Toast.LENGTH_SHORT).show();
						}
					});
								
					//登陆信息
					Bundle bundle = new Bundle();
					// Unlike the other two paths, no UPlatform is put in the result and
					// MIDEMEX_PLATFORM is not changed.
					bundle.putString("UName", apiResult.values.get("username"));
					bundle.putString("UID", apiResult.values.get("userid"));


					setResult(RESULT_OK, getIntent().putExtras(bundle));

					finish();

				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if ("".equals(apiResult.message)) {

								Toast.makeText(
										main,
										main.getString(R.string.LoginFailed),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(main, apiResult.message,
										Toast.LENGTH_LONG).show();
							}
						}
					});

				}
			}
		}.start();
	}

}
