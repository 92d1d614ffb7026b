// Stand-in for Honor's UI kit widget HwButton: a Button.
package com.hihonor.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HwButton extends Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the button waiting (not clickable) or ready again, with the given text. */
    public void setWaitingEnable(boolean waiting, String text) {
        setEnabled(!waiting);
        setText(text);
    }
}
