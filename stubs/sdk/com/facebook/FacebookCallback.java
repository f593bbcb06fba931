/* Stand-in for the Facebook SDK (see login/LoginManager): no Facebook on this device. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
