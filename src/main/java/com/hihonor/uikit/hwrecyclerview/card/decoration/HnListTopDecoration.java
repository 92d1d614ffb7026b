/*
 * Gives the item at adapter position 0 a top offset so the list starts below a gap. Other items
 * keep the base class offsets.
 */
package com.hihonor.uikit.hwrecyclerview.card.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * The HnListTopDecoration adds spacing above the first item of the list.
 *
 */
public final class HnListTopDecoration extends RecyclerView.ItemDecoration {

    /**
     * HnListTopDecoration
     *
     * @param spacing topSpacing
     */
    public HnListTopDecoration(int spacing) {
        topSpacing = spacing;
    }

    /**
     * Constructor of HnListTopDecoration
     *
     * @param context context the application environment
     */
    public HnListTopDecoration(@NonNull Context context) {
        // A null context or null resources leaves topSpacing at 0, which makes the offset a no-op.
        if (context == null) {
            return;
        }
        Resources r = context.getResources();
        if (r == null) {
            return;
        }
        topSpacing = (int) r.getDimension(R.dimen.magic_dimens_element_vertical_middle_2);
    }

    private int topSpacing;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // Only the adapter position is checked, so no adapter lookup is needed. A view with no
        // adapter position gets -1 and so no top gap.
        if (position == 0) {
            outRect.top = topSpacing;
        }
    }
}
