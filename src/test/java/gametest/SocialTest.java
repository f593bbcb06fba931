/*
 * Sends the engine's social commands through social(type, content) and checks what they cause.
 * Analytics commands answer with a type-999 report "ntype N err E" and post form bodies to the
 * analytics server. Facebook commands ask for login, run graph requests or open a share dialog,
 * depending on whether an AccessToken is current. Those checks read static counters on
 * LoginManager, GraphRequest and ShareDialog.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.midemex.beenpc.sdk.UploadUtils;
import com.midemex.platform.NDKPlatform;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

import stub.host.GameHost;
import stub.server.GameServers;

public class SocialTest extends GameTest {
    private static final String ANALYTICS = "https://login-server.example:20015/analytics";
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.solbelor.midemex.slggameglobal";

    /**
     * The index of the next type-999 result to read. report() advances it once per call, so every
     * call that yields a report must go through report() for later reads to line up. That is why
     * the unchecked start call in the events test still uses it.
     */
    private int reports = 0;

    /** The engine's call, and the report (type 999) that it gets back for it. */
    private String report(int type, String content) throws InterruptedException {
        social(type, content);
        return awaitResult(999, reports++);
    }

    private static void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken(List.of("public_profile", "user_friends")));
    }

    @Test
    public void analyticsStartsOneSessionWithTheServer() throws Exception {
        launch();
        // Content without a '|' part gives err 2, and a key with a URL gives err 0. A second start
        // with another key and URL gives err 1 and leaves UPLOAD_URL at the first.
        assertEquals("ntype 101 err 2", report(101, "key1"));
        assertEquals("ntype 101 err 0", report(101, "key1|" + ANALYTICS));
        assertEquals("ntype 101 err 1", report(101, "key2|https://login-server.example:20015/other"));
        assertEquals(ANALYTICS, UploadUtils.UPLOAD_URL);
        // The server receives one session request carrying the first key.
        GameServers.Request session = GameHost.waitFor(() -> GameServers.received("/analytics").stream().findFirst().orElse(null));
        assertEquals("action=session&app_key=key1", session.body);
    }

    @Test
    public void analyticsEventsCarryTheKeyAndTheDeviceInfo() throws Exception {
        launch();
        // Before the session starts, 102, 103 and 105 all give err 1.
        assertEquals("ntype 102 err 1", report(102, "dev9|user3|1.40|7|35"));
        assertEquals("ntype 103 err 1", report(103, "p|r|s"));
        assertEquals("ntype 105 err 1", report(105, "opened_shop"));
        report(101, "key1|" + ANALYTICS);
        assertEquals("ntype 102 err 0", report(102, "dev9|user3|1.40|Pixel 7|35"));
        // A pay report needs three '|' parts; two give err 2.
        assertEquals("ntype 103 err 2", report(103, "p|r"));
        assertEquals("ntype 103 err 0", report(103, "ft_dp_product101|req|resp"));
        assertEquals("ntype 105 err 0", report(105, "opened_shop"));

        // Three posts reach the server: the session, then the pay post at index 1 and the event
        // post at index 2.
        GameHost.waitFor(() -> GameServers.received("/analytics").size() == 3);
        GameServers.Request pay = GameServers.received("/analytics").get(1);
        GameServers.Request event = GameServers.received("/analytics").get(2);
        for (GameServers.Request sent : List.of(pay, event)) {
            // Both carry the key and the device info from the 102 call accepted after the start,
            // so the model is "Pixel 7", not the "7" of the refused call.
            assertEquals(List.of("key1", "dev9", "user3", "1.40", "Pixel 7", "35"), List.of(sent.field("app_key"),
                    sent.field("device_id"), sent.field("user_id"), sent.field("app_version"), sent.field("model"),
                    sent.field("sdk_version")));
        }
        assertEquals(List.of("pay", "ft_dp_product101", "req", "resp"), List.of(pay.field("action"),
                pay.field("product_id"), pay.field("billing_request"), pay.field("billing_response")));
        assertEquals(List.of("event", "opened_shop"), List.of(event.field("action"), event.field("content")));
    }

    @Test
    public void facebookLoginRequestsTheProfileOnceSignedInUntilLogout() throws Exception {
        launch();
        // Signed out, type 7 only asks for login.
        social(7, "");
        assertEquals(1, LoginManager.loginsAsked);
        assertTrue(GraphRequest.executed.isEmpty());

        signIn();
        social(7, "");
        GameHost.runFor(Duration.ofMillis(100));
        assertEquals(List.of("me"), GraphRequest.executed);
        // Once signed in, type 7 requests "me", and no type-4 result appears within 100 ms.
        assertTrue(results(4).isEmpty());

        // After type 109, type 7 asks for login again, the second request in this test.
        social(109, "");
        social(7, "");
        assertEquals(2, LoginManager.loginsAsked);
    }

    @Test
    public void shareIsReplayedByTheLoginThatItStarts() throws Exception {
        launch();
        // A share while signed out asks for login. Signing in and idling the main thread replays
        // the share with the store link.
        NDKPlatform.CallConentToSocial(1, "");
        assertEquals(1, LoginManager.loginsAsked);
        signIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShareDialog.asked.size());
        assertEquals(STORE_LINK, ShareDialog.asked.get(0).getContentUrl().toString());

        // Once signed in, type 22 opens a second share dialog.
        social(22, "");
        assertEquals(2, ShareDialog.asked.size());
    }

    @Test
    public void friendsAreRequestedOnceSignedIn() throws Exception {
        launch();
        // Type 2 follows the same pattern: login first, then "me/friends" once signed in.
        social(2, "");
        assertEquals(1, LoginManager.loginsAsked);
        assertTrue(GraphRequest.executed.isEmpty());
        signIn();
        social(2, "");
        assertEquals(List.of("me/friends"), GraphRequest.executed);
    }
}
