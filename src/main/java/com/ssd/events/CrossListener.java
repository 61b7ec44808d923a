/*
 * Callback that Event.showInnerInApp runs on the registered listener.
 */
package com.ssd.events;

public interface CrossListener {
    void onClicked();
}
