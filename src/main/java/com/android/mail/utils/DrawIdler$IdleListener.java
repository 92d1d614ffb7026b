/*
 * Callback that DrawIdler.setState invokes when its state actually changes.
 */
package com.android.mail.utils;

public interface DrawIdler$IdleListener {
    void onStateChanged(DrawIdler idler, int state);
}
