/*
 * Closes the login progress dialog on the handler's thread after the username/password login
 * request returns.
 */
package com.midemex.dpsdk;

class NormalLoginDismissRunnable implements Runnable {

	final NormalLoginCallable owner;
	 NormalLoginDismissRunnable(NormalLoginCallable owner) { this.owner = owner; }
	    @Override
	    public void run() {
            MidemexProgress.progressdialog.dismiss();
	    }
}
