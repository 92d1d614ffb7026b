// Stand-in for Honor's UI kit widget HwImageView: an image view (androidx AppCompatImageView).
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector;

public class HwImageView extends AppCompatImageView {
    private HwCompoundEventDetector mCompoundEventDetector;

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

    /** Makes the detector for compound (mouse plus key) events on this view. */
    protected HwCompoundEventDetector createCompoundEventDetector() {
        return new HwCompoundEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwImageView.class.getName();
    }
}
