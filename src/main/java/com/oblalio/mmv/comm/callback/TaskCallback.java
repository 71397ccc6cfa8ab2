/*
 * Single notification that a task finished, carrying no result or error.
 */
package com.oblalio.mmv.comm.callback;

public interface TaskCallback {
	
	public void onComplete();

}
