// Stand-in for Honor's UI kit HwCompoundEventDetector, phone flavour: same as the base detector.
package com.hihonor.uikit.phone.hwunifiedinteract.widget;

import android.content.Context;

public class HwCompoundEventDetector extends com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector {
    public HwCompoundEventDetector(Context context) {
        super(context);
    }
}
