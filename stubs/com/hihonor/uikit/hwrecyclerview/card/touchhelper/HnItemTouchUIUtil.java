// Stand-in for Honor's UI kit HnItemTouchUIUtil: how an item looks while it is dragged in a list.
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HnItemTouchUIUtil {
    void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState,
            boolean isCurrentlyActive);

    void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState,
            boolean isCurrentlyActive);

    void clearView(View view);

    void onSelected(View view);
}
