/*
 * Phone-package swipe-refresh layout whose constructors forward to the parent, whose factory hook
 * supplies this package's generic event detector, and whose widget name is this class's own name.
 */
package com.hihonor.uikit.phone.hwswiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.uikit.phone.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * HwSwipeRefreshLayout
 */
public class HwSwipeRefreshLayout extends com.hihonor.uikit.hwswiperefreshlayout.widget.HwSwipeRefreshLayout {
    public HwSwipeRefreshLayout(Context context) {
        // Routes through the two-argument constructor, so an instance built in code takes the same
        // path with null attributes.
        this(context, null);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    @Override
    public String getHonorWidgetName() {
        return HwSwipeRefreshLayout.class.getName();
    }
}
