/*
 * Stand-in for the Facebook SDK's older Request API: there is no Graph API to reach, so a request
 * is answered, on the main thread, with no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final GraphUserCallback callback;

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public static void executeBatchAsync(Request... requests) {
        for (final Request request : requests) {
            new Handler(Looper.getMainLooper()).post(() -> request.callback.onCompleted(null, new Response()));
        }
    }
}
