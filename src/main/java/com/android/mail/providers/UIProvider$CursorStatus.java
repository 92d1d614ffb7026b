package com.android.mail.providers;

/**
 * Values of the "cursor_status" extra of conversation and message cursors.
 */
public class UIProvider$CursorStatus {
    public static final int LOADING = 1 << 0;
    public static final int LOADED = 1 << 1;
    public static final int ERROR = 1 << 2;
    public static final int COMPLETE = 1 << 3;

    public static boolean isLoading(int status) {
        return (status & LOADING) != 0;
    }

    public static boolean isLoaded(int status) {
        return (status & (LOADED | COMPLETE)) != 0;
    }
}
