/*
 * Callback reporting a list's first visible position and scroll offset.
 */
package com.oblalio.mmv.home.listener;

public interface PositionListener {

    void onPositionChanged(int firstVisiblePosition, int scrollOffset);
}
