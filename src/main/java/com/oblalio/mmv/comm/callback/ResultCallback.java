/*
 * Receives either an untyped result or an untyped error from an operation.
 */
package com.oblalio.mmv.comm.callback;

public interface ResultCallback {
	
	public void onSuccess(Object result);
	
	public void onFailure(Object error);

}
