package com.hihonor.uikit.hwdotspageindicator.widget;

import android.database.DataSetObserver;

/**
 * Updates the indicator's page count when the pager adapter's data changes.
 *
 */
class AdapterDataObserver extends DataSetObserver {
    final HwDotsPageIndicator indicator;

    AdapterDataObserver(HwDotsPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onChanged() {
        // Only setViewPager registers this observer, so mViewPager is set by then. The count is
        // read again from the pager's adapter.
        int newCount = indicator.mViewPager.getAdapter().getCount();
        indicator.setPageCount(newCount);
    }
}
