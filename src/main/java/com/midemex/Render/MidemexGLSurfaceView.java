/*
 * A GLSurfaceView that owns a native renderer (NdkGLRenderer) and passes touches, keyboard
 * geometry, text input, timer ticks and dialog results to it through queueEvent, so those renderer
 * calls run on the GL thread. Public static entry points reach the view and activity through
 * MainAct.surface and MainAct.midemexMainAct. They show update and network dialogs, drive one
 * floating EditText laid over the game, and query memory and package versions. The version check
 * parses a '*'-separated, '^'-keyed string, compares it with the 'updateCode' manifest meta-data,
 * and stores the prompt in NDKPlatform.CanEnterStr so later touches can resend it. Shared static
 * state such as et, rl, params, times, isShow and smallOrbig links these calls, and init must run
 * before drawing because it installs the renderer.
 */
package com.midemex.Render;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import com.midemex.SLGGame.MidemexInputConnection;
import com.midemex.SLGGame.MainAct;
import com.midemex.platform.NDKPlatform;
import com.solbelor.midemex.slggameglobal.R;

import java.util.ArrayList;
import java.util.List;

public class MidemexGLSurfaceView extends GLSurfaceView {

	/**
	 * Set to the newest instance in the constructor so the layout listener below can reach the
	 * view; the static methods go through MainAct.surface instead.
	 */
	private static MidemexGLSurfaceView m_surfaceView = null;
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Non-zero enables timer forwarding; timerCome1 returns early while it is 0, and only
	 * TimerControl writes it.
	 */
	private static int m_nTimeControl = 0;
	/**
	 * Only setSecond changes this, and only to values from 12 to 60 inclusive.
	 */
	public static int persecond = 24;

	/**
	 * Message and button text filled by AlertBox and read when it hands off to showAlertDialog; a
	 * type that sets neither reuses the text from the previous call.
	 */
	public static String sAlertBoxTips = "";
	public static String sAlertBoxButton = "";
	/**
	 * Cleared once an update prompt is raised; together with smallOrbig equal to "big" it gates
	 * the code-4 CallConentToSocial call in the download branches.
	 */
	public static boolean isShow = true;
	/**
	 * Replaced by the third '^' field of the download entry when that entry has exactly three
	 * fields.
	 */
	public static String smallOrbig = "big";

	/**
	 * Counts network retries: showAlertDialog uses it to index MainAct.nativeUri, and at 5 or more
	 * AlertBox shows the retry-or-enter dialog, whose buttons reset it to 0.
	 */
	public static int times = 0;
	/**
	 * Main-looper handler for the input overlay; create, reset and clear all post to this one
	 * handler, so their runnables run in the order they were posted.
	 */
	final static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Layout params, container and EditText of the single floating input field; written and nulled
	 * on the main thread, but NdkGetInput and NdkResetInput also read them on the calling thread.
	 */
	static FrameLayout.LayoutParams params = null;
	static RelativeLayout rl = null;
	static EditText et = null;

