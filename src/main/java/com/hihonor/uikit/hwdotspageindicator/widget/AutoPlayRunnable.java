/*
 * Moves the followed pager forward one page each time it runs while auto play is on. After each
 * advance it posts itself again through the indicator's handler. It does nothing when there is no
 * pager, no adapter or fewer than two pages.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;

/**
 * Advances the view pager by one page for the auto play feature.
 *
 */

class AutoPlayRunnable implements Runnable {
    final HwDotsPageIndicator indicator;

    AutoPlayRunnable(HwDotsPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (indicator.mViewPager == null || indicator.mViewPager.getAdapter() == null) {
            HnLogger.warning("HwDotsPageIndicator",
                    "Runnable, mViewPager=" + indicator.mViewPager);
            return;
        }
        HwPagerAdapter adapter = indicator.mViewPager.getAdapter();
        if (adapter.getCount() < 2) {
            HnLogger.warning("HwDotsPageIndicator", "the page count is less than two");
            return;
        }
        int current = indicator.mViewPager.getCurrentItem();
        // With looping, or before the last page, the pager animates to the next page. On the last
        // page of a non-looping pager it jumps back to page 0 without animation; for example, a
        // count of 3 and a current item of 2 go to 0.
        if (indicator.mViewPager.isSupportLoop() || current != adapter.getCount() - 1) {
            indicator.mViewPager.setCurrentItem(current + 1, true);
        } else {
            indicator.mViewPager.setCurrentItem(0, false);
        }
        if (!indicator.mIsAutoPlay) {
            return;
        }
        // Reposting is what keeps the slide show going every mAutoPlayInterval ms; once
        // stopAutoPlay clears mIsAutoPlay, the chain ends at the check above.
        indicator.mHandler.postDelayed(indicator.mAutoPlayRunnable, indicator.mAutoPlayInterval);
    }
}
