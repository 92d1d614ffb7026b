/*
 * Runnable that asks the stored InputMethodManager to show the soft keyboard for the stored view
 * with no flags, so the request can be posted and run later.
 */
package com.hihonor.emailcommon.utility;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HnUtils$ShowSoftInputTask implements Runnable {

    final InputMethodManager inputMethodManager;
    final View view;

    HnUtils$ShowSoftInputTask(InputMethodManager inputmethodmanager, View view1) {
        inputMethodManager = inputmethodmanager;
        view = view1;
    }

    @Override
    public void run() {
        inputMethodManager.showSoftInput(view, 0);
    }
}
