package com.android.mail.utils;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Sends the visibility flag to the cursor's provider off the calling thread. The response is not
 * checked.
 */
class MarkConversationCursorVisibleTask extends AsyncTask<Void, Void, Void> {

    private final Cursor cursor;

    private final boolean visibility;

    private final boolean enteredFolder;

    public MarkConversationCursorVisibleTask(Cursor cursor, boolean visibility, boolean enteredFolder) {
        this.cursor = cursor;
        this.visibility = visibility;
        this.enteredFolder = enteredFolder;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (cursor == null)
            return null;

        Bundle extra = new Bundle();
        if (enteredFolder) {
            // The key is present only when true, so receivers must treat its absence as false.
            extra.putBoolean("enteredFolder", true);
        }
        extra.putBoolean("setVisibility", visibility);
        Utils.isCursorResponseOk(cursor, extra, "setVisibility");
        return null;
    }
}
