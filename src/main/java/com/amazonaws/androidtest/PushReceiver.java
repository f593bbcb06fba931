/*
 * Routes the push service's broadcasts by action: registration intents and message intents are
 * each handed to MessageReceivingService, and any other action is dropped without work.
 */
package com.amazonaws.androidtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's intents: registrations and messages go to MessageReceivingService.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side means an intent with no action does not throw; it
        // just matches neither branch.
        if (REGISTRATION.equals(intent.getAction())) {
            MessageReceivingService.handleRegistration(context, intent);
        } else if (RECEIVE.equals(intent.getAction())) {
            MessageReceivingService.handleMessage(context, intent);
        }
    }
}
