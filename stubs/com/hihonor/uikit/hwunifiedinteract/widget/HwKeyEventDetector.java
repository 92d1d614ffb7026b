// Stand-in for Honor's UI kit HwKeyEventDetector: the kit's widgets create one to hear key input events.
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;

public class HwKeyEventDetector {
    protected final Context mContext;

    public HwKeyEventDetector(Context context) {
        mContext = context;
    }
}
