package com.midemex.dpsdk;

class FastLoginDismissRunnable implements Runnable {

	final FastLoginCallable owner;
	 FastLoginDismissRunnable(FastLoginCallable cb) { owner = cb; }
	    @Override
	    public void run() {
            MidemexProgress.progressdialog.dismiss();
	    }
};
