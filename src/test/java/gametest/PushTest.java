/*
 * Covers push messaging and local notices. It checks the registration id saved under
 * "c2dm_preference", push payloads broadcast to PushReceiver and shown as notifications, and the
 * "doors" stored in "c2dm_pre" that switch notices off. It also covers the engine's event and door
 * calls through social types 9, 10 and 11. Broadcasts are followed by idling the main looper so
 * receivers have run before the assertions. Timed notices are driven by moving the looper's clock
 * forward a minute at a time.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.amazonaws.androidtest.MessageReceivingService;
import com.amazonaws.androidtest.PushReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.midemex.Service.NoticeService;
import com.midemex.platform.FirstPage;
import com.solbelor.midemex.slggameglobal.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stub.host.GameHost;
import stub.server.GameServers;

public class PushTest extends GameTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String registration() {
        return prefs("c2dm_preference").getString("dm_registration", null);
    }

    /**
     * Idling right after sending makes the receiver run before the caller checks anything.
     */
    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void push(String payload) {
        broadcast(new Intent(PushReceiver.RECEIVE).putExtra("default", payload));
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notices() {
        return shadowOf(manager());
    }

    /**
     * Returns null when no notification with that id is posted, which the tests use to check that
     * nothing was shown.
     */
    private static String text(int id) {
        Notification notification = notices().getNotification(id);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void registrationIdIsStoredAndReplacedOnlyByNewIds() throws Exception {
        launch();
        String id = GameHost.waitFor(PushTest::registration);
        // The saved id must equal what GoogleCloudMessaging returns for the project number in the
        // resources.
        assertEquals(GoogleCloudMessaging.getInstance(app()).register(app().getString(R.string.project_number)), id);

        // A registration broadcast that carries an error or an "unregistered" flag leaves the
        // saved id as it was. Only a plain one replaces it.
        broadcast(new Intent(PushReceiver.REGISTRATION).putExtra("registration_id", "id-2").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        broadcast(new Intent(PushReceiver.REGISTRATION).putExtra("registration_id", "id-2").putExtra("unregistered", "true"));
        assertEquals(id, registration());
        broadcast(new Intent(PushReceiver.REGISTRATION).putExtra("registration_id", "id-2"));
        assertEquals("id-2", registration());
    }

    @Test
    public void pushMessagesPostTheirNoticeOnlyThroughOpenDoors() throws Exception {
        launch();
        push("{\"user\":\"u1\",\"msg\":2}");
        // The msg number picks a text from the language's table at index msg minus one. For
        // example, msg 2 gives en_message[1], and after "lan" is set to "zh", msg 1 gives
        // zh_message[0].
        assertEquals(MessageReceivingService.en_message[1], text(2131492963));
        Notification notice = notices().getNotification(2131492963);
        // Tapping the notice opens FirstPage.
        assertEquals(FirstPage.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        prefs("lan_pre").edit().putString("lan", "zh").commit();
        push("{\"user\":\"u1\",\"msg\":1}");
        assertEquals(MessageReceivingService.zh_message[0], text(2131492962));

        // With dm_door3 closed, none of the next three pushes adds a notification, including one
        // without a user field. The count stays at the two posted earlier.
        prefs("c2dm_pre").edit().putString("dm_door3", "0").commit();
        push("{\"user\":\"u1\",\"msg\":4}");
        push("{\"user\":\"u1\",\"msg\":5}");
        push("{\"msg\":3}");
        assertEquals(2, notices().size());
    }

    @Test
    public void doorsAreStoredAndTheEngineGetsTheListAfterEach() throws Exception {
        launch();
        // Each "door|value" entry is stored and then the full list goes to the engine. Traced
        // here: "1|0" gives 1|0^2|1^3|1^4|1, "2|1" gives the same list, and "4|x" turns door 4 to
        // 0. awaitResult(5, 2) waits for that third list.
        social(10, "1|0^2|1^4|x");
        awaitResult(5, 2);
        assertEquals(List.of("1|0^2|1^3|1^4|1", "1|0^2|1^3|1^4|1", "1|0^2|1^3|1^4|0"), results(5));
        assertEquals("0", prefs("c2dm_pre").getString("dm_door1", ""));
    }

    @Test
    public void loginRecordsEventsAndRegistersThePushToken() throws Exception {
        launch();
        String token = GameHost.waitFor(PushTest::registration);
        // The push server's URL travels as the third URL of the version check.
        versionCheck("M", "G", "https://login-server.example:20015/push");
        social(9, "1|s1^sc9^acc7^zh");
        // The login event stores the language, sends the engine the door list with every door
        // open, and registers the token with the server as fields sn, sc, account_id and token_id.
        assertEquals("1|1^2|1^3|1^4|1", awaitResult(5, 0));
        assertEquals("zh", prefs("lan_pre").getString("lan", ""));
        GameServers.Request request = GameServers.received("/push").get(0);
        assertEquals(List.of("s1", "sc9", "acc7", token), List.of(request.field("sn"), request.field("sc"),
                request.field("account_id"), request.field("token_id")));

        social(9, "2|499");
        social(9, "3|12");
        social(9, "4|tutorial_done");
        // Each event is recorded with a count of 1. For the purchase event, 499 becomes 4.99, and
        // for the level event, 12 becomes "level_12".
        assertEquals(List.of("Launch 1", "IAP 1 4.99", "level_12 1", "tutorial_done 1"), ly.count.android.api.Countly.events);
    }

    @Test
    public void timedNoticesArePostedOnceWhenDueWhileTheirDoorIsOpen() throws Exception {
        launch();
        // Entries are "id^text^delay in seconds" separated by "|". A delay of -1 in the next call
        // cancels notice 3, so only notices 1 and 2 remain.
        social(11, "1^Troops ready^90|2^Build done^30|3^Cancelled^30");
        social(11, "3^Cancelled^-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The 30-second notice is shown within the first minute and the 90-second one within the
        // second. Both use the same notification id, so cancelAll between the checks keeps each
        // reading to the notice just posted.
        assertEquals("Build done", text(1448));
        manager().cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("Troops ready", text(1448));
        manager().cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Nothing shows in the third minute, so each notice is posted only once.
        assertNull(text(1448));

        prefs("c2dm_pre").edit().putString("dm_door2", "0").commit();
        social(11, "4^Closed door^30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(text(1448));
        // With dm_door2 closed, a new timed notice is neither posted nor kept by NoticeService.
        assertTrue(NoticeService.getNotice(4, app()).isEmpty());
    }
}
