/*
 * Gives the last adapter item a bottom offset so the list ends with empty space below it. Every
 * other item keeps the offsets set by the base class.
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
 * The HnListBottomDecoration adds spacing below the last item of the list.
 *
 */
public final class HnListBottomDecoration extends RecyclerView.ItemDecoration {

    /**
     * HnListBottomDecoration
     *
     * @param bottomSpacing bottomSpacing
     */
    public HnListBottomDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    /**
     * Constructor of HnListBottomDecoration
     *
     * @param context context the application environment
     */
    public HnListBottomDecoration(@NonNull Context context) {
        // A null context or null resources leaves bottomSpacing at its default of 0, so the
        // decoration then adds no space.
        if (context == null) {
            return;
        }
        Resources r = context.getResources();
        if (r == null) {
            return;
        }
        bottomSpacing = (int) r.getDimension(R.dimen.magic_dimens_default_bottom_fixed);
    }

    private int bottomSpacing;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter srcAdapter = parent.getAdapter();
        // Without an adapter no item counts as last, so no offset is set. With 10 items, only
        // position 9 gets bottomSpacing.
        if (srcAdapter != null) {
            if (position == srcAdapter.getItemCount() - 1) {
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
