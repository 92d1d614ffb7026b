// Stand-in for Honor's UI kit widget HwSwipeRefreshLayout: pull-to-refresh around a list. Pulling the list down
// from its top shows a text header; letting go past the header's height starts a refresh through the Callback,
// and the header stays until startFinishRefreshingAnim.
package com.hihonor.uikit.hwswiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

public class HwSwipeRefreshLayout extends FrameLayout {
    /** State of an expanded linkage view (see HwLinkageViewInfoCallBack). */
    public static final int LINKAGEVIEW_EXPANDED = 0;

    private static final float DRAG_RATE = 0.5f;
    private static final int HEADER_HEIGHT_DP = 64;
    private static final long ANIM_DURATION_MS = 250L;

    /** The owner's side of a refresh. */
    public interface Callback {
        /** Whether a pull may start a refresh now. */
        boolean isEnabled();

        void onRefreshStart();

        /** Called when the content is dragged up. */
        void onScrollUp();

        /** Whether the header stays until startFinishRefreshingAnim, instead of closing at once. */
        boolean needToWait();
    }

    private final int mTouchSlop;
    private final int mHeaderHeight;

    private TextView mHeaderView;
    private View mContentView;
    private Callback mCallback;
    private HwOverSwipeRefreshListener mOverSwipeRefreshListener;
    private HwLinkageViewInfoCallBack mLinkageViewInfoCallBack;
    private HwGenericEventDetector mGenericEventDetector;

    private String mPullDownText;
    private String mCanRefreshText;
    private String mRefreshPushText;
    private boolean mIsShowText;
    private boolean mIsDisabled;

    private float mDownY;
    private float mLastY;
    private boolean mIsDragging;
    private boolean mIsRefreshing;
    private float mOffset;

    public HwSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mGenericEventDetector = createGenericEventDetector();
    }

    /** Makes the detector for generic motion (mouse wheel) events on this view. */
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwSwipeRefreshLayout.class.getName();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setOverSwipeRefreshListener(HwOverSwipeRefreshListener listener) {
        mOverSwipeRefreshListener = listener;
    }

    public void setLinkageViewInfoCallBack(HwLinkageViewInfoCallBack callback) {
        mLinkageViewInfoCallBack = callback;
    }

    /** Sets the view that is pulled: the list, one of this layout's children. */
    public void setContentView(View contentView) {
        mContentView = contentView;
    }

    /** Adds the header that shows under the pulled content. */
    public void initRefreshLayout() {
        if (mHeaderView != null) {
            return;
        }
        mHeaderView = new TextView(getContext());
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setVisibility(INVISIBLE);
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
    }

    /** Text shown while the pull is short of starting a refresh. */
    public void setPullDownText(String text) {
        mPullDownText = text;
    }

    /** Text shown while letting go would start a refresh. */
    public void setCanRefreshText(String text) {
        mCanRefreshText = text;
    }

    /** Text shown while refreshing. */
    public void setRefreshPushText(String text) {
        mRefreshPushText = text;
        if (mIsRefreshing) {
            showText(text);
        }
    }

    /** Whether the header shows its texts at all. */
    public void setIsShowText(boolean isShowText) {
        mIsShowText = isShowText;
    }

    /** While disabled, pulling the content does nothing. */
    public void setSwipeRefreshLayoutDisabled(boolean disabled) {
        mIsDisabled = disabled;
    }

    /** Closes the header of a finished refresh. */
    public void startFinishRefreshingAnim() {
        mIsRefreshing = false;
        animateOffsetTo(0);
    }

    /**
     * Starts a nested scroll of the given input type (ViewCompat.TYPE_TOUCH or TYPE_NON_TOUCH) with the
     * parents; the platform's nested scrolling knows touch scrolls only.
     */
    public boolean startNestedScroll(int axes, int type) {
        return type == ViewCompat.TYPE_TOUCH && startNestedScroll(axes);
    }

    private boolean canChildScrollUp() {
        View content = mContentView != null ? mContentView : getChildAt(getChildCount() - 1);
        return content != null && content.canScrollVertically(-1);
    }

    private boolean isLinkageViewBlocking() {
        return mLinkageViewInfoCallBack != null && mLinkageViewInfoCallBack.hasLinkageView()
                && mLinkageViewInfoCallBack.getLinkageViewState() != LINKAGEVIEW_EXPANDED;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy < -mTouchSlop && mCallback != null) {
                    mCallback.onScrollUp();
                }
                if (!mIsDragging && !mIsRefreshing && !mIsDisabled && dy > mTouchSlop && !canChildScrollUp()
                        && !isLinkageViewBlocking() && mHeaderView != null) {
                    mIsDragging = true;
                    mLastY = ev.getY();
                    startNestedScroll(SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
                }
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(0f, mOffset + (ev.getY() - mLastY) * DRAG_RATE));
                mLastY = ev.getY();
                showText(mOffset >= mHeaderHeight ? mCanRefreshText : mPullDownText);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                stopNestedScroll();
                onRelease();
                return true;
            default:
                return true;
        }
    }

    private void onRelease() {
        if (mOffset >= mHeaderHeight && mCallback != null && mCallback.isEnabled()) {
            mIsRefreshing = true;
            showText(mRefreshPushText);
            animateOffsetTo(mHeaderHeight);
            mCallback.onRefreshStart();
            if (!mCallback.needToWait()) {
                startFinishRefreshingAnim();
            }
        } else {
            animateOffsetTo(0);
        }
    }

    private void showText(String text) {
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.setText(mIsShowText ? text : null);
    }

    private void animateOffsetTo(float target) {
        View content = mContentView;
        if (content == null) {
            setOffset(target);
            return;
        }
        content.animate().translationY(target).setDuration(ANIM_DURATION_MS)
                .setUpdateListener(animation -> updateOffset(content.getTranslationY()))
                .withEndAction(() -> updateOffset(target));
    }

    private void setOffset(float offset) {
        if (mContentView != null) {
            mContentView.animate().cancel();
            mContentView.setTranslationY(offset);
        }
        updateOffset(offset);
    }

    private void updateOffset(float offset) {
        mOffset = offset;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mOverSwipeRefreshListener != null) {
            mOverSwipeRefreshListener.onTopOverSwipeRefresh((int) offset);
        }
    }
}
