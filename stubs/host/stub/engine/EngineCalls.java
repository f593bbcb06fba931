/*
 * Stand-in for the game's native engine (the library that MainAct loads): it has no engine of its
 * own, so it records every call that the Java side makes into it, with its arguments, in order,
 * and logs it. ShadowNDKPlatform and ShadowNdkGLRenderer are its two halves under Robolectric.
 */
package stub.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCalls {
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    private EngineCalls() {
    }

    static void record(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (calls) {
            calls.add(call);
        }
        Log.i("Engine", call.toString());
    }

    public static List<Call> all() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
