/*
 * Stand-in for the Countly analytics SDK: there is no analytics server behind it, so it keeps what
 * was recorded (events, as "key count sum") and whether it was stopped.
 */
package ly.count.android.api;

import java.util.ArrayList;
import java.util.List;

public class Countly {
    private static final Countly instance = new Countly();

    public static final List<String> events = new ArrayList<>();
    public static boolean stopped = false;

    public static Countly sharedInstance() {
        return instance;
    }

    /**
     * Kept in events only, never sent to a server.
     */
    public synchronized void recordEvent(String key, int count) {
        events.add(key + " " + count);
    }

    public synchronized void recordEvent(String key, int count, double sum) {
        events.add(key + " " + count + " " + sum);
    }

    public synchronized void onStop() {
        stopped = true;
    }
}
