/*
 * Callback with a no-argument error and a text status.
 */
package com.oblalio.callback;

public interface StatusListener {

    void onError();
    void onStatus(String status);
}
