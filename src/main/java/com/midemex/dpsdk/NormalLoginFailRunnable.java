package com.midemex.dpsdk;

import android.widget.Toast;

import com.midemex.midemexHttp.ApiResult;

class NormalLoginFailRunnable implements Runnable {

	private final ApiResult apiResult;
    final NormalLoginCallable owner;
    NormalLoginFailRunnable(NormalLoginCallable cb, ApiResult arg) { owner = cb; apiResult = arg;}
    @Override
    public void run() {
    	if (apiResult.message == null || "".equals(apiResult.message))
			Toast.makeText(MidemexConfig.gameActivity, MidemexConfig.gameActivity.getString(R.string.LoginFailed), Toast.LENGTH_LONG).show();
    	else
			Toast.makeText(MidemexConfig.gameActivity, apiResult.message, Toast.LENGTH_LONG).show();
    }
};
