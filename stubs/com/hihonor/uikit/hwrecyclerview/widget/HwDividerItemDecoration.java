// Stand-in for Honor's UI kit HwDividerItemDecoration: draws a divider drawable between the items of a list,
// vertical lists getting horizontal dividers below their items and horizontal lists vertical ones after them.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A child with an adapter position gets a divider unless it is the adapter's last item and
 * showLastDivider is off; getItemOffsets reserves the divider's intrinsic height below or width
 * after it, and onDraw draws there, offset by the child's translation.
 */
public class HwDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;

    private final Drawable mDivider;

    private final boolean mShowLastDivider;

    /**
     * @param orientation LinearLayout.VERTICAL or HORIZONTAL, as the list's
     * @param showLastDivider whether the last item gets a divider too
     */
    public HwDividerItemDecoration(Context context, int orientation, RecyclerView recyclerView, Drawable divider,
            boolean showLastDivider) {
        mOrientation = orientation;
        mDivider = divider;
        mShowLastDivider = showLastDivider;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        return mShowLastDivider || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || !hasDivider(view, parent)) {
            outRect.setEmpty();
        } else if (mOrientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            if (mOrientation == LinearLayout.VERTICAL) {
                int top = child.getBottom() + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(canvas);
        }
    }
}
