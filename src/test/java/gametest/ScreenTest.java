/*
 * Drives the game through GameHost.launch() and checks two sides of each step: the engine calls
 * recorded by the NDKPlatform and GL renderer shadows, read through engine(name), and the Android
 * side that Robolectric's shadows expose, such as dialogs, started activities, views and the soft
 * keyboard. Most tests follow the update flow. Boxes are raised with alertBox(box, ...), and the
 * game answers each one through nativeAlertOK with the box number, a way and a message, often only
 * after a dialog button is clicked. Static state such as GameServers.gameState, MainAct's URL
 * fields and NDKPlatform.CanEnterStr is set or read around launch(). Tests that need a second
 * start call newProcess() before launching again.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.midemex.Render.MidemexGLSurfaceView;
import com.midemex.SLGGame.MainAct;
import com.midemex.SLGGame.PopActivity;
import com.midemex.platform.NDKPlatform;
import com.solbelor.midemex.slggameglobal.R;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import stub.host.GameHost;
import stub.server.GameServers;

public class ScreenTest extends GameTest {
    /**
     * The start of the message that box-1 answers carry. It is compared by prefix because the
     * update URL given to nativeStartUpdate goes on past it with digits and a "|1" suffix.
     */
    private static final String ARCHIVE = "http://update.gamehost.example:8002/gameinfo.1.40.zip?a=1";

    /**
     * The latest alert dialog that Robolectric recorded, or null when none was shown. The tests
     * call it right after the step that should open a dialog, so a step that opens none would
     * leave an older dialog here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The alerts that the engine got from that box, and the URLs they carried. */
    private static List<List<Object>> alerts(int from) {
        List<List<Object>> list = engine("nativeAlertOK");
        // Keeps the nativeAlertOK calls whose first argument equals from. Each kept entry is
        // (from, way, msg) as the renderer shadow records it, so get(1) is the way and get(2) is
        // the message.
        list.removeIf(a -> !a.get(0).equals(from));
        return list;
    }

    private void network(int type) {
        // Makes a connected network of the given type the active one, which the box-2 download
        // prompt looks at. TYPE_WIFI leaves the prompt out and TYPE_MOBILE shows it.
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one event straight to the GL surface view. Its down time equals its event time and
        // it has no meta state, so each call stands alone rather than carrying real gesture
        // timing.
        MainAct.surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void firstSurfaceChangeStartsTheUpdate() throws Exception {
        launch();
        // launch() already made the GL host's first surface change at 720x1280, so the one update
        // start recorded here comes from it, and the layout string carries that size as 720.0 by
        // 1280.0.
        List<Object> update = engine("nativeStartUpdate").get(0);
        assertTrue(((String) update.get(0)).contains("id=\"bg_maingame0\" x=\"0\" y=\"0\" width=\"720.0\" height=\"1280.0\""));
        // The URL is ARCHIVE followed by one or more digits and then "|1".
        assertTrue(((String) update.get(1)).matches("http://update\\.gamehost\\.example:8002/gameinfo\\.1\\.40\\.zip\\?a=1\\d+\\|1"));
        assertEquals(List.of("Checking...", "Updating..."), update.subList(2, 4));
        // Indexes 7 and 8 are the fmin and fmin2 arguments; at a 720x1280 surface both are 1.0.
        assertEquals(List.of(1.0f, 1.0f), update.subList(7, 9));
        // Every candidate URI in nativeUri keeps the same port, archive path and query, whatever
        // its host.
        for (String uri : MainAct.nativeUri) {
            assertTrue(uri, uri.endsWith(":8002/gameinfo.1.40.zip?a=1"));
        }
        // A later size change reaches the engine again but must not restart the update:
        // onNdkSurfaceChanged counts 2 while nativeStartUpdate stays at 1.
        GameHost.onGlThread(() -> MainAct.surface.mRenderer.onSurfaceChanged(null, 720, 1280));
        assertEquals(2, engine("onNdkSurfaceChanged").size());
        assertEquals(1, engine("nativeStartUpdate").size());

        newProcess();
        amazonBuild();
        launch();
        // In the Amazon build the first URI names gameinfo_amazon instead of gameinfo.
        assertTrue(MainAct.nativeUri[0].endsWith("/gameinfo_amazon.1.40.zip?a=1"));
    }

    @Test
    public void maintenanceOpensTheMaintenancePage() throws Exception {
        // With game state "1", the version check sends the player to the maintainurl value in
        // PopActivity, and no box-1 answer reaches the engine.
        GameServers.gameState = "1";
        launch();
        versionCheck("http://www.game.example/maintenance", "G", "A");
        // Two seconds give the game's background work time to start the activity.
        GameHost.runFor(Duration.ofSeconds(2));
        assertEquals(PopActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://www.game.example/maintenance", PopActivity.popUrl);
        assertTrue(alerts(1).isEmpty());
    }

    @Test
    public void slowUpdateHostLeavesTheMainThreadFree() throws Exception {
        GameServers.gameStateDelay = 3000;
        launch();
        long start = System.nanoTime();
        // Idling one simulated second must return in under two real seconds. If the state request
        // blocked the main thread, this idle would wait out the server's 3000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        // The answer still reaches box 1 once the delayed reply arrives.
        GameHost.waitFor(() -> !alerts(1).isEmpty());
    }

    @Test
    public void unreachableUpdateHostAsksToTryAgain() throws Exception {
        GameServers.gameState = null;
        launch();
        GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        // With no game state set, the check fails and the game shows the network dialog.
        assertEquals("Please check your network and try again!", message(dialog()));
        // This is set before the click so that the retry started by the negative button finds a
        // state. The answer then carries way 0 and a message starting with ARCHIVE.
        GameServers.gameState = "0";
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        GameHost.waitFor(() -> !alerts(1).isEmpty());
        assertTrue(((String) alerts(1).get(0).get(2)).startsWith(ARCHIVE));
        assertEquals(0, alerts(1).get(0).get(1));
    }

    @Test
    public void networkErrorRetriesWalkTheUrlListThenOfferEntry() throws Exception {
        launch();
        // launch() leads to one box-1 answer before any error is raised.
        GameHost.waitFor(() -> alerts(1).size() == 1);
        for (int retry = 0; retry < 5; retry++) {
            // Each round raises box 1 with "list" and shows the NetworkError dialog. Its positive
            // button retries with nativeUri[retry], so the five rounds use nativeUri[0] to
            // nativeUri[4] in order.
            alertBox(1, 0, "list");
            assertEquals(game.getString(R.string.NetworkError), message(dialog()));
            click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(((String) alerts(1).get(retry + 1).get(2)).startsWith(MainAct.nativeUri[retry]));
        }
        // A sixth error no longer offers a plain retry; it asks the player to choose between
        // retrying and entering.
        alertBox(1, 0, "list");
        assertEquals("Please select retry or enter game", message(dialog()));
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Index 6 is the seventh answer: one from launch, five retries, then this one. The
        // negative button's choice carries way 1.
        assertEquals(1, alerts(1).get(6).get(1));
    }

    @Test
    public void downloadPromptShowsOnlyOffWifi() throws Exception {
        launch();
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the box is answered at once with no dialog, so exactly one box-2 answer and no
        // dialog follow.
        alertBox(2, 3 * 1024 * 1024, "");
        GameHost.waitFor(() -> alerts(2).size() == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        network(ConnectivityManager.TYPE_MOBILE);
        alertBox(2, 3 * 1024 * 1024, "");
        // On a mobile network the size is shown: 3 * 1024 * 1024 = 3145728 bytes reads 3MB, and
        // 500000 bytes (about 488.3 KB) reads 488KB.
        assertEquals(game.getString(R.string.NeedDownload) + "3MB", message(dialog()));
        alertBox(2, 500000, "");
        assertEquals(game.getString(R.string.NeedDownload) + "488KB", message(dialog()));
        // Neither mobile prompt has answered yet. Only the positive click adds the second answer,
        // (2, 0).
        assertEquals(1, alerts(2).size());
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of(2, 0), alerts(2).get(1).subList(0, 2));
    }

    @Test
    public void versionCheckSetsUrlsAndPromptsByUpdateCode() throws Exception {
        launch();
        // The content is '*'-separated key^value pairs.
        alertBox(3, 0, "canUpdate^1.30*forceUpdate^1.20");
        alertBox(3, 0, "canUpdate^1.30*forceUpdate^1.20*Download^http://dl.game.example/game.apk*updateurl^U"
                + "*maintainurl^M*feedback^F*google^G*amazon^A*amazonmarket^S");
        // The optional keys fill MainAct's fields of the same names, except amazonmarket, which
        // goes into amazon_store_url.
        assertEquals(List.of("U", "M", "F", "G", "A", "S"), List.of(MainAct.updateurl, MainAct.maintainurl,
                MainAct.feedback, MainAct.google, MainAct.amazon, MainAct.amazon_store_url));
        alertBox(3, 0, "canUpdate^1.40*forceUpdate^1.20*Download^http://dl.game.example/game.apk");
        GameHost.waitFor(() -> alerts(3).size() == 3);
        // The two canUpdate 1.30 checks answer with way 1, and the canUpdate 1.40 check answers
        // with way 0.
        assertEquals(List.of(1, 1, 0), List.of(alerts(3).get(0).get(1), alerts(3).get(1).get(1), alerts(3).get(2).get(1)));

        alertBox(3, 0, "canUpdate^1.50*forceUpdate^1.20*Download^http://dl.game.example/game.apk");
        // With canUpdate 1.50 and forceUpdate 1.20, CanEnterStr starts with 1 and carries the
        // Download URL. The positive button stays VISIBLE (0).
        assertEquals("1|http://dl.game.example/game.apk|Update|Please download the latest game installation package.",
                NDKPlatform.CanEnterStr);
        assertEquals(0, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        alertBox(3, 0, "canUpdate^1.60*forceUpdate^1.50*Download^http://dl.game.example/game.apk");
        // With forceUpdate raised to 1.50, CanEnterStr starts with 0 and the positive button is
        // GONE (8). Neither prompt adds a box-3 answer, so the count stays at three.
        assertTrue(NDKPlatform.CanEnterStr.startsWith("0|http://dl.game.example/game.apk|"));
        assertEquals(8, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(3, alerts(3).size());

        newProcess();
        amazonBuild();
        launch();
        alertBox(3, 0, "canUpdate^1.50*forceUpdate^1.20*Download^http://dl.game.example/game.apk*updateurl^U"
                + "*maintainurl^M*feedback^F*google^G*amazon^A*amazonmarket^amzn://apps/android?p=com.solbelor");
        // In the Amazon build, CanEnterStr's link is the amazonmarket value rather than the
        // Download URL.
        assertTrue(NDKPlatform.CanEnterStr.startsWith("1|amzn://apps/android?p="));
    }

    @Test
    public void exitAsksFirstAndUpdateErrorRestarts() throws Exception {
        launch();
        // Box 4 with 0 asks first: the negative button keeps the game running, and the positive
        // one finishes it and kills the process.
        alertBox(4, 0, "");
        assertFalse(game.isFinishing());
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(game.isFinishing());
        alertBox(4, 0, "");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        newProcess();
        launch();
        // Box 4 with 1 finishes the game with no click.
        alertBox(4, 1, "");
        assertTrue(game.isFinishing());

        newProcess();
        launch();
        // Box 5 reports an update error. Its positive button finishes the game and starts an
        // intent that Intent.filterEquals finds equal to the launching one; filterEquals does not
        // compare extras.
        alertBox(5, 0, "");
        assertEquals("Update error, please quit and try again.", message(dialog()));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
        assertTrue(game.getIntent().filterEquals(shadowOf(game).getNextStartedActivity()));
    }

    @Test
    public void inputFieldReportsItsTextAndFollowsTheEngine() throws Exception {
        launch();
        // As the assertions below check, 7 selects an email text field, 0xff112233 is the text
        // colour, 40 and 300 are the holder's left and top margins, "Your name" is the hint and 12
        // is the length limit.
        GameHost.onGlThread(() -> MidemexGLSurfaceView.NdkCreateInput(0, 1, 7, "", 24, 0xff112233, 0, 40, 300,
                400, 60, "hello", "Your name", 12, 0));
        // The 200 ms lets the views be built before they are read.
        GameHost.runFor(Duration.ofMillis(200));
        ViewGroup content = game.findViewById(android.R.id.content);
        // The field's holder is the content view's second child. It is removed again at the end,
        // leaving one child.
        ViewGroup holder = (ViewGroup) content.getChildAt(1);
        EditText field = (EditText) holder.getChildAt(0);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) holder.getLayoutParams();
        assertEquals(List.of(40, 300), List.of(place.leftMargin, place.topMargin));
        assertEquals(0xff112233, field.getCurrentTextColor());
        assertEquals("Your name", field.getHint().toString());
        assertEquals(12, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
        InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        field.setText("hello!");
        // A text change reports code 1 with the field's width, height and text; losing focus
        // reports code 2 with the same values.
        awaitEngine("nativeInputRect", 1, field.getWidth(), field.getHeight(), "hello!");
        field.clearFocus();
        awaitEngine("nativeInputRect", 2, field.getWidth(), field.getHeight(), "hello!");
        String[] read = new String[1];
        Thread[] editedOn = new Thread[1];
        // Returning null keeps every edit as it is, so this filter only notes which thread made
        // the edit.
        field.setFilters(new InputFilter[] {(text, start, end, old, oldStart, oldEnd) -> {
            editedOn[0] = Thread.currentThread();
            return null;
        }});
        // Reading the input from the GL thread returns the text and empties the field. That edit
        // runs on the main thread, not the GL thread.
        GameHost.onGlThread(() -> read[0] = MidemexGLSurfaceView.NdkGetInput(0, 0, "0"));
        assertEquals("hello!", read[0]);
        assertEquals("", field.getText().toString());
        assertSame(Looper.getMainLooper().getThread(), editedOn[0]);

        // Code 3 moves the holder to 50, 320 and replaces the text with "moved".
        MidemexGLSurfaceView.NdkResetInput(0, 3, 50, 320, 300, 70, "moved");
        GameHost.runFor(Duration.ofMillis(50));
        assertEquals(List.of(50, 320, "moved"), List.of(place.leftMargin, place.topMargin, field.getText().toString()));
        // Code 1 removes the holder, leaving the content view with one child.
        MidemexGLSurfaceView.NdkResetInput(0, 1, 0, 0, 0, 0, "");
        GameHost.runFor(Duration.ofMillis(50));
        assertEquals(1, content.getChildCount());
        // A first argument of -1 hides the soft keyboard.
        MidemexGLSurfaceView.IMMControl(-1, 0, 0);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void keyboardAndTouchesReachTheEngine() throws Exception {
        launch();
        // setInputType(2, 3) gives a number field with the Next action. A first argument of 7
        // gives email text, as it does for NdkCreateInput.
        MainAct.surface.setInputType(2, 3);
        EditorInfo editor = new EditorInfo();
        InputConnection connection = MainAct.surface.onCreateInputConnection(editor);
        assertEquals(List.of(InputType.TYPE_CLASS_NUMBER, EditorInfo.IME_ACTION_NEXT), List.of(editor.inputType, editor.imeOptions));
        MainAct.surface.setInputType(7, 3);
        EditorInfo email = new EditorInfo();
        MainAct.surface.onCreateInputConnection(email);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.inputType);
        // Each edit reaches nativeInsertText. Composing "ni" gives ("ni", 3), committing gives
        // (text, 1) and deleting one character before the cursor gives (null, -1). A 7 key down
        // and up pair gives a single ("7", 1), and an Enter release gives ("", 2).
        connection.setComposingText("ni", 1);
        connection.commitText("你", 1);
        connection.deleteSurroundingText(1, 0);
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        GameHost.waitFor(() -> engine("nativeInsertText").size() == 5);
        assertEquals(List.of(List.of("ni", 3), List.of("你", 1), java.util.Arrays.asList(null, -1), List.of("7", 1),
                List.of("", 2)), engine("nativeInsertText"));

        // Touches and the Back key reach nativeHandleTouches as (code, 0, x, y): down gives 2,
        // move 8192, up 4, and Back 0x100000 at 0, 0.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 110, 210);
        touch(MotionEvent.ACTION_UP, 120, 220);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        GameHost.waitFor(() -> engine("nativeHandleTouches").size() == 4);
        assertEquals(List.of(List.of(2, 0, 100f, 200f), List.of(8192, 0, 110f, 210f), List.of(4, 0, 120f, 220f),
                List.of(0x100000, 0, 0f, 0f)), engine("nativeHandleTouches"));

        // The count is taken first because launching may already have sent some; one global layout
        // must then send one more.
        int before = engine("nativekeyboardRect").size();
        MainAct.surface.getViewTreeObserver().dispatchOnGlobalLayout();
        GameHost.waitFor(() -> engine("nativekeyboardRect").size() == before + 1);
    }

    @Test
    public void timerTicksWhileOnAndFramesGiveOneScreenshot() throws Exception {
        launch();
        // Every GL call returns null. glReadPixels gets its seventh argument, the pixel buffer,
        // filled with 0x7f, so a screenshot can be built without a GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        ByteBuffer pixels = (ByteBuffer) args[6];
                        for (int i = 0; i < pixels.capacity(); i++) {
                            pixels.put(i, (byte) 0x7f);
                        }
                    }
                    return null;
                });
        // TimerControl(1) brings one tick, and a second one comes after a drawn frame.
        GameHost.onGlThread(() -> MidemexGLSurfaceView.TimerControl(1));
        GameHost.waitFor(() -> engine("nativeTimerCome").size() == 1);
        GameHost.onGlThread(() -> MainAct.surface.mRenderer.onDrawFrame(gl));
        GameHost.waitFor(() -> engine("nativeTimerCome").size() == 2);
        // After TimerControl(0), another frame and 100 ms bring no tick, so ticks stay at 2 while
        // drawn frames reach 2.
        GameHost.onGlThread(() -> MidemexGLSurfaceView.TimerControl(0));
        // This is asked before the second frame, so that frame yields a screenshot as wide as the
        // display.
        MainAct.surface.setScreenshotOn();
        GameHost.onGlThread(() -> MainAct.surface.mRenderer.onDrawFrame(gl));
        GameHost.runFor(Duration.ofMillis(100));
        assertEquals(2, engine("nativeTimerCome").size());
        assertEquals(2, engine("onNdkDrawFrame").size());
        Bitmap screenshot = MainAct.surface.getScreenshot();
        assertNotNull(screenshot);
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, screenshot.getWidth());
        // The screenshot is handed out once; asking again gives null.
        assertNull(MainAct.surface.getScreenshot());
    }
}
