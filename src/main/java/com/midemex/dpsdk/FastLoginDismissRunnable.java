/*
 * Closes the login progress dialog on the handler's thread once the device-id login request has
 * returned.
 */
package com.midemex.dpsdk;

class FastLoginDismissRunnable implements Runnable {

	final FastLoginCallable owner;
	 FastLoginDismissRunnable(FastLoginCallable owner) { this.owner = owner; }
	    @Override
	    public void run() {
            MidemexProgress.progressdialog.dismiss();
	    }
}
