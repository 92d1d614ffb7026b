// Stand-in for Honor's platform API com.hihonor.android.widget.ToastEx: the window parameters
// of a toast, which the framework hides.
package com.hihonor.android.widget;

import android.view.WindowManager;
import android.widget.Toast;

public class ToastEx {
    private ToastEx() {
    }

    public static WindowManager.LayoutParams getWindowParams(Toast toast) {
        return toast.getWindowParams();
    }
}
