/*
 * Stand-in for the Facebook SDK's GraphRequest: there is no Graph API to reach, so every request
 * is recorded (its graph path, in executed) and answered, on the main thread, with an error
 * response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    /** The graph paths of the requests executed, in order. */
    public static final List<String> executed = new ArrayList<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The token and method are kept nowhere; the SDK sends the request with them.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> callback.onCompleted(null, response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted(null, response));
    }

    /**
     * Kept but never sent anywhere, unlike the SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        synchronized (executed) {
            executed.add(graphPath);
        }
        final GraphResponse response = new GraphResponse(new FacebookRequestError("Facebook is not reachable on this device."));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
