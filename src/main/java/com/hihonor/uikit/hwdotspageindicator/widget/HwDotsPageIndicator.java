/*
 * Drives the base dots indicator from a followed pager. The indicator registers itself as the
 * pager's page change listener and sets a data observer on the pager's adapter, so page count,
 * selection and turn state follow the pager. Every page callback is also passed on to one optional
 * external listener. Auto play posts a runnable on a handler, and attach state decides whether a
 * selection animates or is applied at once.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

/**
 * This widget implements the dynamic action of indicator dots associated with the underlying
 * mViewPager.
 *
 */

public class HwDotsPageIndicator extends HwDotsIndicator implements HwViewPager.OnPageChangeListener {
    private static final String TAG2 = "HwDotsPageIndicator";

    private static final int WIDGET_TYPE = 11;

    private static final int DEFAULT_AUTO_PLAY_INTERVAL = 5000;

    /**
     * Scroll state value on which the dots animation is started.
     */
    private static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Page count shown in the layout editor preview, where no pager is bound.
     */
    private static final int EDIT_MODE_PAGE_COUNT = 3;

    /**
     * Stays null until setViewPager succeeds; AdapterDataObserver and AutoPlayRunnable read it
     * directly.
     */
    HwViewPager mViewPager;

    /**
     * Bound to the constructing thread's looper, and set back to null by stopAutoPlay.
     */
    Handler mHandler;

    boolean mAttachedToWindow;

    int mAutoPlayInterval = DEFAULT_AUTO_PLAY_INTERVAL;

    /**
     * A single instance is kept so that removeCallbacks can cancel exactly what postDelayed
     * queued.
     */
    Runnable mAutoPlayRunnable = new AutoPlayRunnable(this);
    /**
     * External listener that receives the forwarded page change callbacks.
     */
    private HwViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Observer registered on the followed pager's adapter, and that adapter.
     */
    private AdapterDataObserver mDataObserver;

    /**
     * Kept so the observer is unregistered from the adapter it was registered on, even if the
     * pager's adapter has changed since.
     */
    private HwPagerAdapter mObservedAdapter;

    /**
     * Offset threshold of the page during sliding at which the page counts as turned.
     */
    private float mPageThreshold;

    public HwDotsPageIndicator(@NonNull Context context) {
        this(context, null);
    }

    public HwDotsPageIndicator(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwDotsPageIndicatorStyle);
    }

    public HwDotsPageIndicator(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // setupIndicator runs after initData because it reads mIsAutoPlay and mPageCount.
        initData(super.getContext(), attrs, defStyleAttr);

        setupIndicator();
    }

    /**
     * To instantiate the HwDotsPageIndicator
     *
     * @param context HwDotsPageIndicator context.
     * @return a DotsPageIndicator instance
     */
    @Nullable
    public static HwDotsPageIndicator instantiate(@NonNull Context context) {
        // Asks HwWidgetInstantiator for the class name to use for this context and widget type,
        // then builds it; any result that is not a HwDotsPageIndicator yields null.
        String widgetType = HwWidgetInstantiator.getDeviceClassName(context, HwDotsPageIndicator.class,
            HwWidgetInstantiator.getCurrentType(context, WIDGET_TYPE, 1));
        Object widgetInstantiate = HwWidgetInstantiator.instantiate(context, widgetType,
            HwDotsPageIndicator.class);
        if (widgetInstantiate instanceof HwDotsPageIndicator) {
            return (HwDotsPageIndicator) widgetInstantiate;
        }
        return null;
    }

    private void setupIndicator() {
        if (isInEditMode()) {
            mPageCount = EDIT_MODE_PAGE_COUNT;
        }
        if (mIsAutoPlay) {
            createHandler();
        }
        addOnAttachStateChangeListener(new AttachStateListener(this));
    }

    private void createHandler() {
        mHandler = new Handler();
    }

    @Override
    public String getHonorWidgetName() {
        return HwDotsPageIndicator.class.getName();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The dots animation starts only when the pager begins settling, and every state is still
        // forwarded afterwards.
        if (state == SCROLL_STATE_SETTLING) {
            startDotsAnimation();
        }

        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int currentItem, float offset, int offsetLength) {
        // With a threshold of 0.5, mCurrentPage 1 and 5 pages, dragging forward gives currentItem
        // 1 and offset 0.6, so the page counts as turned. Dragging back gives currentItem 0 and
        // offset 0.3, which is at most 0.5, so it also counts. On the last page a forward drag
        // never counts.
        mIsTurnedPages = ((currentItem == mCurrentPage) && (offset >= mPageThreshold)
            && (mPageCount - 1 != mCurrentPage)) || ((currentItem != mCurrentPage) && (offset <= 1 - mPageThreshold));
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(currentItem, offset, offsetLength);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While detached, the dots jump to the pager's current item instead of animating to
        // position.
        if (mAttachedToWindow) {
            setSelectedPage(position);
        } else {
            setCurrentPageImmediate();
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void setCurrentPageImmediate() {
        // Falls back to page 0 when no pager is bound, before the base class applies the page.
        mCurrentPage = (mViewPager != null) ? mViewPager.getCurrentItem() : 0;
        super.setCurrentPageImmediate();
    }

    public void setOnPageChangeListener(HwViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    public void setPageCount(int count) {
        super.setPageCount(count);
    }

    @Override
    public void setSelectedPage(int position) {
        super.setSelectedPage(position);
    }

    /**
     * To set view pager and read its page threshold.
     *
     * @param viewPager the view pager to follow; ignored if it or its adapter is null.
     */
    public void setViewPager(HwViewPager viewPager) {
        // A null pager, or one without an adapter, leaves the current binding unchanged.
        if (viewPager == null || viewPager.getAdapter() == null) {
            HnLogger.warning(TAG2, "setViewPage, viewPager = " + viewPager);
            return;
        }
        // Unhooks from the previous pager and adapter first, so their callbacks stop reaching this
        // indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewPager = viewPager;
        // Count and threshold are read before the listeners are added, and the selected dot is
        // synced to the pager's item last.
        setPageCount(viewPager.getAdapter().getCount());
        mPageThreshold = mViewPager.getPageThreshold();
        mDataObserver = new AdapterDataObserver(this);
        mObservedAdapter = viewPager.getAdapter();
        viewPager.getAdapter().registerDataSetObserver(mDataObserver);
        viewPager.addOnPageChangeListener(this);
        setCurrentPageImmediate();
    }

    public void startAutoPlay() {
        startAutoPlay(DEFAULT_AUTO_PLAY_INTERVAL);
    }

    /**
     * To start slide show.
     *
     * @param intervalMs Slide show interval.
     */
    public void startAutoPlay(int intervalMs) {
        // The handler is created lazily when auto play was off at construction, and any pending
        // advance is replaced by one delayed by intervalMs.
        mAutoPlayInterval = intervalMs;
        mIsAutoPlay = true;
        if (mHandler == null) {
            createHandler();
        }
        mHandler.removeCallbacks(mAutoPlayRunnable);
        mHandler.postDelayed(mAutoPlayRunnable, intervalMs);
    }

    /**
     * To stop slide show.
     */
    public void stopAutoPlay() {
        // The flag is cleared first so a runnable already running does not repost. Then pending
        // callbacks are dropped and the handler is released; startAutoPlay creates a new one.
        mIsAutoPlay = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoPlayRunnable);
        }
        mHandler = null;
    }
}
