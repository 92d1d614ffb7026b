// Stand-in for Honor's UI kit widget HwAlphaIndexerRecyclerView: an HwRecyclerView of alphabetically indexed
// items, whose section header stays pinned at the top while its items scroll.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class HwAlphaIndexerRecyclerView extends HwRecyclerView {
    private boolean mIsPinnedHeaderHide;

    private boolean mIsUseForBlurPattern;

    public HwAlphaIndexerRecyclerView(Context context) {
        super(context);
    }

    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwAlphaIndexerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the pinned section header is hidden. */
    public boolean isPinnedHeaderHide() {
        return mIsPinnedHeaderHide;
    }

    /** Whether the list scrolls under a blurred app bar, its top padding lying under the bar. */
    public boolean isUseForBlurPattern() {
        return mIsUseForBlurPattern;
    }

    /** Scrolls a grid so that the row holding the position comes to the top. */
    public void scrollGridToPosition(int position) {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, layoutManager.getSpanCount());
        int rowStart = position - spanIndex;
        layoutManager.scrollToPositionWithOffset(rowStart, 0);
    }
}
