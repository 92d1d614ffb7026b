// Stand-in for Honor's UI kit HwCompoundEventDetector: the kit's widgets create one to hear compound input events.
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;

public class HwCompoundEventDetector {
    protected final Context mContext;

    public HwCompoundEventDetector(Context context) {
        mContext = context;
    }
}
