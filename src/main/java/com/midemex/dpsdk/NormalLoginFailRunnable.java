/*
 * Shows why a username/password login failed as a long toast, using the server or exception
 * message when present. When that message is null or empty it uses the generic login-failed
 * string.
 */
package com.midemex.dpsdk;

import android.widget.Toast;

import com.midemex.midemexHttp.ApiResult;

class NormalLoginFailRunnable implements Runnable {

	private final ApiResult apiResult;
    final NormalLoginCallable owner;
    NormalLoginFailRunnable(NormalLoginCallable owner, ApiResult apiResult) { this.owner = owner; this.apiResult = apiResult;}
    @Override
    public void run() {
    	if (apiResult.message == null || "".equals(apiResult.message))
			Toast.makeText(MidemexConfig.gameActivity, MidemexConfig.gameActivity.getString(R.string.LoginFailed), Toast.LENGTH_LONG).show();
    	else
			Toast.makeText(MidemexConfig.gameActivity, apiResult.message, Toast.LENGTH_LONG).show();
    }
}
