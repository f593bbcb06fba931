/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook.model;

public interface GraphUser {
    String getName();

    String getId();
}
