// Stand-in for Honor's UI widget com.hihonor.android.widget.HwPopupWindow: a popup window in the
// system's style. Here it is the platform's PopupWindow with no styling of its own.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class HwPopupWindow extends PopupWindow {
    public HwPopupWindow() {
        super();
    }

    public HwPopupWindow(Context context) {
        super(context);
    }

    public HwPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
