/*
 * Stand-in for the device that hosts the game: under Robolectric it does what Android and the
 * GL host would do. launch() installs the app as Android would (the manifest's permissions
 * granted, external storage mounted, an input method set), starts the manifest's launcher
 * activity, follows its intent into the game screen, creates the services that the game started
 * or bound, makes the GL host's surface calls on the GL thread and then the engine's first call.
 * main() is the start: it runs the server stand-ins and the game, and prints which screen shows
 * and every call that the engine stand-in received.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.midemex.SLGGame.MainAct;
import com.midemex.platform.NDKPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

import stub.engine.EngineCalls;
import stub.server.GameServers;

public final class GameHost {
    public static final int SURFACE_WIDTH = 720;
    public static final int SURFACE_HEIGHT = 1280;

    /** The launcher's screen of the last launch. */
    public static Activity firstPage;
    public static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private GameHost() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric's runner, with org.apache.http taken whole from httpclient (as on a device, where
     * the legacy library holds all of it) and not from the partial copy inside android-all.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    /** The start, as a Robolectric run. */
    @RunWith(Runner.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            GameServers.start();
            Activity screen = launch();
            runFor(Duration.ofSeconds(2));
            System.out.println("screen: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
            for (EngineCalls.Call call : EngineCalls.all()) {
                System.out.println("engine: " + call);
            }
        }
    }

    /** Installs and starts the game as a device would; returns the game screen. */
    public static MainAct launch() throws Exception {
        services.clear();
        installed();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = start(launcher);
        firstPage = first;
        Intent next;
        for (int wait = 0; (next = shadowOf(first).getNextStartedActivity()) == null; wait++) {
            if (wait == 100) {
                throw new AssertionError("the first page started nothing");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        MainAct game = (MainAct) start(next);
        createServices();
        surfaceReady(SURFACE_WIDTH, SURFACE_HEIGHT);
        onGlThread(NDKPlatform::NDKPlatformInit);
        return game;
    }

    /** What installing the app gives it on a device. */
    public static void installed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every requested permission is granted at once here. On a device with Android 6 or later,
        // dangerous permissions are granted only when the user allows them at run time.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
    }

    /** Starts the activity that the intent names, through its whole start. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates each service that the app started or bound, once; the services of this run. */
    public static void createServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (services.stream().noneMatch(running -> type.isInstance(running.get()))) {
                services.add(Robolectric.buildService(type, intent).create());
            }
        }
    }

    /** The GL host's calls when the surface comes: created, then changed to its size. */
    public static void surfaceReady(int width, int height) throws InterruptedException {
        onGlThread(() -> {
            MainAct.surface.mRenderer.onSurfaceCreated(null, null);
            MainAct.surface.mRenderer.onSurfaceChanged(null, width, height);
        });
    }

    /** Runs the work on the GL thread, as the engine's own calls come, and waits ten seconds at the most. */
    public static void onGlThread(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MainAct.surface.queueEvent(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the GL thread did not run the work");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the app's other threads run for the time given. */
    public static void runFor(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main thread until the value comes, for five seconds at the most. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        T result;
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return result;
    }
}
