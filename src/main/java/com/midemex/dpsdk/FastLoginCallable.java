/*
 * Runs the device-id login on a worker thread and turns the server's reply into SDK session state.
 * It sends the stored device id and records the outcome in the shared result field. It then posts
 * UI work through the shared handler: a progress-dialog dismiss on every outcome, and a failure
 * toast only when the outcome is not 1.
 */
package com.midemex.dpsdk;

import android.util.Log;

import com.midemex.midemexHttp.ApiResult;
import com.midemex.midemexHttp.SgameApi;

import java.util.concurrent.Callable;

class FastLoginCallable implements Callable<String> {
	private final SgameApi api;
	private final ApiResult apiResult;
	FastLoginCallable(SgameApi api, ApiResult apiResult){
		this.api = api;
		this.apiResult = apiResult;
	}
	@Override
    public String call() throws Exception {
    	// Blocks on the network. MidemexConfig.FastLogin waits on this callable's Future, so the
    	// "1" or "0" returned here becomes FastLogin's return value.
    	MidemexConfig.result = api.Fast(MidemexConfig.platformDeviceId, apiResult);
    	System.out.printf("Login Result=%d\r\n",MidemexConfig.result);
    	MidemexConfig.mHandler.post(new FastLoginDismissRunnable(this));

    	if(MidemexConfig.result == 1){
		    Log.i("UName,UId: ", apiResult.values.get("username")+", "+apiResult.values.get("userid"));
		    MidemexConfig.MIDEMEX_USERNAME = apiResult.values.get("username");
		    MidemexConfig.MIDEMEX_PASSPORT = apiResult.values.get("passport");
		    MidemexConfig.MIDEMEX_USERID = apiResult.values.get("userid");
		    
		    if(MidemexConfig.MIDEMEX_USERNAME != null
		    		&& !"".equals(MidemexConfig.MIDEMEX_USERNAME)){
		    	// Only a non-empty username marks the device for automatic device-id login;
		    	// gotoLogin reads this "1" back through getIsFast.
		    	MidemexLoginActivity.saveIsFast(MidemexConfig.gameActivity, "1");
		    }
            return "1";
		}
    	else{
        	// 失败
      		MidemexConfig.mHandler.post(new FastLoginFailRunnable(this, apiResult));
    		return "0";
    	}
	}

}
