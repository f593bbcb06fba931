/*
 * Shows why a device-id login failed as a long toast on the game activity. When the server's
 * message is empty it falls back to the SDK's generic login-failed string.
 */
package com.midemex.dpsdk;

import android.widget.Toast;

import com.midemex.midemexHttp.ApiResult;

class FastLoginFailRunnable implements Runnable {

	private final ApiResult apiResult;
    final FastLoginCallable owner;
    FastLoginFailRunnable(FastLoginCallable owner, ApiResult apiResult) { this.owner = owner; this.apiResult = apiResult;}
    @Override
    public void run() {
    	if ("".equals(apiResult.message))
			Toast.makeText(MidemexConfig.gameActivity, MidemexConfig.gameActivity.getString(R.string.LoginFailed), Toast.LENGTH_LONG).show();
    	else
			Toast.makeText(MidemexConfig.gameActivity, apiResult.message, Toast.LENGTH_LONG).show();
    }
}
