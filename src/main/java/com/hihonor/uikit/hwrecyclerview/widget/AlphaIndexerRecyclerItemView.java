package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * This class is for List item view on HwAlphaIndexerRecyclerView.
 *
 */
public class AlphaIndexerRecyclerItemView extends LinearLayout implements HwRecyclerView.SelectionBoundsAdjuster {
    /**
     * Both views are found in onFinishInflate and stay null if the children are never inflated.
     */
    private View sectionTextView;

    private LinearLayout innerViewContainer;

    public AlphaIndexerRecyclerItemView(Context context) {
        this(context, null);
    }

    public AlphaIndexerRecyclerItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaIndexerRecyclerItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    }

    @Override
    public void adjustListItemSelectionBounds(Rect rect) {
        // When the section header is visible, the selection starts below it so the highlight
        // leaves out the header. The rect is changed in place.
        if (rect == null || sectionTextView == null || sectionTextView.getVisibility() != VISIBLE) {
            return;
        }
        rect.top += sectionTextView.getHeight();
    }

    /**
     * gets honor widget name which instantiate this view.
     *
     * @return honor widget name for accessibility test
     */
    public String getHonorWidgetName() {
        return AlphaIndexerRecyclerItemView.class.getName();
    }

    /**
     * Get the inner child view container for add the item design child view.
     *
     * @return LinearLayout
     */
    public LinearLayout getInnerViewContainer() {
        return innerViewContainer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sectionTextView = findViewById(R.id.section_text);
        innerViewContainer = (LinearLayout) findViewById(R.id.inner_view_container);
    }
}
