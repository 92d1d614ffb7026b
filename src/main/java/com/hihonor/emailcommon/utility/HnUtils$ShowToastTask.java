/*
 * Runnable that builds and shows a toast from the themed context and message. If the platform
 * extension returns the toast's window layout parameters, it first adds an extra window flag to
 * them.
 */
package com.hihonor.emailcommon.utility;

import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.ToastEx;

class HnUtils$ShowToastTask implements Runnable {

    final boolean longDuration;
    final ContextThemeWrapper themedContext;
    final String message;

    HnUtils$ShowToastTask(boolean flag, ContextThemeWrapper contextThemeWrapper, String s) {
        longDuration = flag;
        themedContext = contextThemeWrapper;
        message = s;
    }

    @Override
    public void run() {
        // true maps to 1 (Toast.LENGTH_LONG) and false maps to 0 (Toast.LENGTH_SHORT).
        Toast toast = Toast.makeText(themedContext, message, ((int) (longDuration ? 1 : 0)));
        WindowManager.LayoutParams params = ToastEx.getWindowParams(toast);
        if (params != null) {
            new WindowManagerEx.LayoutParamsEx(params).addHwFlags(128);
        }
        toast.show();
    }
}
