// Stand-in for Honor's UI kit widget HwImageView: an ImageView.
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector;
import android.widget.ImageView;

public class HwImageView extends ImageView {
    public HwImageView(Context context) {
        super(context);
        mCompoundEventDetector = createCompoundEventDetector();
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCompoundEventDetector = createCompoundEventDetector();
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCompoundEventDetector = createCompoundEventDetector();
    }

    private HwCompoundEventDetector mCompoundEventDetector;

    /** Makes the detector for compound (mouse plus key) events on this view. */
    protected HwCompoundEventDetector createCompoundEventDetector() {
        return new HwCompoundEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwImageView.class.getName();
    }
}
