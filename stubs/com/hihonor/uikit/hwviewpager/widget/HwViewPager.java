// Stand-in for Honor's UI kit widget HwViewPager: androidx's ViewPager, paging through an HwPagerAdapter.
package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HwViewPager extends ViewPager {
    /** Part of a page that a drag must pass to turn the page: ViewPager settles on the nearer page. */
    private static final float PAGE_THRESHOLD = 0.5f;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page that the next adapter opens on, or -1 for the first one. */
    private int defaultPos = -1;

    public void setDefaultPosForEmail(int pos) {
        defaultPos = pos;
    }

    public void setAdapter(HwPagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && defaultPos >= 0) {
            setCurrentItem(defaultPos, false);
        }
        defaultPos = -1;
    }

    @Override
    public HwPagerAdapter getAdapter() {
        return (HwPagerAdapter) super.getAdapter();
    }

    /** The part of a page width past which a drag turns the page. */
    public float getPageThreshold() {
        return PAGE_THRESHOLD;
    }

    /** Whether paging wraps from the last page to the first: this pager stops at both ends. */
    public boolean isSupportLoop() {
        return false;
    }
}
