// Stand-in for Honor's UI kit widget HwCheckBox: a CheckBox.
package com.hihonor.uikit.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class HwCheckBox extends CheckBox {
    private boolean mNoAnimation;

    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** With noAnimation set, the box jumps to its new checked state instead of animating to it. */
    public void setNoAnimation(boolean noAnimation) {
        mNoAnimation = noAnimation;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (mNoAnimation) {
            jumpDrawablesToCurrentState();
        }
    }
}
