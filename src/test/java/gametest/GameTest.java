package gametest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.midemex.Render.MidemexGLSurfaceView;
import com.midemex.SLGGame.MainAct;
import com.midemex.platform.NDKPlatform;
import com.solbelor.rpc.ads.AdsTransport;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import TeltaVel.AdServerConfig;
import stub.engine.EngineCalls;
import stub.host.GameHost;
import stub.server.GameServers;

/**
 * Each test is a new run of the game's process, on fresh server stand-ins: the program's and the
 * stand-ins' static state starts as it was first loaded.
 */
@RunWith(GameHost.Runner.class)
public abstract class GameTest {
    /**
     * Static fields are put back only in classes whose class-file path starts with one of these
     * prefixes. A class under any other package keeps its static state from one test to the next.
     */
    private static final String[] PACKAGES = {"com/midemex/", "com/solbelor/", "TeltaVel/", "com/amazonaws/",
            "com/amazon/", "com/android/billingclient/", "com/facebook/", "com/google/android/gms/", "ly/count/",
            "stub/engine/"};
    /**
     * Holds each static field's value as first read, filled once per JVM. Field defines equals and
     * hashCode, so a class listed from both roots still has one entry.
     */
    private static Map<Field, Object> firstValues;

    protected MainAct game;

    @Before
    public void setUp() throws Exception {
        // Runs before reset, so anything the last process still sends while it winds down is
        // cleared along with the servers' state.
        newProcess();
        GameServers.start();
        GameServers.reset();
    }

    /** A new run of the game's process; the servers keep their state. */
    protected void newProcess() throws Exception {
        if (game != null) {
            // The last process ends: its screens and services go, and its pending work is done.
            for (Activity screen : new Activity[]{GameHost.firstPage, game}) {
                // Takes both screens' views off the window manager, so no view of the last run
                // stays attached when the game launches again.
                screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
            }
            for (ServiceController<? extends Service> service : GameHost.services) {
                service.destroy();
            }
            // Three seconds of main-looper time let the last run's delayed posts fire now, not
            // inside the next run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Empties the queue of started activities, so later reads of that queue see only the
            // next run's starts.
            while (shadowOf(game).getNextStartedActivity() != null) {
                continue;
            }
            shadowOf(game).clearStartedServices();
            game = null;
        }
        // The snapshot is taken once, after Class.forName has run every static initialiser, so it
        // holds values as they were just after loading.
        if (firstValues == null) {
            firstValues = new HashMap<>();
            for (Field field : staticFields()) {
                firstValues.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> first : firstValues.entrySet()) {
            Field field = first.getKey();
            Object value = field.get(null);
            // Final statics cannot be set back. Collections and maps among them are emptied in
            // place, and any other final value keeps whatever earlier runs did to it.
            if (Modifier.isFinal(field.getModifiers())) {
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                }
            } else {
                // Puts back the very object read first. A mutable object stored here carries
                // changes made in earlier runs.
                field.set(null, first.getValue());
            }
        }
        // Done after the restore loop, which would otherwise put the first-read config back; each
        // run gets a new AdServerConfig.
        AdsTransport.INSTANCE.setConfig(new AdServerConfig());
    }

