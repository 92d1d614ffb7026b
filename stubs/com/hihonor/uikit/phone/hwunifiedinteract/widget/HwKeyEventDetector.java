// Stand-in for Honor's UI kit HwKeyEventDetector, phone flavour: same as the base detector.
package com.hihonor.uikit.phone.hwunifiedinteract.widget;

import android.content.Context;

public class HwKeyEventDetector extends com.hihonor.uikit.hwunifiedinteract.widget.HwKeyEventDetector {
    public HwKeyEventDetector(Context context) {
        super(context);
    }
}
