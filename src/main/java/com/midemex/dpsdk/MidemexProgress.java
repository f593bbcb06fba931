/*
 * Keeps one shared spinner dialog that cannot be cancelled; each createProgress call replaces the
 * static reference and shows a new dialog, which callers close through progressdialog.dismiss().
 */
package com.midemex.dpsdk;

import android.app.Activity;
import android.app.ProgressDialog;

public class MidemexProgress {

	public static ProgressDialog progressdialog;
	
	public static void createProgress(Activity main,String msg){
		progressdialog = new ProgressDialog(main);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdialog.setTitle("");	
		progressdialog.setMessage(msg);
		progressdialog.setIndeterminate(false);
		progressdialog.setCancelable(false);				
		progressdialog.show();
	}
}
