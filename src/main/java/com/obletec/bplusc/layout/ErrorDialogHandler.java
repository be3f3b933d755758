/*
 * Handler that ErrorDialog passes to its LoginModel login calls.
 */
package com.obletec.bplusc.layout;

import android.os.Handler;

class ErrorDialogHandler extends Handler {

	final ErrorDialog owner;
	
	ErrorDialogHandler(ErrorDialog owner) {
	      this.owner = owner;
	  }
}
