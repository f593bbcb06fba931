/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
