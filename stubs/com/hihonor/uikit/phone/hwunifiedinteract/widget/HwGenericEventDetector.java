// Stand-in for Honor's UI kit HwGenericEventDetector, phone flavour: same as the base detector.
package com.hihonor.uikit.phone.hwunifiedinteract.widget;

import android.content.Context;

public class HwGenericEventDetector extends com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector {
    public HwGenericEventDetector(Context context) {
        super(context);
    }
}
