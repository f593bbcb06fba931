/*
 * Receives broadcasts and checks for the user-present action, but takes no action when it matches.
 */
package com.midemex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserPresentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context con, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_USER_PRESENT))
        {
        }
    }
}
