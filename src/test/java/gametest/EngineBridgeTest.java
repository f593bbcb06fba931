/*
 * Robolectric tests of the bridge between the native engine and Java. Each test launches the game,
 * sends requests with social(type, argument), and checks what Java did: intents started, dialogs,
 * stored preferences and files, the clipboard, and calls sent back to the engine. EngineCalls
 * records those calls and awaitResult(type, index) reads them. Request types range from 3
 * (browser) to 140 (purchase check address), and the memory and result callbacks are also covered.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.midemex.SLGGame.MainAct;
import com.midemex.SLGGame.PopActivity;
import com.midemex.platform.NDKPlatform;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stub.engine.EngineCalls;
import stub.host.GameHost;

public class EngineBridgeTest extends GameTest {
    private static void touchDown(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single ACTION_DOWN at the current uptime and sends it to the surface directly,
        // so no layout pass is needed.
        MainAct.surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private Intent nextStarted() throws InterruptedException {
        // Runs for 300 ms first so that a start made on another thread has time to land. A null
        // result then means nothing was started.
        GameHost.runFor(Duration.ofMillis(300));
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void browserAndPopupPagesOpen() throws Exception {
        launch();
        social(3, "http://www.game.example/forum");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.game.example/forum"), browser.getData());

        social(4, "");
        // Type 4 treats an empty string and "0" as no page, so neither one starts PopActivity.
        social(4, "0");
        assertNull(nextStarted());
        social(4, "http://www.game.example/notice");
        Intent pop = shadowOf(game).getNextStartedActivity();
        assertEquals(PopActivity.class.getName(), pop.getComponent().getClassName());
        View page = ((ViewGroup) GameHost.start(pop).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.game.example/notice", shadowOf((WebView) page).getLastLoadedUrl());
    }

    @Test
    public void pushUrlIsStoredOnlyAfterItsBase() throws Exception {
        launch();
        social(6, "user=1");
        // Type 6 sent before type 5 has no base address, so nothing is stored.
        assertFalse(game.getSharedPreferences("Push_Url", 0).contains("purl"));
        social(5, "http://push.game.example/?");
        // Type 5 also closes the first page, which stays open until then.
        assertTrue(GameHost.firstPage.isFinishing());
        social(6, "user=1");
        // Once the base is set, type 6 appends its argument to it and stores the result under
        // "purl" in the "Push_Url" preferences.
        assertEquals("http://push.game.example/?user=1", game.getSharedPreferences("Push_Url", 0).getString("purl", ""));
    }

    @Test
    public void bulletinBlocksEntryUntilCancelled() throws Exception {
        launch();
        // The bulletin format is "flag|url|title|message". Flag 0 is a forced update: the dialog
        // cannot be cancelled and its positive button is hidden.
        String bulletin = "0|http://www.game.example/update|Update|Get the new version";
        social(8, bulletin);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("Get the new version", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Uri.parse("http://www.game.example/update"), shadowOf(game).getNextStartedActivity().getData());
        // The negative button opens the url and leaves CanEnter false, so touching the game shows
        // the same bulletin again as a new dialog.
        assertFalse(NDKPlatform.CanEnter);
        touchDown(10, 10);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Update", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With flag 1, the positive button lets the player in. It sets CanEnter, and the engine
        // gets nativeAlertOK for alert 3 with 0 and a URL that starts with the first update
        // address.
        social(8, "1|http://www.game.example/update|Update|Optional");
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(NDKPlatform.CanEnter);
        List<Object> ok = GameHost.waitFor(() -> engine("nativeAlertOK").stream()
                .filter(a -> a.get(0).equals(3)).findFirst().orElse(null));
        assertEquals(0, ok.get(1));
        assertTrue(((String) ok.get(2)).startsWith(MainAct.nativeUri[0]));
    }

    @Test
    public void gameStringClipboardAndMd5AreKept() throws Exception {
        launch();
        // Type 13 stores a string with "1$text" and reads it back with "2$", answering under type
        // 6. The second read shows that storing "1$" empties the string.
        social(13, "1$saved text");
        social(13, "2$");
        assertEquals("saved text", awaitResult(6, 0));
        social(13, "1$");
        social(13, "2$");
        assertEquals("", awaitResult(6, 1));

        // Type 16 trims surrounding spaces before copying the text to the clipboard.
        social(16, "  code-1234  ");
        GameHost.runFor(Duration.ofMillis(50));
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The update call ends with "|1" by default. After type 15, the next surface-ready call
        // sends the given MD5 in its place.
        assertTrue(((String) engine("nativeStartUpdate").get(0).get(1)).endsWith("|1"));
        social(15, "5f2b");
        GameHost.surfaceReady(720, 1280);
        assertTrue(((String) engine("nativeStartUpdate").get(1).get(1)).endsWith("|5f2b"));
    }

    @Test
    public void feedbackMailCarriesTheStoredFieldsUntilTheAreaIsTurnedOff() throws Exception {
        launch();
        // Type 21 stores the server id, name, account id and user id as one caret-separated
        // string. Type 14 then mails the given address through a chooser whose text includes those
        // fields along with version and device details.
        social(21, "s9^Marcus^a7^u3");
        social(14, "help@game.example");
        Intent chooser = awaitStarted(game);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@game.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String field : new String[]{"Version:1.40", "OS Version:", "Device:", "Language:", "Country:",
                "ServerId:s9", "UserName:Marcus", "AccountId:a7", "UserId:u3"}) {
            assertTrue(field, text.contains(field));
        }

        MainAct.feedback = "feedback@game.example";
        // A touch at (300, 990) opens the feedback mail addressed to MainAct.feedback. After type
        // 18, the same touch starts nothing.
        touchDown(300, 990);
        Intent fromArea = awaitStarted(game).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@game.example", fromArea.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        social(18, "");
        touchDown(300, 990);
        assertNull(nextStarted());
    }

    @Test
    public void restartStopsEverythingAndStartsAgain() throws Exception {
        launch();
        // Type 23 marks the analytics client stopped, unbinds the notice service, finishes the
        // activity, starts its own launch intent again and kills the process.
        social(23, "");
        assertTrue(ly.count.android.api.Countly.stopped);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(game.mServiceConn));
        assertTrue(game.isFinishing());
        assertTrue(game.getIntent().filterEquals(shadowOf(game).getNextStartedActivity()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void versionAdvertisingIdAndPurchaseCheckUrl() throws Exception {
        launch();
        social(104, "");
        // Type 104 answers with the version code and the version name joined by "|".
        assertEquals("140|1.40", awaitResult(104, 0));

        GameHost.waitFor(() -> !MainAct.m_szAdvertisingId.isEmpty());
        social(106, "");
        assertEquals(MainAct.m_szAdvertisingId, awaitResult(106, 0));

        // Type 140 stores the address that later purchase checks use.
        social(140, "https://login-server.example:20015/verify/google");
        assertEquals("https://login-server.example:20015/verify/google", MainAct.googleV4);
    }

    @Test
    public void deviceIdIsKeptAcrossCallsAndRestarts() throws Exception {
        launch();
        social(108, "");
        String id = awaitResult(108, 0);
        List<EngineCalls.Call> calls = EngineCalls.all();
        int at = calls.indexOf(calls.stream().filter(c -> c.args.equals(List.of(108, id))).findFirst().get());
        // The device id reply is bracketed by two type-999 log calls. The id is written to
        // files/system, so repeated calls and a new process read back the same value.
        assertEquals(List.of(999, "ntype 108 log1:"), calls.get(at - 1).args);
        assertEquals(List.of(999, "ntype 108 log2:"), calls.get(at + 1).args);
        assertEquals(id, new String(Files.readAllBytes(new File(game.getFilesDir(), "system").toPath())));
        social(108, "");
        assertEquals(id, awaitResult(108, 1));

        newProcess();
        launch();
        social(108, "");
        assertEquals(id, awaitResult(108, 0));
    }

    @Test
    public void resultsReachTheEngineUnderTheirTypeOrAsFailures() throws Exception {
        launch();
        NDKPlatform.SendToEngineSocialtoLua(132, NDKPlatform.Social_Result_Succ, "bought", 0);
        NDKPlatform.SendToEngineSocialtoLua(132, NDKPlatform.Social_Result_Failed, "cancelled", 0);
        assertEquals("bought", awaitResult(132, 0));
        // A failed result is not sent under its own type. It becomes a type-999 message of the
        // form "ntype=<type>,msg:<text>".
        assertEquals("ntype=132,msg:cancelled", awaitResult(999, 0));
    }

    @Test
    public void memoryWarningsReachTheEngine() throws Exception {
        launch();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        awaitEngine("nativeMemoryWarning", ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    }

    @Test
    public void amazonBuildReportsItsStore() throws Exception {
        amazonBuild();
        launch();
        String info = (String) engine("nativePlatformInit").get(0).get(5);
        // nativePlatformInit receives a "|"-separated info string as its sixth argument, and on
        // Amazon builds the fourth field is "2".
        assertEquals("2", info.split("\\|")[3]);
    }
}
