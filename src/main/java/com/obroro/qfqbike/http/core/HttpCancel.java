/*
 * Handle that can cancel an HTTP operation and report whether it executed or was canceled.
 */
package com.obroro.qfqbike.http.core;

public interface HttpCancel {

	void cancel();

	boolean isExecuted();
	
	boolean isCanceled();
}
