// Stand-in for Honor's UI kit widget HwRecyclerView: a RecyclerView with item click callbacks and the card
// effect settings that the kit's card adapters, decorations and animators read.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HwRecyclerView extends RecyclerView {
    /** Blur grade of a list whose items are not blurred. */
    private static final int BLUR_NONE = -1;

    /** The kit's nested OnItemClickListener, present as HwRecyclerView$OnItemClickListener. */
    private HwRecyclerView$OnItemClickListener mOnItemClickListener;

    private GestureDetector mClickDetector;

    private boolean mSimpleCardEffectEnable;

    private int mCardDrawableId;

    private int mViewBlurGrade = BLUR_NONE;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** An item view that narrows the bounds in which its selection is drawn. */
    public interface SelectionBoundsAdjuster {
        void adjustListItemSelectionBounds(Rect rect);
    }

    /** Sets the callback for taps on items; the first call starts listening for taps. */
    public void setOnItemClickListener(HwRecyclerView$OnItemClickListener listener) {
        mOnItemClickListener = listener;
        if (mClickDetector != null) {
            return;
        }
        mClickDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performItemClick(e);
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                mClickDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    private boolean performItemClick(MotionEvent e) {
        if (mOnItemClickListener == null) {
            return false;
        }
        View child = findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            return false;
        }
        Adapter<?> adapter = getAdapter();
        long id = adapter != null ? adapter.getItemId(position) : NO_ID;
        return mOnItemClickListener.onItemClick(child, position, id);
    }

    /** The highest elevation among the children other than the given view. */
    public float findMaxElevation(View view) {
        float max = 0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != view) {
                max = Math.max(max, child.getElevation());
            }
        }
        return max;
    }

    /** Whether every item is drawn as a middle card, whatever its place in its group. */
    public boolean isSimpleCardEffectEnable() {
        return mSimpleCardEffectEnable;
    }

    /** The drawable resource of the card background; 0 draws no card. */
    public int getCardDrawableId() {
        return mCardDrawableId;
    }

    /** The blur grade of the item backgrounds, -1 when items are not blurred. */
    public int getViewBlurGrade() {
        return mViewBlurGrade;
    }

    /** Blurs the item's card background at the list's blur grade; items stay as they are without one. */
    public void setItemViewBlur(View itemView) {
        if (mViewBlurGrade == BLUR_NONE) {
            return;
        }
        itemView.invalidate();
    }
}
