/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
