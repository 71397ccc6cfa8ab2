package com.oblalio.callback;

public interface StatusListener {

    void onStart();
    void onStatus(String status);
}
