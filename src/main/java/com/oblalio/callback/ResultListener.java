/*
 * Callback for failure, long progress and total size, a text result, and a cancellation query.
 */
package com.oblalio.callback;

public interface ResultListener {

    void onFailure();

    void onProgress(long progress, long totalSize);

    void onResult(String result);

    boolean isCancelled();
}
