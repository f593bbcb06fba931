/*
 * Stand-in for the Facebook SDK's older Session API (used by the login screen): a sign-in
 * service with no Facebook on the device. A session never opens; opening one ends, on the main
 * thread, in CLOSED_LOGIN_FAILED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Session {
    private static Session active = null;

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /**
     * Always null, and saveSession stores nothing, so no session is ever restored, unlike the SDK,
     * which can restore a saved one.
     */
    public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(final OpenRequest request) {
        // Fails without any login screen. The callback reads state when it runs, so
        // closeAndClearTokenInformation called before then makes it see CLOSED.
        state = SessionState.CLOSED_LOGIN_FAILED;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.callback != null) {
                request.callback.call(this, state, new FacebookException("Facebook is not available on this device."));
            }
        });
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
