/*
 * Splash screen built on BannerFirstPage: it fixes the screen to portrait, opens MainAct when
 * asked to start the game, and keeps itself in a static field so that finishFistPage can close it
 * later.
 */
package com.midemex.platform;

import android.content.Intent;

import com.midemex.SLGGame.MainAct;
import com.solbelor.bannerad.firstpage.BannerFirstPage;

public class FirstPage extends BannerFirstPage {

	private static FirstPage firstpage = null;
	@Override
	public void setScreenProtrait() {
		_isPortrait = true;
	}
	@Override
	public void startToGameActivity() {

		// Stored before launching, so that finishFistPage can close this screen once the game is
		// running.
		FirstPage.firstpage = this;
		
		Intent gameIntent = new Intent(this, MainAct.class);
		startActivity(gameIntent);
	}
			
	/**
	 * Finishes the stored screen at most once; clearing the field makes later calls do nothing.
	 */
	public static void finishFistPage(){
		if(FirstPage.firstpage != null){
			FirstPage.firstpage.finish();
			FirstPage.firstpage = null;
		}
	}
	
}
