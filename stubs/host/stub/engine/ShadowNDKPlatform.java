/* Stand-in for the native engine's half behind NDKPlatform (see EngineCalls). */
package stub.engine;

import com.midemex.platform.NDKPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method here only records its call and arguments; none does the native library's work.
 */
@Implements(value = NDKPlatform.class, isInAndroidSdk = false)
public class ShadowNDKPlatform {
    @Implementation
    protected static void nativePlatformInit(String result, String token, String serverid, String orderno,
                                             String ordersign, String defaultinfo) {
        EngineCalls.record("nativePlatformInit", result, token, serverid, orderno, ordersign, defaultinfo);
    }

    @Implementation
    protected static void nativePlatformLoginResult(String result, String token) {
        EngineCalls.record("nativePlatformLoginResult", result, token);
    }

    @Implementation
    protected static void nativePlatformPaymentResult() {
        EngineCalls.record("nativePlatformPaymentResult");
    }

    @Implementation
    protected static void nativePlatformQuit() {
        EngineCalls.record("nativePlatformQuit");
    }

    @Implementation
    protected static void nativePlatformUserLogout() {
        EngineCalls.record("nativePlatformUserLogout");
    }

    @Implementation
    protected static void nativeSocialtoLua(int ntype, String msg) {
        EngineCalls.record("nativeSocialtoLua", ntype, msg);
    }
}
