/*
 * Stand-in for the Facebook SDK's ShareDialog: with no Facebook app on the device it can never
 * show. Each content it is asked about is recorded in asked.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareLinkContent> asked = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    /**
     * Does nothing; the callback is never called.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public boolean canShow(ShareLinkContent content) {
        asked.add(content);
        return false;
    }

    public void show(ShareLinkContent content) {
        throw new IllegalStateException("No Facebook app to share with.");
    }
}