	public MidemexGLSurfaceView(Context context) {
		super(context);

		// Requests an OpenGL ES 2.0 context; this has to come before setRenderer, which init
		// calls.
		setEGLContextClientVersion(2);

		mRenderer = new NdkGLRenderer();

		m_surfaceView = this;

		// Runs on every layout pass, so the renderer gets the obscured size again whenever the
		// visible frame changes, for example when the soft keyboard opens.
		m_surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect r = new Rect();

						m_surfaceView
								.getWindowVisibleDisplayFrame(r);
						// Part of the root view not covered by the visible frame; e.g. a root
						// height of 1920 with a visible frame from 0 to 1080 gives 840.
						final int heightDiff = m_surfaceView
								.getRootView().getHeight() - (r.bottom - r.top);

						final int widthDiff = m_surfaceView
								.getRootView().getWidth() - (r.right - r.left);

						Log.d("midemex", "Size: " + heightDiff);
						m_surfaceView.keyboardRect(widthDiff, heightDiff);
					}
				});

	}

	/**
	 * The IME reads the type and action chosen by setInputType when it asks for a connection, so a
	 * change applies to the next connection made.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = m_nInputType;
		outAttrs.imeOptions = m_nimeOptions;
		return new MidemexInputConnection(this, false);
	}

	/**
	 * Must be called before the view is shown: it gives the renderer the paths and screen size,
	 * then installs it, after which frames draw only when requestRender is called.
	 */
	public void init(int screenWidth, int screenHeight, String apkPath,
					 String packageName, String wifiMac) {

		mRenderer.SetPackPath(apkPath, packageName, wifiMac);
		mRenderer.SetWH(screenWidth, screenHeight);

		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	public void setScreenshotOn() {
		mRenderer.setScreenshotOn();
	}

	public Bitmap getScreenshot() {
		return mRenderer.getScreenshot();
	}

	/**
	 * Queues one tick on the GL thread; does nothing while timer control is 0.
	 */
	public void timerCome1() {
		if (m_nTimeControl == 0)
			return;

		queueEvent(new Runnable() {
					public void run() {
						mRenderer.timerCome();
					}
				});

	}

	/**
	 * Posts the render request through the GL queue so it runs after any renderer events queued
	 * before it.
	 */
	public void render() {
		queueEvent(new Runnable() {
					public void run() {
						requestRender();
					}
				});
	}

	public NdkGLRenderer mRenderer;

	public static void renderscreen() {
		MainAct.surface.render();
	}

	/**
	 * A value of 1 also fires one tick at once; other non-zero values enable ticking without an
	 * immediate tick, and 0 disables it.
	 */
	public static void TimerControl(int ntimer) {
		m_nTimeControl = ntimer;
		if (ntimer == 1)
			MainAct.surface.timerCome1();
	}

	public void OpenglClear() {
		queueEvent(new Runnable() {
					public void run() {
						mRenderer.OpenglClear();
					}
				});
	}

	public void insertText(final String text, final int nnum) {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.InsertText(text, nnum);
			}
		});
	}

	public void AppAlertOK(final int nptj, final int nnum, final String text) {
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.AppAlertOK(nptj, nnum, text);
			}
		});
	}

	private static void timerCome() {
		MainAct.surface.timerCome1();
	}

	/**
	 * E.g. 30 is stored, while 10 or 90 leave the rate unchanged.
	 */
	public static void setSecond(int second) {
		if (second >= 12 && second <= 60) {
			persecond = second;
		}
	}

	public static native void callJNIByte(byte[] pszBytesData);

	/**
	 * Called from the layout listener with the obscured width and height, which are handed to the
	 * renderer on the GL thread.
	 */
	public void keyboardRect(final int width, final int height) {
		queueEvent(new Runnable() {
					public void run() {
						mRenderer.keyboardRect(width, height);
					}
				});

	}

	public void inputRect(final int ftype,final int fw,final int fh,final String ftext) {
		queueEvent(new Runnable() {
					public void run() {
						mRenderer.inputRect(ftype,fw, fh, ftext);
					}
				});
	}

	/**
	 * Only n1 equal to -1 does anything: it hides the soft keyboard for the surface's window.
	 */
	public static void IMMControl(int n1, int n2, int n3) {
		InputMethodManager imm = (InputMethodManager) MainAct.midemexMainAct
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (n1 == -1)
			imm.hideSoftInputFromWindow(MainAct.surface.getWindowToken(), 0);
	}

	public static void beginDownload(String url) {

	}
	
	public void MemoryWarning(final int level){
		queueEvent(new Runnable() {
			public void run() {
				mRenderer.MemoryWarning(level);
			}
		});
	}

	/**
	 * Event codes passed to handleTouchEvent: begin, move and end for touches, and the platform
	 * button code used by onBackClick.
	 */
	private int DE_LISTEN_TOUCH_BEGIN = 2;
	private int DE_LISTEN_TOUCH_MOVE = 8192;
	private int DE_LISTEN_TOUCH_END = 4;
	public int DE_LISTEN_PLATFORM_button = 0x100000;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each pointer in the event is handled in turn, so a MOVE with two fingers queues two move
		// events, one per pointer id.
		final int count = event.getPointerCount();
		int pointerIds[] = new int[count];
		float pointX[] = new float[count];
		float pointY[] = new float[count];
		for (int i = 0; i < count; ++i) {
			pointerIds[i] = event.getPointerId(i);
			pointX[i] = event.getX(i);
			pointY[i] = event.getY(i);

			final int ev_id = pointerIds[i];

			if (count <= 0)
				return false;

			final float x = pointX[i];
			final float y = pointY[i];

			// The masked action is the same for every pointer; secondary-pointer actions such as
			// ACTION_POINTER_DOWN match no case and queue nothing.
			final int ev_action = event.getAction() & MotionEvent.ACTION_MASK;

			switch (ev_action) {
				case MotionEvent.ACTION_DOWN: {
					// While entry is blocked, each press resends the stored prompt from
					// NDKPlatform.CanEnterStr with code 8.
					if (!NDKPlatform.CanEnter){
						NDKPlatform.CallConentToSocial(8,NDKPlatform.CanEnterStr);
					}
					// The feedback hit test runs on the UI thread; when feedback is allowed and
					// the point lies in the renderer's area, it sends MainAct.feedback with code
					// 14.
					MainAct.midemexMainAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(MainAct.canFeedback) {
								if(NdkGLRenderer.IsInArea(x,y)){
									Log.i("IsInArea:", "==");
									NDKPlatform.CallConentToSocial(14,
											MainAct.feedback);
								}

							}
						}
					});


					queueEvent(new Runnable() {
						public void run() {
							mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_BEGIN,
									ev_id, x, y);
						}
					});

					break;
				}

				case MotionEvent.ACTION_MOVE: {
					queueEvent(new Runnable() {
						public void run() {
							mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_MOVE, ev_id,
									x, y);
						}
					});

					break;
				}

				// The end event carries the current pointer's id but the coordinates of pointer
				// index 0; with a single pointer both refer to the same touch.
				case MotionEvent.ACTION_UP:{
					final int pointer_id = event.getPointerId(0);
					final float pointer_x = pointX[0];
					final float pointer_y = pointY[0];
					queueEvent(new Runnable() {
						public void run() {
							mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_END, ev_id,
									pointer_x, pointer_y);
						}
					});
					break;
				}

				// A cancelled gesture is reported as an end at the pointer's last position, so the
				// renderer never receives a separate cancel code.
				case MotionEvent.ACTION_CANCEL: {
					queueEvent(new Runnable() {
						public void run() {
							mRenderer.handleTouchEvent(DE_LISTEN_TOUCH_END, ev_id,
									x, y);
						}
					});
					break;
				}

			}
		}
		// Always consumes the event, including actions that queue nothing.
		return true;
	}

	/**
	 * Reports the back press as the platform button code, with id and coordinates of 0.
	 */
	public void onBackClick() {

		queueEvent(new Runnable() {
			public void run() {
				mRenderer.handleTouchEvent(DE_LISTEN_PLATFORM_button, 0, 0, 0);
			}
		});
	}

	private int m_nInputType = InputType.TYPE_CLASS_TEXT;
	private int m_nimeOptions = EditorInfo.IME_ACTION_DONE;

	/**
	 * Maps numeric codes to an IME action and an input class; e.g. (7, 6) gives an email text
	 * field with a Send action. Unknown action codes fall back to Done, while an unknown input
	 * type keeps the previous type.
	 */
	public void setInputType(int nInputType, int nimeInputtype) {
		switch (nimeInputtype) {
			case 0:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;

			case 1:
				m_nimeOptions = EditorInfo.IME_ACTION_SEARCH;
				break;
			case 2:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;
			case 3:
				m_nimeOptions = EditorInfo.IME_ACTION_NEXT;
				break;
			case 4:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;
			case 5:
				m_nimeOptions = EditorInfo.IME_ACTION_SEARCH;
				break;
			case 6:
				m_nimeOptions = EditorInfo.IME_ACTION_SEND;
				break;
			case 7:
				m_nimeOptions = EditorInfo.IME_ACTION_SEND;
				break;
			case 8:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;
			case 9:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;
			default:
				m_nimeOptions = EditorInfo.IME_ACTION_DONE;
				break;
		}

		switch (nInputType) {
			case 0:
				m_nInputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 1:
				m_nInputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 2:
				m_nInputType = InputType.TYPE_CLASS_NUMBER;
				break;
			case 3:
				m_nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;
			case 4:
				m_nInputType = InputType.TYPE_CLASS_NUMBER;
				break;
			case 5:
				m_nInputType = InputType.TYPE_CLASS_PHONE;
				break;
			case 6:
				m_nInputType = InputType.TYPE_CLASS_TEXT;
				break;
			case 7:
				m_nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			default:
				break;

		}
	}

	/**
	 * Both type values read availMem, and the byte count is divided by 1,048,576, so 2,147,483,648
	 * bytes returns 2048.0.
	 */
	public static double GetMemory(int type) {
		ActivityManager manager = (ActivityManager) MainAct.midemexMainAct
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(info);
		double tmem;

		if (type == 0)
			tmem = info.availMem;
		else
			tmem = info.availMem;

		return tmem / (1024 * 1024);
	}

	/**
	 * Dispatches on ntype. Types 1 and 5 set dialog text, 2 either confirms at once on Wi-Fi or
	 * builds a download prompt, 3 checks the version string in durl, and 4 ends the game. Type 2
	 * on Wi-Fi, type 3 and type 4 return early; the rest fall through to a dialog.
	 */
	public static void AlertBox(int ntype, int size, int updatecode, int nOpenState, String durl) {
		Log.i("ntype,Alert:", ntype + ", " + durl);

		if (ntype == 1) {
			sAlertBoxTips = MainAct.midemexMainAct
					.getString(R.string.NetworkError);
			sAlertBoxButton = MainAct.midemexMainAct
					.getString(R.string.TryAgain);
			Log.i("AlertBox:", durl);
		} else if (ntype == 2) {
			Log.d("nixiangbudaode", "需下载更新");

			// On Wi-Fi the download is confirmed to the renderer without a dialog, using the first
			// native URI plus a random suffix.
			if (isWifiEnabled()) {
				MainAct.surface.AppAlertOK(ntype, 0,
						MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());

				if (smallOrbig.equals("big") && isShow)
					NDKPlatform.CallConentToSocial(4,
							MainAct.updateurl);

				return;

			} else {
				// size is divided by 1024 at most twice; e.g. 2,097,152 gives nMB 2048, which is
				// above 1024, so nGB is 2 and the text ends "2MB", while 500,000 gives 488 and the
				// text ends "488KB".
				int nMB = size / 1024;

				if (nMB > 1024) {
					int nGB = nMB / 1024;
					sAlertBoxTips = MainAct.midemexMainAct
							.getString(R.string.NeedDownload) + String.valueOf(nGB) + "MB";
				} else
					sAlertBoxTips = MainAct.midemexMainAct
							.getString(R.string.NeedDownload) + String.valueOf(nMB) + "KB";

				sAlertBoxButton = MainAct.midemexMainAct
						.getString(R.string.Download);
				Log.d("nixiangbudaode", "AlertBox to sure down......................");

				if (smallOrbig.equals("big") && isShow)
					NDKPlatform.CallConentToSocial(4,
							MainAct.updateurl);
			}
		} else if (ntype == 3) {
			Log.d("nixiangbudaode", "当前版本" + String.valueOf(updatecode) + " 版本下载地址:" + durl);
			// durl holds '*'-separated entries, each split on '^' with its value in field 1. An
			// empty or null durl, or one with fewer than three entries, skips the check and
			// confirms with code 1.
			if (durl != null && !durl.equals("") ) {
				String updateArr[] = durl.split("\\*");
				if (updateArr.length < 3) {
					MainAct.surface.AppAlertOK(ntype, 1,
							MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
					return;
				}

				// The first three entries give the optional-update version, the forced-update
				// version and the download entry, whose field 1 is the package link.
				String[] canUpdate = updateArr[0].split("\\^");
				String[] forceUpdate = updateArr[1].split("\\^");
				String[] Download = updateArr[2].split("\\^");
				// Only a string with exactly nine entries updates the six URL fields, and each one
				// is taken only when its key in field 0 matches.
				if(updateArr.length == 9){
					String[] UpdateURLArr = updateArr[3].split("\\^");
					String[] MaintenanceArr = updateArr[4].split("\\^");
					String[] FeedbackArr = updateArr[5].split("\\^");
					String[] GoogleDownloadArr = updateArr[6].split("\\^");
					String[] AmazonDownloadArr = updateArr[7].split("\\^");
					String[] AmazonStoreArr = updateArr[8].split("\\^");
					if(UpdateURLArr[0].equals("updateurl")){
						MainAct.updateurl = UpdateURLArr[1];
					}
					if(MaintenanceArr[0].equals("maintainurl")){
						MainAct.maintainurl = MaintenanceArr[1];
					}
					if(FeedbackArr[0].equals("feedback")){
						MainAct.feedback = FeedbackArr[1];
					}
					if(GoogleDownloadArr[0].equals("google")){
						MainAct.google = GoogleDownloadArr[1];
					}
					if(AmazonDownloadArr[0].equals("amazon")){
						MainAct.amazon = AmazonDownloadArr[1];
					}
					if(AmazonStoreArr[0].equals("amazonmarket")){
						MainAct.amazon_store_url = AmazonStoreArr[1];
					}

				}

				if(Download.length == 3){
					smallOrbig = Download[2];
					Log.i("nixiangbudaode",smallOrbig);
				}
				// The installed version comes from the float 'updateCode' meta-data; it stays 1 if
				// the package lookup fails.
				float apkcode = 1;
				try {
					apkcode = MainAct.midemexMainAct.getPackageManager()
							.getApplicationInfo(MainAct.midemexMainAct.getPackageName(), PackageManager.GET_META_DATA).metaData
							.getFloat("updateCode");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Log.i("nixiangbudaode","updateCode:"+apkcode);
				// The forced version is checked first. E.g. installed 1.0 with forced 2.0 gives a
				// '0|' prompt; forced 1.0 with optional 1.5 gives a '1|' prompt; both at 1.0 falls
				// to the last branch, which confirms with 0.
				if (apkcode < Float.parseFloat(forceUpdate[1])) {
					Log.i("slg:", "forceUpdate");
					// The partner name selects the store URL saved from the nine-entry string
					// instead of the download entry's link; the same text goes into CanEnterStr so
					// later touches resend it.
					if(MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")){
						NDKPlatform.CallConentToSocial(8,"0|"+MainAct.amazon_store_url+"|Update|Please download the latest game installation package.");
						NDKPlatform.CanEnterStr = "0|"+MainAct.amazon_store_url+"|Update|Please download the latest game installation package.";
						NDKPlatform.CallConentToSocial(4,
								MainAct.updateurl);
					}else{
						NDKPlatform.CallConentToSocial(8,"0|"+Download[1]+"|Update|Please download the latest game installation package.");
						NDKPlatform.CanEnterStr = "0|"+Download[1]+"|Update|Please download the latest game installation package.";
						NDKPlatform.CallConentToSocial(4,
								MainAct.updateurl);
					}

					// Marks the prompt as shown, so the download branches skip their code-4 call
					// afterwards.
					isShow = false;
				} else if (apkcode < Float.parseFloat(canUpdate[1])) {
					Log.i("slg:", "canUpdate");
					if(MainAct.PARTNER_NAME != null && MainAct.PARTNER_NAME.equalsIgnoreCase("amazon")){
						NDKPlatform.CallConentToSocial(8, "1|"+MainAct.amazon_store_url+"|Update|Please download the latest game installation package.");
						NDKPlatform.CanEnterStr = "1|"+MainAct.amazon_store_url+"|Update|Please download the latest game installation package.";
						NDKPlatform.CallConentToSocial(4,
								MainAct.updateurl);
					}else{
						NDKPlatform.CallConentToSocial(8, "1|"+Download[1]+"|Update|Please download the latest game installation package.");
						NDKPlatform.CanEnterStr = "1|"+Download[1]+"|Update|Please download the latest game installation package.";
						NDKPlatform.CallConentToSocial(4,
								MainAct.updateurl);
					}
					isShow = false;
				} else if (apkcode > Float.parseFloat(canUpdate[1])) {
					Log.i("not update", "true");
					MainAct.surface.AppAlertOK(ntype, 1,
							MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
				} else {
					MainAct.surface.AppAlertOK(ntype, 0,
							MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
				}
			} else {
				MainAct.surface.AppAlertOK(ntype, 1,
						MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
			}
			return;

		}  else if (ntype == 4) {
			// Here size selects the exit mode: 1 calls GameOver, and any other value calls
			// GameExit.
			if (size == 1)
				MainAct.midemexMainAct.GameOver();
			else
				MainAct.midemexMainAct.GameExit();
			return;
		} else if (ntype == 5) {
			sAlertBoxTips = "Update error, please quit and try again.";
			sAlertBoxButton = "Quit";
		}

		// After five or more retries counted by showAlertDialog, a two-button dialog lets the
		// player retry (code 0) or enter the game (code 1); both buttons reset the count.
		if (ntype == 1 && times >= 5) {
			MainAct.midemexMainAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.midemexMainAct)
							.setTitle("Prompt");
					builder.setMessage("Please select retry or enter game");
					builder.setPositiveButton("Try again",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainAct.surface.AppAlertOK(1, 0,
											MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
									Log.d("nixiangbudaode", "网络错误");
									times = 0;
								}
							});

					builder.setNegativeButton("Enter game",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainAct.surface.AppAlertOK(1, 1,
											MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());
									Log.d("nixiangbudaode", "网络错误");
									times = 0;
								}
							});
					builder.setCancelable(false);

					// The dialog is shown only while the activity is not finishing.
					if (!MainAct.midemexMainAct.isFinishing()) {
						builder.show();
					}
				}
			});

		} else {
			showAlertDialog(ntype, sAlertBoxTips, sAlertBoxButton,durl);
		}
	}


	/**
	 * Reports whether the active network is Wi-Fi.
	 */
	public static boolean isWifiEnabled() {
		ConnectivityManager manager = (ConnectivityManager) MainAct.midemexMainAct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * All builder work runs on the UI thread, and the positive button's handler routes by type.
	 * Only type 4 can be dismissed, through a negative button that has no listener.
	 */
	public static void showAlertDialog(final int type, final String cnt, final String btxt, final String durl) {
		MainAct.midemexMainAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.midemexMainAct)
						.setTitle("Prompt");
				builder.setMessage(cnt);
				builder.setPositiveButton(btxt,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Each retry uses nativeUri[times]; the index advances only when
								// durl is "list", so successive retries step through the URI list.
								if (type == 1) {
									MainAct.surface.AppAlertOK(type, 0,
											MainAct.nativeUri[times] + MainAct.midemexMainAct.getRandom());

									Log.d("nixiangbudaode", "网络错误:域名" + MainAct.nativeUri[times]
											+ MainAct.midemexMainAct.getRandom());

									if ("list".equals(durl)){
										times = times + 1;
									}
								} else if (type == 2) {
									MainAct.surface.AppAlertOK(type, 0, MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());

									Log.d("nixiangbudaode", "继续更新");
								} else if (type == 3) {

									// A non-empty durl other than "0" goes to beginDownload;
									// otherwise the renderer is told to continue with code 0.
									if(! "".equals(durl) && ! "0".equals(durl))
										beginDownload(durl);
									else
										MainAct.surface.AppAlertOK(type, 0,
												MainAct.nativeUri[0] + MainAct.midemexMainAct.getRandom());

									Log.d("nixiangbudaode", "下载新包");
								} else if (type == 4) {
									MainAct.midemexMainAct.GameOver();
									Log.d("nixiangbudaode", "退出游戏");
								} else if (type == 5){
									NDKPlatform.CallConentToSocial(23,"");
									Log.d("nixiangbudaode", "重启游戏");
								}

							}
						});
				if (type == 4) {
					builder.setCancelable(true);
					builder.setNegativeButton("取消", null);
				} else {
					builder.setCancelable(false);
				}

				if (!MainAct.midemexMainAct.isFinishing()) {
					builder.show();
				}
			}
		});
	}


	/**
	 * The long version code is cast to int; 0 is returned when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			return (int) PackageInfoCompat.getLongVersionCode(info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();


			return 0;
		}
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();


			return "";
		}
	}

	/**
	 * Collects every installed package name and reports whether the fixed package name is among
	 * them; a null list gives false.
	 */
	public static boolean checkApkVliable() {
		PackageManager pm = MainAct.midemexMainAct.getPackageManager();
		List<PackageInfo> infos = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				String packageName = infos.get(i).packageName;
				packageNames.add(packageName);
			}
		}
		if (packageNames.contains("com.solbelor.midemex.slggame")) {
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Removes any earlier field, then builds a new EditText at (fx, fy) in pixels on the main
	 * thread. Text edits reach the renderer as type 1 through inputRect, and focus loss as type 2.
	 */
	public static void NdkCreateInput(int nPic, final int ftype,
			final int finputType, String ffont, final int ffontSize,
			final int fcolor, final int fisLine, final int fx, final int fy,
			final int fw, final int fh, String ftext, String fhint,
			final int fnum, final int fisEnter) {
		Log.i("nixiangbudaode", "NdkCreateInput=" + ftype + "," + finputType
				+ "," + ffont + "," + ffontSize + "," + fcolor + "," + fisLine
				+ "," + fx + "," + fy + "," + fw + "," + fh + ","
				+ ftext + "," + fhint + "," + fnum + "," + fisEnter);

		// Posted to the same handler before the build below, so the previous field's removal runs
		// first.
		NdkResetInput(0, 1, 0, 0, 0, 0, "");


		mHandler.post(new Runnable() {
			public void run() {
				params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = fy;
				params.leftMargin = fx;
				params.gravity = Gravity.TOP | Gravity.LEFT;

				rl = new RelativeLayout(MainAct.midemexMainAct);
				et = new EditText(MainAct.midemexMainAct);
				// Font size is in raw pixels; a fnum above 0 caps the text length, and 0 or less
				// leaves it uncapped.
				et.setTextSize(TypedValue.COMPLEX_UNIT_PX, ffontSize);
				et.setTextColor(fcolor);
				et.setWidth(fw);
				et.setHeight(fh);
				// The background is made transparent and the padding removed so that only the text
				// shows over the GL view.
				et.getBackground().setAlpha(0);
				et.setPadding(0, 0, 0, 0);
				if (fnum > 0)
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							fnum) });

				if (!ffont.equals("")) {
					Typeface typeface = Typeface.createFromAsset(
							MainAct.midemexMainAct.getAssets(), ffont);
					et.setTypeface(typeface);
				}

				et.setGravity(Gravity.TOP | Gravity.LEFT);
				// ftype 2 gives a single-line password field. ftype 1 picks email, number or text
				// from finputType, and text is multi-line when fisLine is 1 and single-line when
				// it is 0. Other combinations keep the EditText defaults.
				if (ftype == 2) {
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if (ftype == 1) {
					if (finputType == 7) {
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					} else if (finputType == 2 || finputType == 4
							|| finputType == 5 || finputType == 6) {
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (finputType == 0 || finputType == 1) {
						if (fisLine == 1) {
							et.setSingleLine(false);
							et.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_FLAG_MULTI_LINE
									| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						} else if (fisLine == 0) {
							et.setSingleLine(true);
						}
					}
				}
				rl.addView(et);

				et.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable arg0) {

					}

					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}

					// Reports every change with the field's current pixel size; the later setText
					// call also lands here, so non-empty initial text is reported once.
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						int fw = 0, fh = 0;

						if (et != null) {
							fw = et.getWidth();
							fh = et.getHeight();
						}
						Log.i("onTextChanged:", fw + "," + fh + "," + arg0);

						String ftext = "";
						if (arg0 != null)
							ftext = arg0.toString();
						MainAct.surface .inputRect(1, fw, fh, ftext);
					}

				});

				et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// With fisEnter 0 an Enter key event is consumed; IME actions with no key
						// event, and every other case, return false so default handling applies.
						if (fisEnter == 0) {
							if (event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								return true;
							}
						}
						return false;
					}
				});

				et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							Log.i("focus:", "true");
						} else {
							Log.i("focus:", "false");

							int fw = 0, fh = 0;

							fw = et.getWidth();
							fh = et.getHeight();

							MainAct.surface.inputRect(2, fw, fh, et.getText().toString());
						}
					}
				});

				// Adds the container over the activity content; NdkResetInput later removes it
				// from android.R.id.content.
				MainAct.midemexMainAct.addContentView(rl, params);

				if (!fhint.equals("")) {
					et.setHint(fhint);
				}
				if (!ftext.equals("")) {
					et.setText(ftext);
				}

				et.setFocusable(true);
				et.requestFocus();

				// Shows or hides the soft keyboard depending on whether the focus request
				// succeeded.
				onFocusChange(et.isFocused());

			}
		});
	}

	/**
	 * The keyboard call waits 100 ms and reads et only when it runs, so nothing happens if the
	 * field was removed in the meantime. A focused field toggles the keyboard and an unfocused one
	 * hides it.
	 */
	private static void onFocusChange(final boolean isFocus){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				if (et != null){
					InputMethodManager inputManager = (InputMethodManager) et
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (isFocus){
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				}

			}
		}, 100);
	}

	/**
	 * This expects a field to exist, since et is read directly. A fresult of "0" clears the field
	 * on the main thread after its text is read.
	 */
	public static String NdkGetInput(int nPic, int ntype, String fresult) {
		String Input_Key = et.getText().toString();

		if (fresult.equals("0")) {
			// Captures the current field so the posted clear targets it even if et is replaced
			// before the runnable runs; the text has already been read above.
			final EditText field = et;
			mHandler.post(new Runnable() {
				public void run() {
					field.setText("");
				}
			});
		}

		Log.i("NdkGetInput:", Input_Key);
		return Input_Key;
	}

	/**
	 * ftype 1 removes the field and clears the shared references, ftype 2 moves and resizes it,
	 * and ftype 3 also replaces its text; any other ftype does nothing.
	 */
	public static void NdkResetInput(int nPic, final int ftype, final int fx,
									 final int fy, final int fw, final int fh, final String fstext) {
		Log.i("nixiangbudaode", ftype + ", " + fx + ", " + fy + ", " + fh);
		if (ftype == 1) {
			// Checked at call time, so a call made before any field exists posts nothing.
			if (et != null && rl != null && params != null) {
				mHandler.post(new Runnable() {
					public void run() {
						FrameLayout content = (FrameLayout) MainAct.midemexMainAct
								.getWindow().getDecorView()
								.findViewById(android.R.id.content);
						content.removeView(rl);

						rl = null;
						params = null;

						if (et != null) {
							et.removeTextChangedListener(null);
						}

						et = null;
					}
				});

			}
		} else if (ftype == 2 || ftype == 3) {
			if (et != null && params != null) {
				mHandler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread because a removal posted earlier may
						// already have nulled the references.
						if (et != null && params != null) {
							params.topMargin = fy;
							params.leftMargin = fx;

							et.setWidth(fw);
							et.setHeight(fh);

							if (ftype == 3)
								et.setText(fstext);
						}
					}
				});
			}
		}
	}
}
