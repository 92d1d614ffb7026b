package com.android.mail.ui;

/**
 * A listener for layout changes.
 */
public interface LayoutListener {
}
