// Stand-in for Honor's platform API com.hihonor.android.view.inputmethod.InputMethodManagerEx:
// the framework's hidden input method queries.
package com.hihonor.android.view.inputmethod;

import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerEx {
    private InputMethodManagerEx() {
    }

    public static int getInputMethodWindowVisibleHeight(InputMethodManager inputMethodManager) {
        return inputMethodManager.getInputMethodWindowVisibleHeight();
    }
}
