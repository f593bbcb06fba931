package com.midemex.dpsdk;

class NormalLoginDismissRunnable implements Runnable {

	final NormalLoginCallable owner;
	 NormalLoginDismissRunnable(NormalLoginCallable cb) { owner = cb; }
	    @Override
	    public void run() {
            MidemexProgress.progressdialog.dismiss();
	    }
};
