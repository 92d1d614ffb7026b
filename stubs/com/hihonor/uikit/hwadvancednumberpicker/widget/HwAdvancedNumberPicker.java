// Stand-in for Honor's UI kit widget HwAdvancedNumberPicker: a wheel of numbers between a decrement button (above)
// and an increment button (below). The wheel is dragged, flung or turned with the mouse wheel and springs back to
// the nearest number; the buttons step by one, and keep stepping while held.
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.hihonor.uikit.hwadvancednumberpicker.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

public class HwAdvancedNumberPicker extends LinearLayout {
    static final String TAG = "HwAdvancedNumberPicker";

    private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;
    private static final int ADJUST_DURATION_MS = 300;
    private static final int SPRING_BACK_DURATION_MS = 200;
    private static final float TEXT_SIZE_SP = 20f;
    private static final float MAX_FADE_LEVEL = 10f;
    private static final float MIN_FADE_LEVEL = 4f;
    private static final long FADE_STEP_MS = 16L;
    private static final long AUTO_REPEAT_DELAY_MS = 300L;

    /** Scroller that takes the wheel back to rest; the distance is the non-zero one of its two bounds. */
    static class SpringBackHelper extends Scroller {
        SpringBackHelper(Context context) {
            super(context);
        }

        void springBack(int startY, int distanceIfUp, int distanceIfDown) {
            startScroll(0, startY, 0, distanceIfUp + distanceIfDown, SPRING_BACK_DURATION_MS);
        }
    }

    final Scroller mFlingScroller;
    final Scroller mAdjustScroller;
    final SpringBackHelper mSpringBackHelper;
    final Object mVibrateLock = new Object();

    int mSelectorElementHeight;
    int mInitialScrollOffset;
    int mCurrentScrollOffset;
    int mPreviousScrollerY;
    double mSpringBackFriction = 1.0;
    float mFadeLevel = MIN_FADE_LEVEL;
    boolean mIsFadeScheduled;
    boolean mIsSoundLoaded;

    String mCurrentValueText = "";
    String mPreviousValueText = "";
    String mDescriptionSuffix = "";
    String mAccessibilityDescription;
    /** 0: value and suffix, 1: value only, 2: by scroll state (see AccessibilityHelper). */
    int mAccessibilityScrollType;
    boolean mIsScrollTypeSupported;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ImageButton mDecrementButton;
    private final ImageButton mIncrementButton;
    private final HwGenericEventDetector mGenericEventDetector;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private int mMinValue;
    private int mMaxValue = 9;
    private int mValue;
    private boolean mVibrateRequested;
    private boolean mAutoIncrement;
    private AutoRepeatRunnable mAutoRepeatRunnable;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionY;

