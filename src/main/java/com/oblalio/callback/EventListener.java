/*
 * Callback for progress, error and text response, each passing an Object tag.
 */
package com.oblalio.callback;

public interface EventListener {
    void onUpdate(Long progress, Long totalSize, Object tag);
    void onError(Object tag);
    void onResponse(String response, Object tag);
}
