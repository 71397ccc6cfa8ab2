/*
 * Callback with a no-argument error and a text response.
 */
package com.oblalio.callback;

public interface ErrorListener {
    void onError();
    void onResponse(String text);
}
