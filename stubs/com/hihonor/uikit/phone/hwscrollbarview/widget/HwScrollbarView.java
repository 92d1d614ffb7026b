// Stand-in for Honor's UI kit widget HwScrollbarView: a scroll bar drawn beside a list or scroll view (bound to it
// through HwScrollbarHelper), whose thumb follows the bound view and fades out when scrolling stops.
package com.hihonor.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;

public class HwScrollbarView extends View {
    private static final long FADE_DELAY_MS = 1500L;
    private static final long FADE_DURATION_MS = 250L;
    private static final int THUMB_COLOR = 0x66000000;
    private static final float MIN_THUMB_DP = 24f;

    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumbRect = new RectF();
    private final Runnable mFadeOut = () -> animate().alpha(0f).setDuration(FADE_DURATION_MS);
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = this::onScrollableViewScrolled;

    private View mScrollableView;

    /** Visible part, scrolled part and whole height of the bound view's content, in any one unit. */
    private float mExtent;
    private float mOffset;
    private float mRange;

    public HwScrollbarView(Context context) {
        super(context);
        init();
    }

    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HwScrollbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mThumbPaint.setColor(THUMB_COLOR);
        setAlpha(0f);
    }

    /** Binds the view whose scrolling the bar shows. */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
        onScrollableViewScrolled();
    }

    /** Shows the bar, fading it out again after a while of no scrolling. */
    public void awakenScrollbar() {
        removeCallbacks(mFadeOut);
        animate().cancel();
        setAlpha(1f);
        postDelayed(mFadeOut, FADE_DELAY_MS);
    }

    /** Reads the bound view's scroll position again and redraws the thumb. */
    public void onScrollableViewScrolled() {
        if (mScrollableView == null) {
            return;
        }
        float offset;
        float extent;
        float range;
        if (mScrollableView instanceof AbsListView) {
            AbsListView list = (AbsListView) mScrollableView;
            Adapter adapter = list.getAdapter();
            range = adapter == null ? 0 : adapter.getCount();
            extent = list.getChildCount();
            offset = list.getFirstVisiblePosition();
        } else {
            View content = mScrollableView instanceof ViewGroup && ((ViewGroup) mScrollableView).getChildCount() > 0
                    ? ((ViewGroup) mScrollableView).getChildAt(0) : null;
            range = content == null ? 0 : content.getHeight();
            extent = mScrollableView.getHeight() - mScrollableView.getPaddingTop() - mScrollableView.getPaddingBottom();
            offset = mScrollableView.getScrollY();
        }
        if (offset != mOffset || extent != mExtent || range != mRange) {
            boolean moved = offset != mOffset;
            mOffset = offset;
            mExtent = extent;
            mRange = range;
            if (moved) {
                awakenScrollbar();
            }
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        removeCallbacks(mFadeOut);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRange <= 0 || mExtent >= mRange) {
            return;
        }
        float trackTop = getPaddingTop();
        float trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float minThumb = MIN_THUMB_DP * getResources().getDisplayMetrics().density;
        float thumbHeight = Math.max(minThumb, trackHeight * mExtent / mRange);
        float scrollable = mRange - mExtent;
        float thumbTop = trackTop + (trackHeight - thumbHeight) * Math.min(1f, mOffset / scrollable);
        mThumbRect.set(getPaddingLeft(), thumbTop, getWidth() - getPaddingRight(), thumbTop + thumbHeight);
        float radius = mThumbRect.width() / 2f;
        canvas.drawRoundRect(mThumbRect, radius, radius, mThumbPaint);
    }
}
