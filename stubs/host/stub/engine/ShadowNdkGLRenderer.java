/* Stand-in for the native engine's half behind the GL renderer (see EngineCalls). */
package stub.engine;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only records its call and returns, so none of the native rendering, timer or update
 * work of the real library happens.
 */
@Implements(className = "com.midemex.Render.NdkGLRenderer", isInAndroidSdk = false)
public class ShadowNdkGLRenderer {
    @Implementation
    protected static void onNdkSurfaceChanged(int w, int h, int d) {
        EngineCalls.record("onNdkSurfaceChanged", w, h, d);
    }

    @Implementation
    protected static void onNdkDrawFrame() {
        EngineCalls.record("onNdkDrawFrame");
    }

    @Implementation
    protected static void nativeOpenglInit(String sPath, String sName, String sWifi, AssetManager manager,
                                           String userAgent) {
        EngineCalls.record("nativeOpenglInit", sPath, sName, sWifi, manager != null, userAgent);
    }

    @Implementation
    protected static void nativeOpenglClear() {
        EngineCalls.record("nativeOpenglClear");
    }

    @Implementation
    protected static void nativeTimerCome() {
        EngineCalls.record("nativeTimerCome");
    }

    @Implementation
    protected static void nativeHandleTouches(int type, int index, float x, float y) {
        EngineCalls.record("nativeHandleTouches", type, index, x, y);
    }

    @Implementation
    protected static void nativeInsertText(String msg, int at) {
        EngineCalls.record("nativeInsertText", msg, at);
    }

    @Implementation
    protected static void nativeMemoryWarning(int at) {
        EngineCalls.record("nativeMemoryWarning", at);
    }

    @Implementation
    protected static void nativeAlertOK(int from, int way, String msg) {
        EngineCalls.record("nativeAlertOK", from, way, msg);
    }

    @Implementation
    protected static void nativekeyboardRect(int oy, int timeout) {
        EngineCalls.record("nativekeyboardRect", oy, timeout);
    }

    @Implementation
    protected static void nativeStartUpdate(String uistr, String updateurl, String checkstr, String updatestr,
                                            int rollPostion, String s2, int len, float fmin, float fmin2, int debug) {
        EngineCalls.record("nativeStartUpdate", uistr, updateurl, checkstr, updatestr, rollPostion, s2, len, fmin,
                fmin2, debug);
    }

    @Implementation
    protected static void nativeInputRect(int x, int y, int maxLength, String hint) {
        EngineCalls.record("nativeInputRect", x, y, maxLength, hint);
    }
}