    public HwAdvancedNumberPicker(Context context) {
        this(context, null);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwAdvancedNumberPickerStyle);
    }

    public HwAdvancedNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwAdvancedNumberPicker), attrs,
                defStyleAttr);
        Context themed = getContext();
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mFlingScroller = new Scroller(themed, null, true);
        mAdjustScroller = new Scroller(themed);
        mSpringBackHelper = new SpringBackHelper(themed);
        ViewConfiguration configuration = ViewConfiguration.get(themed);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xff000000);

        ButtonClickListener clickListener = new ButtonClickListener(this);
        mDecrementButton = createButton(themed, R.id.hwadvancednumberpicker_decrement, clickListener);
        View wheel = new View(themed);
        mIncrementButton = createButton(themed, R.id.hwadvancednumberpicker_increment, clickListener);
        addView(mDecrementButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mIncrementButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mGenericEventDetector = createGenericEventDetector();
        mGenericEventDetector.setOnScrollListener(new GenericScrollListener(this));

        setAccessibilityDelegate(new AccessibilityHelper(this));
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) themed.getSystemService(Context.ACCESSIBILITY_SERVICE);
        mIsScrollTypeSupported = accessibilityManager != null;
        if (accessibilityManager != null) {
            setAccessibilityDescriptionEnabled(accessibilityManager.isEnabled(), accessibilityManager);
            accessibilityManager.addAccessibilityStateChangeListener(
                    new AccessibilityStateListener(this, accessibilityManager));
        }
        updateValueText();
    }

    private ImageButton createButton(Context context, int id, ButtonClickListener clickListener) {
        ImageButton button = new ImageButton(context);
        button.setId(id);
        button.setBackground(null);
        button.setImageResource(id == R.id.hwadvancednumberpicker_decrement
                ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        button.setOnClickListener(clickListener);
        button.setOnLongClickListener(v -> {
            startAutoRepeat(v.getId() == R.id.hwadvancednumberpicker_increment);
            return true;
        });
        button.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mAutoRepeatRunnable != null) {
                mAutoRepeatRunnable.setRunning(false);
            }
            return false;
        });
        return button;
    }

    /** Makes the detector for generic motion (mouse wheel) events on this view. */
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwAdvancedNumberPicker.class.getName();
    }

    private void updateValueText() {
        mCurrentValueText = String.valueOf(mValue);
    }

    /** Moves the value by the given steps, wrapping around from the largest value to the smallest. */
    private void changeValueBy(int steps) {
        int count = mMaxValue - mMinValue + 1;
        mPreviousValueText = mCurrentValueText;
        mValue = mMinValue + Math.floorMod(mValue - mMinValue + steps, count);
        updateValueText();
        requestVibrate();
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /** Shows the next smaller value. */
    void stepDown() {
        animateStep(-1);
    }

    /** Shows the next larger value. */
    void stepUp() {
        animateStep(1);
    }

    private void animateStep(int direction) {
        if (mSelectorElementHeight == 0) {
            changeValueBy(direction);
            invalidate();
            return;
        }
        mPreviousScrollerY = 0;
        mAdjustScroller.startScroll(0, 0, 0, direction * mSelectorElementHeight, ADJUST_DURATION_MS);
        invalidate();
    }

    private void startAutoRepeat(boolean increment) {
        mAutoIncrement = increment;
        if (mAutoRepeatRunnable != null) {
            removeCallbacks(mAutoRepeatRunnable);
        }
        mAutoRepeatRunnable = new AutoRepeatRunnable(this, true);
        postDelayed(mAutoRepeatRunnable, AUTO_REPEAT_DELAY_MS);
    }

    /** One step of a held button. */
    void performAutoStep() {
        changeValueBy(mAutoIncrement ? 1 : -1);
        invalidate();
    }

    /** Switches spoken descriptions on or off as accessibility services come and go. */
    void setAccessibilityDescriptionEnabled(boolean enabled, AccessibilityManager accessibilityManager) {
        if (!enabled) {
            mAccessibilityScrollType = 0;
        } else {
            mAccessibilityScrollType = accessibilityManager.isTouchExplorationEnabled() ? 2 : 1;
        }
    }

    private void requestVibrate() {
        synchronized (mVibrateLock) {
            if (mVibrateRequested) {
                return;
            }
            mVibrateRequested = true;
        }
        post(new VibrateRunnable(this, HapticFeedbackConstants.CLOCK_TICK, this));
    }

    /** Takes the pending vibration request; called under mVibrateLock. */
    void consumeVibrateRequest() {
        mVibrateRequested = false;
    }

    void vibrate(View view, int feedbackType) {
        view.performHapticFeedback(feedbackType);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mSelectorElementHeight == 0) {
            return;
        }
        mCurrentScrollOffset -= y;
        mFadeLevel = MAX_FADE_LEVEL;
        while (mCurrentScrollOffset - mInitialScrollOffset >= mSelectorElementHeight) {
            mCurrentScrollOffset -= mSelectorElementHeight;
            changeValueBy(-1);
        }
        while (mCurrentScrollOffset - mInitialScrollOffset <= -mSelectorElementHeight) {
            mCurrentScrollOffset += mSelectorElementHeight;
            changeValueBy(1);
        }
        invalidate();
    }

    /** Ends a spring back: the wheel is at rest on the current value. */
    void finishSpringBack() {
        mCurrentScrollOffset = mInitialScrollOffset;
        mPreviousScrollerY = 0;
        scheduleFade();
        invalidate();
    }

    private void scheduleFade() {
        if (mFadeLevel > MIN_FADE_LEVEL && !mIsFadeScheduled) {
            mIsFadeScheduled = true;
            postDelayed(new FadeOutRunnable(this), FADE_STEP_MS);
        }
    }

    @Override
    public void computeScroll() {
        Scroller scroller = !mFlingScroller.isFinished() ? mFlingScroller
                : !mAdjustScroller.isFinished() ? mAdjustScroller
                : !mSpringBackHelper.isFinished() ? mSpringBackHelper : null;
        if (scroller == null) {
            return;
        }
        boolean running = scroller.computeScrollOffset();
        int currY = scroller.getCurrY();
        if (scroller == mSpringBackHelper || scroller == mAdjustScroller) {
            scrollBy(0, mPreviousScrollerY - currY);
        } else {
            scrollBy(0, currY - mPreviousScrollerY);
        }
        mPreviousScrollerY = currY;
        if (running && !scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (scroller == mSpringBackHelper || scroller == mAdjustScroller) {
            finishSpringBack();
        } else {
            post(new SpringBackRunnable(this));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View wheel = getChildAt(1);
        mSelectorElementHeight = Math.max(1, wheel.getHeight() / SELECTOR_WHEEL_ITEM_COUNT);
        mInitialScrollOffset = 0;
        if (mFlingScroller.isFinished() && mAdjustScroller.isFinished() && mSpringBackHelper.isFinished()) {
            mCurrentScrollOffset = mInitialScrollOffset;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View wheel = getChildAt(1);
        float centerX = getWidth() / 2f;
        float centerY = wheel.getTop() + wheel.getHeight() / 2f + mCurrentScrollOffset
                - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        int count = mMaxValue - mMinValue + 1;
        int fadeAlpha = (int) (255 * Math.min(1f, mFadeLevel / MAX_FADE_LEVEL));
        canvas.save();
        canvas.clipRect(0, wheel.getTop(), getWidth(), wheel.getBottom());
        for (int i = -SELECTOR_WHEEL_ITEM_COUNT / 2 - 1; i <= SELECTOR_WHEEL_ITEM_COUNT / 2 + 1; i++) {
            int value = mMinValue + Math.floorMod(mValue - mMinValue + i, count);
            mTextPaint.setAlpha(i == 0 ? 255 : fadeAlpha);
            canvas.drawText(String.valueOf(value), centerX, centerY + i * mSelectorElementHeight, mTextPaint);
        }
        canvas.restore();
        if (mFlingScroller.isFinished() && mAdjustScroller.isFinished() && mSpringBackHelper.isFinished()) {
            // Each FadeOutRunnable lowers the fade level a step; the next draw schedules the next step.
            scheduleFade();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View wheel = getChildAt(1);
            return event.getY() >= wheel.getTop() && event.getY() < wheel.getBottom();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFlingScroller.forceFinished(true);
                mAdjustScroller.forceFinished(true);
                mSpringBackHelper.forceFinished(true);
                mLastMotionY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (mLastMotionY - event.getY()));
                mLastMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mPreviousScrollerY = 0;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mFlingScroller.fling(0, 0, 0, -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    invalidate();
                } else {
                    post(new SpringBackRunnable(this));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mGenericEventDetector.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
    }
}
