// Stand-in for Honor's UI kit HwGenericEventDetector: turns generic motion events (mouse wheel, touchpad scroll)
// on a view into scroll callbacks.
package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;

public class HwGenericEventDetector {
    /** Told of each wheel or touchpad scroll, with the horizontal and vertical scroll amounts. */
    public interface OnScrollListener {
        boolean onScrollBy(float xOffset, float yOffset, MotionEvent event);
    }

    protected final Context mContext;

    private OnScrollListener mOnScrollListener;

    public HwGenericEventDetector(Context context) {
        mContext = context;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Passes a scroll event to the listener; returns whether it was handled. */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mOnScrollListener == null || event.getActionMasked() != MotionEvent.ACTION_SCROLL
                || !event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }
        return mOnScrollListener.onScrollBy(event.getAxisValue(MotionEvent.AXIS_HSCROLL),
                event.getAxisValue(MotionEvent.AXIS_VSCROLL), event);
    }
}
