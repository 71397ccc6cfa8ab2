package com.oblalio.callback;

public interface EventListener {
    void onUpdate(Long progress, Long totalSize, Object type);
    void onData(Object data);
    void onEvent(String status, Object data);
}