    private static List<Field> staticFields() throws IOException, ClassNotFoundException {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type : programClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Enum constants are skipped so they stay the same objects; synthetic fields are
                // skipped too.
                if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !field.isEnumConstant()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static List<Class<?>> programClasses() throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> anchor : new Class<?>[]{MainAct.class, EngineCalls.class}) {
            String anchorFile = anchor.getName().replace('.', '/') + ".class";
            // The anchor must be a loose .class file in a directory, so that the path minus the
            // class's file name is a directory to walk.
            String path = ClassLoader.getSystemResource(anchorFile).getPath();
            // For MainAct, anchorFile is "com/midemex/SLGGame/MainAct.class"; cutting that many
            // characters off the end leaves the class-output root.
            Path root = Paths.get(path.substring(0, path.length() - anchorFile.length()));
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    // Skips generated R classes and their nested R$... types.
                    if (name.endsWith(".class") && !name.matches(".*/R(\\$.*)?\\.class") && inProgram(name)) {
                        // Loads with initialisation, using this test class's loader, so the fields
                        // read are those of the classes the tests run against.
                        classes.add(Class.forName(name.replace('/', '.').replaceAll("\\.class$", ""), true,
                                GameTest.class.getClassLoader()));
                    }
                }
            }
        }
        return classes;
    }

    private static boolean inProgram(String name) {
        for (String prefix : PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the game as the device does. */
    protected MainAct launch() throws Exception {
        game = GameHost.launch();
        return game;
    }

    /** Makes this run an Amazon build (the manifest's PARTNER_NAME), before the game starts. */
    protected static void amazonBuild() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Changes the application's metadata in place. It takes effect only if called before
        // launch().
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).applicationInfo.metaData;
        metaData.putString("PARTNER_NAME", "amazon");
    }

    /** The engine's call to CallConentToSocial, made on the GL thread as the engine makes it. */
    protected static void social(int type, String content) throws InterruptedException {
        GameHost.onGlThread(() -> NDKPlatform.CallConentToSocial(type, content));
    }

    /** The engine's call to AlertBox, made on the GL thread. */
    protected static void alertBox(int type, int size, String durl) throws InterruptedException {
        GameHost.onGlThread(() -> MidemexGLSurfaceView.AlertBox(type, size, 0, 0, durl));
    }

    /** The engine's version check (AlertBox 3) with no update due, carrying the server's URLs. */
    protected static void versionCheck(String maintainurl, String google, String amazon) throws InterruptedException {
        // The text is key^value pairs joined by '*', so the URLs passed in must contain neither
        // '^' nor '*'.
        alertBox(3, 0, "canUpdate^1.30*forceUpdate^1.20*Download^http://dl.game.example/game.apk*updateurl^U"
                + "*maintainurl^" + maintainurl + "*feedback^F*google^" + google + "*amazon^" + amazon + "*amazonmarket^S");
    }

    /** The calls of that name that the engine has received so far. */
    protected static List<List<Object>> engine(String name) {
        List<List<Object>> list = new ArrayList<>();
        for (EngineCalls.Call call : EngineCalls.all()) {
            if (call.name.equals(name)) {
                list.add(call.args);
            }
        }
        return list;
    }

    /** Waits for the engine to receive that call with those arguments. */
    protected static void awaitEngine(String name, Object... args) throws InterruptedException {
        // Matched with List.equals, so argument types must match the recorded ones (Integer 5 is
        // not Long 5). List.of throws on a null argument.
        GameHost.waitFor(() -> engine(name).contains(List.of(args)));
    }

    /** Waits for the engine's nth result of that type (nativeSocialtoLua) and returns its text. */
    protected static String awaitResult(int type, int nth) throws InterruptedException {
        return GameHost.waitFor(() -> {
            List<String> results = results(type);
            // nth counts from zero; null is returned until nth + 1 results exist.
            return results.size() > nth ? results.get(nth) : null;
        });
    }

    protected static List<String> results(int type) {
        List<String> list = new ArrayList<>();
        for (List<Object> args : engine("nativeSocialtoLua")) {
            // Compared with equals, so the recorded type must be an Integer of that value.
            if (args.get(0).equals(type)) {
                list.add((String) args.get(1));
            }
        }
        return list;
    }

    /** A tap on the view, and what the main thread does with it. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that the app starts next. */
    protected static Intent awaitStarted(Activity from) throws InterruptedException {
        return GameHost.waitFor(() -> shadowOf(from).getNextStartedActivity());
    }

    /** Hands the result of a screen that was started for a result back to its caller, as Android does. */
    protected static void deliverResult(Activity screen, Activity caller, Intent request) {
        // The screen must already have called finish; only then is its result handed back.
        assertEquals(true, screen.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
