// Stand-in for Honor's UI kit HwPagerAdapter: the adapter of an HwViewPager, here androidx's PagerAdapter.
package com.hihonor.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class HwPagerAdapter extends PagerAdapter {
}
