/*
 * Lays out children linearly and, while a SimpleChoker and a child list are both present, has the
 * choker draw a circle for each child just before that child is drawn. Each child is matched to
 * its circle by its position in this layout's own childViews list, not by its position as a child
 * of the layout.
 */
package com.android.mail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SwipeLinearLayout extends LinearLayout {
    private ArrayList<View> childViews;
    private SimpleChoker choker;
    private boolean swipeEnabled;
    private ArrayList<HashMap<String, Integer>> rowData;

    public SwipeLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.choker = null;
        this.childViews = null;
        this.rowData = null;
    }

    /**
     * With the choker gone, drawChild skips circle drawing on all later frames.
     */
    public void clearChoker() {
        this.choker = null;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setRowData(ArrayList<HashMap<String, Integer>> rowData) {
        this.rowData = rowData;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        int index;
        // indexOf returns -1 for a view that is not in childViews, so that child is drawn without
        // a circle.
        if (this.childViews != null && this.choker != null && (index = this.childViews.indexOf(view)) >= 0) {
            this.choker.drawCircleAt(canvas, index);
        }
        // The child is always drawn after its circle, so it appears on top of it.
        return super.drawChild(canvas, view, drawingTime);
    }
}
