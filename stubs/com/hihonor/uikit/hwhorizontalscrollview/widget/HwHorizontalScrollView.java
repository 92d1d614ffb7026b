// Stand-in for Honor's UI kit widget HwHorizontalScrollView: a HorizontalScrollView.
package com.hihonor.uikit.hwhorizontalscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;
import android.widget.HorizontalScrollView;

public class HwHorizontalScrollView extends HorizontalScrollView {
    public HwHorizontalScrollView(Context context) {
        super(context);
        mGenericEventDetector = createGenericEventDetector();
    }

    public HwHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGenericEventDetector = createGenericEventDetector();
    }

    public HwHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGenericEventDetector = createGenericEventDetector();
    }

    private HwGenericEventDetector mGenericEventDetector;

    /** Makes the detector for generic motion (mouse wheel) events on this view. */
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwHorizontalScrollView.class.getName();
    }
}
