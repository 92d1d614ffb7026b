// Stand-in for Honor's UI widget com.hihonor.android.widget.Spinner: a drop-down choice in the system's
// style. Here it is the platform's Spinner with no styling of its own.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {
    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
