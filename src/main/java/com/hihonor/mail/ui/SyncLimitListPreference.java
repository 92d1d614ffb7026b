/*
 * ListPreference whose dirty flag is cleared each time its dialog is dismissed, after the base
 * class has handled the dismissal.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SyncLimitListPreference extends ListPreference {

    private boolean dirty = false;

    public SyncLimitListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dirty = false;
    }
}
