/*
 * Declares a single callback, onStarAnim, with no arguments or result.
 */
package com.android.mail.ui;

public interface StartAnimListener {
    void onStarAnim();
}
