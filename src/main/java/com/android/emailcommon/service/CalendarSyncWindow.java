/*
 * It cannot be instantiated: the only constructor is private and throws.
 */
package com.android.emailcommon.service;

public class CalendarSyncWindow {

    private CalendarSyncWindow() {
        throw new UnsupportedOperationException();
    }
}
