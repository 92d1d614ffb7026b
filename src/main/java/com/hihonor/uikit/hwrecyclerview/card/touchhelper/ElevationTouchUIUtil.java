/*
 * Lifts a dragged item above its siblings and moves it by translation, then puts it back when the
 * drag is cleared. On the first active draw, onDraw saves the item's elevation in the view tag
 * R.id.a and raises the item one unit above the highest other child. clearView reads that tag
 * back, resets the elevation and clears both the tag and the translation. onDrawOver and
 * onSelected do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.RecyclerView;

class ElevationTouchUIUtil implements HnItemTouchUIUtil {
    static final HnItemTouchUIUtil INSTANCE = new ElevationTouchUIUtil();

    /**
     * Scans every child except the given item and returns the largest elevation, or 0 when no
     * other child has an elevation above 0.
     */
    private static float getMaxElevation(RecyclerView recyclerView, View item) {
        int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            if (child == item) {
                continue;
            }
            final float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }

    @Override
    public void clearView(View view) {
        final Object tag = view.getTag(R.id.a);
        // The elevation is restored only from a Float tag, but the tag is cleared in every case so
        // the next drag captures the elevation again.
        if (tag instanceof Float) {
            ViewCompat.setElevation(view, (Float) tag);
        }
        view.setTag(R.id.a, null);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View itemView, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (isCurrentlyActive) {
            Object originalElevation = itemView.getTag(R.id.a);
            // A null tag marks the first active frame of this drag, so the raise happens once and
            // does not stack on later frames. For example, if the siblings' highest elevation is
            // 4, the item gets 5.
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(itemView);
                float newElevation = 1f + getMaxElevation(recyclerView, itemView);
                ViewCompat.setElevation(itemView, newElevation);
                itemView.setTag(R.id.a, originalElevation);
            }
        }
        // Translation is applied even when the item is not active, so the frames of the recovery
        // animation still move the view.
        itemView.setTranslationX(dX);
        itemView.setTranslationY(dY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView,
                           View view, float dX, float dY, int actionState,
                           boolean isCurrentlyActive) {
    }

    @Override
    public void onSelected(View view) {
    }
}
