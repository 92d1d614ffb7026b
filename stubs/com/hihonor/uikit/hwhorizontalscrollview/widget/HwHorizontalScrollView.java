// Stand-in for Honor's UI kit widget HwHorizontalScrollView: a HorizontalScrollView that a mouse wheel also
// scrolls sideways.
package com.hihonor.uikit.hwhorizontalscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

public class HwHorizontalScrollView extends HorizontalScrollView {
    private final HwGenericEventDetector mGenericEventDetector;

    public HwHorizontalScrollView(Context context) {
        this(context, null);
    }

    public HwHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float step = ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
        mGenericEventDetector = createGenericEventDetector();
        // Wheel up (positive) scrolls towards the start, like a horizontal swipe to the right.
        mGenericEventDetector.setOnScrollListener((xOffset, yOffset, event) -> {
            smoothScrollBy(Math.round((xOffset - yOffset) * step), 0);
            return true;
        });
    }

    /** Makes the detector for generic motion (mouse wheel) events on this view. */
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwHorizontalScrollView.class.getName();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mGenericEventDetector.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }
}
