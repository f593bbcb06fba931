/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook.share.model;

public final class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }
}
