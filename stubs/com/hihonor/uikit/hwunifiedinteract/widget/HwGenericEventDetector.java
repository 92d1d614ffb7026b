// Stand-in for Honor's UI kit HwGenericEventDetector: the kit's widgets create one to hear generic input events.
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;

public class HwGenericEventDetector {
    protected final Context mContext;

    public HwGenericEventDetector(Context context) {
        mContext = context;
    }
}
