/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * Always null here; the SDK gives a successful response's JSON.
     */
    public JSONObject getJSONObject() {
        return null;
    }
}
