package com.oblalio.callback;

public interface ErrorListener {
    void onStart();
    void onError(String error);
}
