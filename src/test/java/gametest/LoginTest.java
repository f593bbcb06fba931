/*
 * Drives the game's login flows end to end: the engine's login call on the GL thread makes the
 * game start the login screen for a result, the test types into its fields and taps its buttons,
 * and the screen's result is handed back so the engine receives the user id. Accounts are created
 * directly through SgameApi, not through the UI. The saved preferences "User_Infos" and
 * "fast_string" are read, or seeded, to check what the game remembers between logins. Each test
 * relies on the base setUp, which starts a new process and resets the servers first.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.midemex.dpsdk.MidemexConfig;
import com.midemex.dpsdk.MidemexLoginActivity;
import com.midemex.dpsdk.MidemexRegisterActivity;
import com.midemex.midemexHttp.ApiResult;
import com.midemex.midemexHttp.SgameApi;
import com.midemex.platform.NDKPlatform;
import com.solbelor.midemex.slggameglobal.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.host.GameHost;

public class LoginTest extends GameTest {
    /**
     * The intent the game started the login screen with, kept so deliverResult can answer that
     * same request. Only loginScreen sets it, so it is valid only after that call.
     */
    private Intent loginRequest;

    /**
     * Registers an account on the server without any screen and returns the "userid" the call put
     * into the result.
     */
    private static String register(String name, String password) {
        ApiResult result = new ApiResult();
        new SgameApi(null).Register(name, password, result);
        return result.values.get("userid");
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Makes the login call on the GL thread, as the engine does. Any exception is wrapped in
     * IllegalStateException, so a failing login surfaces from the GL-thread task instead of being
     * swallowed.
     */
    private static void engineLogin() throws InterruptedException {
        GameHost.onGlThread(() -> {
            try {
                NDKPlatform.NDKPlatformLogin();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The next screen that the game started for a result. */
    private ShadowActivity.IntentForResult startedForResult() {
        // Robolectric also queues plain startActivity calls here, with a negative request code.
        // The loop skips them, so only screens started for a result count. It returns null once
        // the queue is empty, which the remembered-login test relies on.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(game).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        return started;
    }

    /** The engine asks for a login and the login screen comes. */
    private MidemexLoginActivity loginScreen() throws Exception {
        engineLogin();
        ShadowActivity.IntentForResult request = startedForResult();
        // Checking the request code here means the later deliverResult answers the login request
        // and not some other one.
        assertEquals(NDKPlatform.MIDEMEX_LOGIN_REQUEST, request.requestCode);
        loginRequest = request.intent;
        return (MidemexLoginActivity) GameHost.start(loginRequest);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String awaitToast(String text) throws InterruptedException {
        return GameHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
    }

    /**
     * Blocks until the screen finishes, then requires RESULT_OK, so a cancelled screen fails here
     * rather than yielding a null uid.
     */
    private static String uid(Activity screen) throws InterruptedException {
        GameHost.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra("UID");
    }

    @Test
    public void loginScreenSignsInAndTheEngineGetsTheUser() throws Exception {
        // The account exists before launch, so only the screen's sign-in is exercised. The
        // expected id is compared with what the engine receives and with what the screen returns.
        String uid = register("amy", "secret");
        launch();
        MidemexLoginActivity login = loginScreen();
        type(login, R.id.loginname, "amy");
        type(login, R.id.loginpassword, "secret");
        click(login.findViewById(R.id.login));
        assertEquals(uid, uid(login));
        deliverResult(login, game, loginRequest);
        // The engine gets exactly one login result, carrying the uid in both arguments. A named
        // login stores "name,password" and sets isFast to "2", whereas a guest login sets it to
        // "1".
        assertEquals(List.of(List.of(uid, uid)), engine("nativePlatformLoginResult"));
        assertEquals("amy,secret", prefs("User_Infos").getString("", ""));
        assertEquals("2", prefs("fast_string").getString("isFast", ""));
    }

    /**
     * Each refusal is checked in order. An empty name or an empty password is toasted at once, in
     * the same turn of the main looper as the click. A wrong password waits for the server's
     * message. The screen stays open throughout.
     */
    @Test
    public void loginScreenRefusesWhatItCannotSignIn() throws Exception {
        register("amy", "secret");
        launch();
        MidemexLoginActivity login = loginScreen();
        click(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.LoginNameNull), ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginname, "amy");
        click(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.LoginPasswordNull), ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginpassword, "guess");
        click(login.findViewById(R.id.login));
        awaitToast("Wrong account name or password.");
        assertFalse(login.isFinishing());

        ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the game toasts CheckNet after the click, without waiting for any
        // server. The close button then ends the screen with RESULT_CANCELED.
        shadowOf(network).setActiveNetworkInfo(null);
        click(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.CheckNet), ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.dipanloginclose));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void guestLoginSignsInAsTheDevicesAccount() throws Exception {
        launch();
        MidemexLoginActivity first = loginScreen();
        click(first.findViewById(R.id.fast));
        String guest = uid(first);
        assertEquals("1", prefs("fast_string").getString("isFast", ""));
        // The device id the game uses is the text of the file "system" in its files directory,
        // read here with the platform default charset.
        assertEquals(new String(Files.readAllBytes(new File(game.getFilesDir(), "system").toPath())), MidemexConfig.platformDeviceId);
        // No log line may contain the passport value, so it must never be logged during a guest
        // login.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg.contains(MidemexConfig.MIDEMEX_PASSPORT));
        }

        // After a guest login isFast is "1", and the remembered-login test shows that this skips
        // the screen. forgetFast is needed so the next login shows the screen again.
        MidemexConfig.forgetFast();
        MidemexLoginActivity again = loginScreen();
        click(again.findViewById(R.id.fast));
        // A second guest login must return the same uid as the first, not create a new account.
        assertEquals(guest, uid(again));
    }

    @Test
    public void registerScreenChecksThenRegistersAndSignsIn() throws Exception {
        register("amy", "secret");
        launch();
        MidemexLoginActivity login = loginScreen();
        // Register is reached from the login screen. Each missing or mismatched field gives its
        // own toast before anything reaches the server.
        click(login.findViewById(R.id.logintoregister));
        MidemexRegisterActivity screen = (MidemexRegisterActivity) GameHost.start(shadowOf(login).getNextStartedActivity());
        click(screen.findViewById(R.id.register));
        assertEquals(screen.getString(R.string.RegisterNameNull), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.registeruname, "amy");
        type(screen, R.id.registerpw1, "pw1");
        click(screen.findViewById(R.id.register));
        assertEquals(screen.getString(R.string.LoginPasswordNull), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.registerpw2, "pw2");
        click(screen.findViewById(R.id.register));
        assertEquals(screen.getString(R.string.RegisterPasswordNotSame), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.registerpw2, "pw1");
        click(screen.findViewById(R.id.register));
        // "amy" was registered before launch, so the server refuses this name and the screen stays
        // open for another try.
        awaitToast("The account name is already taken.");

        type(screen, R.id.registeruname, "bob");
        click(screen.findViewById(R.id.register));
        GameHost.waitFor(screen::isFinishing);
        // A successful registration finishes the register screen, and the result comes from the
        // login screen underneath it. The uid is therefore read from login.
        String uid = uid(login);
        ApiResult again = new ApiResult();
        // Logging in directly through the API with the new name and password proves the account
        // was stored on the server, with the same id that the screen returned.
        assertEquals(1, new SgameApi(null).Login("bob", "pw1", again));
        assertEquals(again.values.get("userid"), uid);
    }

    @Test
    public void bindGivesTheGuestAccountANameAndPassword() throws Exception {
        launch();
        MidemexLoginActivity guestLogin = loginScreen();
        click(guestLogin.findViewById(R.id.fast));
        String guest = uid(guestLogin);

        // isBindUI turns the register screen into a bind screen for the signed-in guest. This
        // static is restored to its first value by newProcess, so it cannot leak into other tests.
        MidemexConfig.isBindUI = true;
        MidemexRegisterActivity bind = (MidemexRegisterActivity) GameHost.start(new Intent(game, MidemexRegisterActivity.class));
        type(bind, R.id.registeruname, "carl");
        type(bind, R.id.registerpw1, "pw");
        type(bind, R.id.registerpw2, "pw");
        click(bind.findViewById(R.id.register));
        awaitToast(bind.getString(R.string.BindSuccess));

        MidemexConfig.forgetFast();
        MidemexLoginActivity login = loginScreen();
        type(login, R.id.loginname, "carl");
        type(login, R.id.loginpassword, "pw");
        click(login.findViewById(R.id.login));
        // Signing in with the bound name returns the guest's uid, so binding named the existing
        // account instead of creating a new one.
        assertEquals(guest, uid(login));
    }

    @Test
    public void rememberedLoginSignsInWithoutAScreenUntilItFails() throws Exception {
        String uid = register("amy", "secret");
        // commit writes the values synchronously, so the game reads them when the login call
        // comes.
        prefs("User_Infos").edit().putString("", "amy,secret").commit();
        prefs("fast_string").edit().putString("isFast", "2").commit();
        launch();
        engineLogin();
        // With isFast "2" and a saved name and password, the engine's login call signs in without
        // starting any screen.
        assertEquals(List.of(List.of(uid, uid)), engine("nativePlatformLoginResult"));

        prefs("fast_string").edit().putString("isFast", "1").commit();
        engineLogin();
        engineLogin();
        List<List<Object>> results = engine("nativePlatformLoginResult");
        // With isFast "1" the game repeats the same sign-in each time, and no screen is started
        // for a result.
        assertEquals(results.get(1), results.get(2));
        assertNull(startedForResult());

        prefs("User_Infos").edit().putString("", "amy,wrong").commit();
        prefs("fast_string").edit().putString("isFast", "2").commit();
        loginScreen();
        awaitToast("Wrong account name or password.");
        // A saved password that the server refuses brings up the login screen instead. No further
        // login result reaches the engine, and isFast drops to "0".
        assertEquals(3, engine("nativePlatformLoginResult").size());
        assertEquals("0", MidemexConfig.getIsFast());
    }
}
