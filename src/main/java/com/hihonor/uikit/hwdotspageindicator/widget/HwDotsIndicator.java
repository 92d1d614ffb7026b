package com.hihonor.uikit.hwdotspageindicator.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hihonor.hnanimscene.AnimScene;
import com.hihonor.hnanimscene.ParameterInvalidException;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

import java.util.Locale;

/**
 * A basic component that can indicate pages, usually used with ViewPager.
 * <p>
 * A dots page indicator can indicate how many pages there are and what is the current page.
 */
public class HwDotsIndicator extends View {
    private static final String TAG = "HwDotsIndicator";

    private static final float DOT_SCALE_FACTOR = 2.0f;

    private static final float HALF_FACTOR = 0.5f;

    private static final int DEFAULT_ANIM_DURATION = 150;

    private static final float ALPHA_MIN = 0.0f;

    private static final float ALPHA_MAX = 1.0f;

    /**
     * Paint alpha scale. Fade fractions in 0..1 are multiplied by this and truncated.
     */
    private static final int MAX_ALPHA_VALUE = 255;

    /**
     * Values match the hnOrientation attribute and setScrollDirection. isScrollHorizontal only
     * tests for 0, so any other value lays out vertically.
     */
    private static final int SCROLL_VERTICAL = 1;

    private static final int SCROLL_HORIZONTAL = 0;

    private int scrollDirection;

    /**
     * Whether to show it as dots. It will return true by default.
     * <p>
     * If this flag is set to true, it will show as dots, otherwise, it will show as %1/%2.
     */
    private boolean showAsDot;

    private int dotSize;

    private int dotGap;

    private int selectedDotSize;

    private float dotRadius;

    private float horizontalCenterY;

    private int totalHeight;

    private int numTextColour;

    private float selectedCenterX;

    private float[] horizontalDotCenters;

    private float verticalCenterX;

    private float selectedCenterY;

    private float[] verticalDotCenters;

    private float previousSelectedCenterX;

    private float previousSelectedCenterY;

    private Paint numTextPaint;

    private float numTextX;

    private float numTextY;

    private float numTextHeight;

    private float numTextSize;

    private Paint.FontMetrics fontMetrics;

    private String numText;

    private ValueAnimator turnAnimator;

    private float animFromAlpha;

    private float animToAlpha;

    private int animDuration;

    private Interpolator animInterpolator;

    /**
     * Package-private so AnimUpdateListener can write it. It holds the animator's value, between
     * animFromAlpha and animToAlpha, and is used directly as the selected dot's fade fraction.
     */
    float animatedFraction;

    private int previousPage;

    /**
     * The number of pages. Used to draw the number of unselected dots.
     */
    protected int mPageCount = 0;

    /**
     * Paint of unselected dots.
     */
    protected Paint mUnselectedPaint;

    /**
     * Paint of current selected dot.
     */
    protected Paint mSelectedPaint;

    /**
     * Paint of previous selected dot.
     */
    protected Paint mPreviousSelectedPaint;

    /**
     * Whether pages are being turned. Used to fade between the previous and the current selected dot.
     */
    protected boolean mIsTurnedPages = false;

    /**
     * The index of the current page.
     */
    protected int mCurrentPage;

    /**
     * Colour used to draw the unselected dot.
     */
    protected int mUnselectedColour;

    /**
     * Colour used to draw the selected dot.
     */
    protected int mSelectedColour;

    /**
     * Whether automatic page turning is enabled.
     */
    protected boolean mIsAutoPlay;

    /**
     * Top marginal distance.
     */
    protected int mTopMargin;

    /**
     * Bottom marginal distance.
     */
    protected int mBottomMargin;

    /**
     * Indicates whether the vertical scrolling is forcibly used to initialize the scrolling direction.
     * Please make sure this value is set before initData.
     */
    protected boolean mIsForcedVertical = false;

    private boolean rtlEnabled = true;

    public HwDotsIndicator(@NonNull Context context) {
        this(context, null);
    }

    public HwDotsIndicator(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwDotsPageIndicatorStyle);
    }

    public HwDotsIndicator(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // Constructors do not call initData. Paints, sizes, margins and the display mode stay
        // unset until initData runs.
        super(wrapWithTheme(context, defStyleAttr), attrs, defStyleAttr);
    }

    private static Context wrapWithTheme(Context context, int defStyleAttr) {
        // Kept static because nothing on the instance may be used before super() returns.
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwDotsPageIndicator);
    }

    private void layoutHorizontalDots() {
        // Get left padding and top padding.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Get the abscissa of the first dot.
        float firstDotCenterX
            = paddingLeft + (getWidth() - getPaddingRight() - paddingLeft - getDesiredWidth()) / 2.0f
            + (float) selectedDotSize / 2;
        // Dots are centred as a block in the content width. Example: 3 pages, dotSize 6, selected
        // 10, gap 4 give a desired width of 30. In 100 px of content the first centre is
        // paddingLeft + 35 + 5.
        horizontalDotCenters = new float[mPageCount];

        // Assign the centers of all dots.
        for (int i = 0; i < mPageCount; i++) {
            // The step is dotSize + dotGap. The selected dot's extra size is reserved only once,
            // at the ends, by getDesiredWidth.
            horizontalDotCenters[i] = firstDotCenterX + (float) (dotSize + dotGap) * i;
        }

        // Get the ordinate of the current dot and previous selected dot.
        horizontalCenterY = paddingTop + (float) (selectedDotSize + mTopMargin + mBottomMargin) / 2;
        // Must run after the centre arrays are rebuilt, because the selected positions are read
        // from them.
        setCurrentPageImmediate();
    }

    /**
     * index is the mirrored page from setCurrentPageImmediate. Both it and mCurrentPage are
     * bounds-checked because setSelectedPage takes any page. On a miss, the last selected position
     * is kept.
     */
    private void updateSelectedDotCenters(int index, float[] dotCenter) {
        if (index < 0 || index >= dotCenter.length) {
            return;
        }
        if (mCurrentPage < 0 || mCurrentPage >= dotCenter.length) {
            return;
        }
        // Under RTL the mirrored slot is used, so page 0 sits at the rightmost or bottom centre.
        float currentSelectedPosition = rtlEnabled && isRtlLanguage()
            ? dotCenter[index]
            : dotCenter[mCurrentPage];
        if (isScrollHorizontal()) {
            selectedCenterX = currentSelectedPosition;
        } else {
            selectedCenterY = currentSelectedPosition;
        }

        // Set the position of the previously selected dot, which fades out during page turning.
        if (previousPage == mCurrentPage || previousPage >= mPageCount) {
            return;
        }
        // Mirrored the same way as the current dot: with 5 pages, previous page 1 uses centre
        // index 3 under RTL. The early return above covers an unchanged page and a page lost when
        // the count shrank.
        float previousSelectedPosition = rtlEnabled && isRtlLanguage()
            ? dotCenter[(mPageCount - 1) - previousPage]
            : dotCenter[previousPage];
        if (isScrollHorizontal()) {
            previousSelectedCenterX = previousSelectedPosition;
        } else {
            previousSelectedCenterY = previousSelectedPosition;
        }
    }

    /**
     * numText is built in setCurrentPageImmediate. The paint is centre-aligned, so numTextX is the
     * middle of the text.
     */
    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "drawNumText, the canvas is null.");
            return;
        }
        canvas.drawText(numText, numTextX, numTextY, numTextPaint);
    }

    private void layoutVerticalDots() {
        // Get left padding and top padding.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        // Get the ordinate of the first dot.
        float firstDotCenterY
            = paddingTop + (getHeight() - getPaddingBottom() - paddingTop - getDesiredWidth()) / 2.0f
            + (float) selectedDotSize / 2;
        // getDesiredWidth gives the length of the dot row, which runs down the view in vertical
        // mode.
        verticalDotCenters = new float[mPageCount];

        // Assign the centers of all dots.
        for (int i = 0; i < mPageCount; i++) {
            verticalDotCenters[i] = firstDotCenterY + (float) (dotSize + dotGap) * i;
        }

        // Get the abscissa of the current dot and previous selected dot.
        verticalCenterX = paddingLeft + (float) (selectedDotSize + mTopMargin + mBottomMargin) / 2;
        // Must follow the array rebuild, as in layoutHorizontalDots.
        setCurrentPageImmediate();
    }

    private void drawSelectedDot(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "drawSelected, the canvas is null.");
            return;
        }
        float drawCurrentCenterX;
        float drawCurrentCenterY;

        // Determine whether the page is turning and initialize Alpha of the selected dot based on
        // the page turning status.
        if (mIsTurnedPages && turnAnimator != null && turnAnimator.isRunning()) {
            // Cross-fade: the previous dot gets 255*(1-f) and the current dot 255*f. At f = 0.25
            // that is 191 and 63 after truncation.
            int invertingAlpha = (int) ((1.0f - animatedFraction) * MAX_ALPHA_VALUE);
            mPreviousSelectedPaint.setAlpha(invertingAlpha);
            int alpha = (int) (animatedFraction * MAX_ALPHA_VALUE);
            mSelectedPaint.setAlpha(alpha);
        } else {
            // The previous paint's alpha is not reset here because the previous dot is only drawn
            // while the animator runs.
            mSelectedPaint.setAlpha(MAX_ALPHA_VALUE);
        }
        if (isScrollHorizontal()) {
            drawCurrentCenterX = selectedCenterX;
            drawCurrentCenterY = horizontalCenterY;
            // The previous dot is drawn before the current one, so the new dot paints over it
            // where they overlap.
            if (mIsTurnedPages && turnAnimator != null && turnAnimator.isRunning()) {
                canvas.drawCircle(previousSelectedCenterX, horizontalCenterY, selectedDotSize / 2.0f,
                    mPreviousSelectedPaint);
            }
        } else {
            drawCurrentCenterX = verticalCenterX;
            drawCurrentCenterY = selectedCenterY;
            if (mIsTurnedPages && turnAnimator != null && turnAnimator.isRunning()) {
                canvas.drawCircle(verticalCenterX, previousSelectedCenterY, selectedDotSize / 2.0f,
                    mPreviousSelectedPaint);
            }
        }
        // Draw the selected dot.
        canvas.drawCircle(drawCurrentCenterX, drawCurrentCenterY, selectedDotSize / 2.0f, mSelectedPaint);
    }

    private void layoutNumText() {
        // Get left padding and top padding.
        int paddingLeft = getPaddingLeft();
        numTextX = paddingLeft + (getWidth() - getPaddingRight() - paddingLeft) / 2.0f;

        float topPadding = getPaddingTop();

        // Baseline placement: (margins + text height)/2 is the band centre. Adding height/2 and
        // subtracting fontMetrics.bottom puts the glyph box's bottom there plus half a line.
        // Example: margins 8 and 8, height 20, bottom 5 give 18 + 10 - 5 = 23 px below the top
        // padding.
        numTextY = topPadding + (mTopMargin + numTextHeight + mBottomMargin) / 2.0f
            + numTextHeight / 2 - fontMetrics.bottom;
        setCurrentPageImmediate();
    }

    private void drawUnselectedDots(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "drawUnselected, the canvas is null.");
            return;
        }
        // Every slot is drawn unselected, including the current page. The larger selected dot is
        // painted over it afterwards.
        for (int i = 0; i < mPageCount; i++) {
            float cx;
            float cy;
            if (isScrollHorizontal()) {
                cx = horizontalDotCenters[i];
                cy = horizontalCenterY;
            } else {
                cx = verticalCenterX;
                cy = verticalDotCenters[i];
            }
            canvas.drawCircle(cx, cy, dotRadius, mUnselectedPaint);
        }
    }

    /**
     * Called on measure, on size change and on page-count change. Each call rebuilds the centres
     * and the selected positions.
     */
    private void updateLayout() {
        if (showAsDot) {
            if (isScrollHorizontal()) {
                layoutHorizontalDots();
            } else {
                layoutVerticalDots();
            }
        } else {
            layoutNumText();
        }
    }

    private void initDotStyle() {
        Resources res = getResources();
        final int dotSize;
        final int dotGap;
        final int selectedDotSize;
        final int dotsTotalHeight;
        if (isScrollHorizontal()) {
            dotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_dot_size);
            dotGap = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_gap);
            selectedDotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_selected_dot_size);
            dotsTotalHeight = R.dimen.hwdotspageindicator_total_height;
        } else {
            dotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_dot_size);
            dotGap = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_gap);
            selectedDotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_vertical_selected_dot_size);
            dotsTotalHeight = R.dimen.hwdotspageindicator_vertical_total_height;
        }
        this.dotSize = dotSize;
        this.dotGap = dotGap;
        this.selectedDotSize = selectedDotSize;
        // dotsTotalHeight holds a resource id, not pixels. It is resolved here.
        totalHeight = res.getDimensionPixelSize(dotsTotalHeight);

        // Calculate the margin of dot drawing. If total height is not greater than 0, use standard spacing, else
        // margin = (TOTAL_HEIGHT - max dot diameter( = selectedDotSize)) / 2.
        if (totalHeight <= 0) {
            mTopMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
            mBottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        } else {
            // Example: totalHeight 25 and selectedDotSize 10 give (25-10)/2 = 7.5, truncated to 7
            // for both margins, so the dots take 24 px.
            mTopMargin = (int) ((totalHeight - selectedDotSize) / 2.0F);
            mBottomMargin = mTopMargin;
        }

        // Calculate the radius of the unselected dot.
        dotRadius = dotSize / 2.0f;

        // Configure the paint of the dot.
        mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnselectedPaint.setColor(mUnselectedColour);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(mSelectedColour);
        mPreviousSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same colour as the selected paint. Only its alpha differs, and only during a fade.
        mPreviousSelectedPaint.setColor(mSelectedColour);
    }

    private void initNumTextStyle() {
        Resources res = getResources();
        numTextSize = res.getDimensionPixelSize(R.dimen.magic_text_size_body2);
        totalHeight = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        numTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numTextPaint.setTextSize(numTextSize);
        numTextPaint.setColor(numTextColour);
        numTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Typeface.create(getResources().getString(R.string.magic_text_font_family_regular),
            Typeface.NORMAL);
        numTextPaint.setTypeface(typeface);
        // Metrics must be taken after the size and typeface are set, or numTextHeight would
        // describe the wrong font. top is negative, so bottom - top is the full line height.
        fontMetrics = numTextPaint.getFontMetrics();
        numTextHeight = fontMetrics.bottom - fontMetrics.top;
        mTopMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        mBottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
    }

    /**
     * If any parameter is missing, all four fall back together to 0 to 1 alpha over 150 ms with
     * fast_out_slow_in. Values read before the failure are overwritten.
     */
    private void loadAnimParams() {
        try {
            AnimScene animScene = new AnimScene(getContext(), "anim_dots_page_indicator");
            animFromAlpha = (Float) animScene.a("dots", "alpha", "fromAlpha",
                AnimScene.TypeValue.TYPE_FLOAT);
            animToAlpha = (Float) animScene.a("dots", "alpha", "toAlpha",
                AnimScene.TypeValue.TYPE_FLOAT);
            animDuration = (Integer) animScene.a("dots", "alpha", "duration",
                AnimScene.TypeValue.TYPE_INT);
            animInterpolator = (Interpolator) animScene.a("dots", "alpha", "interpolator",
                AnimScene.TypeValue.TYPE_INTERPOLATOR);
        } catch (ParameterInvalidException ex) {
            // Default animation.
            HnLogger.error(TAG, "can't get parameter: " + ex.getMessage());
            animFromAlpha = ALPHA_MIN;
            animToAlpha = ALPHA_MAX;
            animDuration = HwDotsIndicator.DEFAULT_ANIM_DURATION;
            animInterpolator = AnimationUtils.loadInterpolator(getContext(),
                android.R.interpolator.fast_out_slow_in);
        }
    }

    private int getDesiredHeight() {
        int dotsTotalHeight;
        if (showAsDot) {
            dotsTotalHeight = selectedDotSize;
        } else {
            // Adding 0.5 before the int cast rounds the positive text height to the nearest pixel:
            // 19.6 becomes 20.
            dotsTotalHeight = (int) (numTextHeight + HALF_FACTOR);
        }
        int height = mTopMargin
            + mBottomMargin
            + dotsTotalHeight;
        return height + getPaddingTop() + getPaddingBottom();
    }

    private int getDesiredWidth() {
        int width;
        // With zero pages this gives selectedDotSize - dotSize - dotGap rather than 0. onDraw
        // draws nothing in that case.
        width = mPageCount * dotSize
            + (selectedDotSize - dotSize)
            + (mPageCount - 1) * dotGap;
        return width;
    }

    private boolean hasRtlLayoutDirection() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean isRtlLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // Substring matches on the language code, together with the view's layout direction. Any
        // of them selects RTL ordering.
        boolean isRtlSelected = defaultLanguage.contains("ar") || defaultLanguage.contains("fa")
            || defaultLanguage.contains("iw");
        boolean isVerticalRtlSelected = defaultLanguage.contains("ug") || defaultLanguage.contains("ur");
        return isRtlSelected || isVerticalRtlSelected || hasRtlLayoutDirection();
    }

    public String getHonorWidgetName() {
        return HwDotsIndicator.class.getName();
    }

    /**
     * To obtain the scrolling direction.
     *
     * @return the scrolling direction in int value.
     */
    public int getScrollDirection() {
        return scrollDirection;
    }

    /**
     * Initialize control parameters.
     *
     * @param context  The Context the view is running in.
     * @param attrs    The view's attributes.
     * @param defStyle One default style resource id.
     */
    protected void initData(Context context, AttributeSet attrs, int defStyle) {
        // mIsForcedVertical must already be set, because the direction decides which dot
        // dimensions initDotStyle loads.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyle, 0);
        int orientaion = a.getInt(R.styleable.HwDotsPageIndicator_hnOrientation,
            SCROLL_HORIZONTAL);

        if (mIsForcedVertical) {
            scrollDirection = SCROLL_VERTICAL;
        } else {
            scrollDirection = orientaion;
        }
        mIsAutoPlay = a.getBoolean(R.styleable.HwDotsPageIndicator_hwIsAutoPlay, false);
        mUnselectedColour = a.getColor(R.styleable.HwDotsPageIndicator_hwUnselectedDotColor,
            ContextCompat.getColor(getContext(), R.color.magic_control_normal_3));
        mSelectedColour = a.getColor(R.styleable.HwDotsPageIndicator_hwSelectedDotColor,
            ContextCompat.getColor(getContext(), R.color.magic_accent));
        showAsDot = a.getBoolean(R.styleable.HwDotsPageIndicator_hwIsShowAsDot, true);
        numTextColour = a.getColor(R.styleable.HwDotsPageIndicator_hwNumTextColor,
            ContextCompat.getColor(getContext(), R.color.magic_selector_text_secondary));
        a.recycle();

        // Only the active mode's paints are built, and fade parameters are loaded only for dots,
        // because text mode does not fade.
        if (showAsDot) {
            initDotStyle();
            loadAnimParams();
        } else {
            initNumTextStyle();
        }
    }

    protected boolean isScrollHorizontal() {
        return scrollDirection == SCROLL_HORIZONTAL;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The centre arrays have mPageCount entries, so drawing is skipped for zero or negative
        // counts.
        if (mPageCount <= 0) {
            return;
        }
        if (showAsDot) {
            drawUnselectedDots(canvas);
            drawSelectedDot(canvas);
        } else {
            drawNumText(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean horizontal = isScrollHorizontal();

        // Calculate the desired breadth across the scrolling axis.
        int desiredStart = getDesiredHeight();

        // Sizes offered by the parent.
        final int screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);

        int expandWidthMode = MeasureSpec.getMode(horizontal ? heightMeasureSpec : widthMeasureSpec);
        // This covers the breadth across the scrolling axis. AT_MOST caps it at the offered size,
        // EXACTLY takes the offered size, and UNSPECIFIED keeps the desired breadth.
        switch (expandWidthMode) {
            case MeasureSpec.AT_MOST:
                if (horizontal) {
                    desiredStart = Math.min(screenHeight, desiredStart);
                } else {
                    desiredStart = Math.min(screenWidth, desiredStart);
                }
                break;
            case MeasureSpec.EXACTLY:
                if (horizontal) {
                    desiredStart = screenHeight;
                } else {
                    desiredStart = screenWidth;
                }
                break;
            default:
                break;
        }

        int width;
        int height;
        if (horizontal) {
            width = screenWidth;
            height = desiredStart;
        } else {
            width = desiredStart;
            height = screenHeight;
        }
        setMeasuredDimension(width, height);
        updateLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setMeasuredDimension(w, h);
        // Layout reads getWidth and getHeight, so centres are rebuilt once the final size is
        // known.
        updateLayout();
    }

    /**
     * Draw the selected dot or character directly with a fixed offset.
     */
    protected void setCurrentPageImmediate() {
        if (showAsDot) {
            if (mPageCount > 0) {
                // Mirror index for RTL: 5 pages with current page 1 give 3. It is ignored when RTL
                // ordering is off.
                int rtlSelectedPage = (mPageCount - 1) - mCurrentPage;
                float[] dotCenter;
                if (isScrollHorizontal()) {
                    dotCenter = horizontalDotCenters;
                } else {
                    dotCenter = verticalDotCenters;
                }
                updateSelectedDotCenters(rtlSelectedPage, dotCenter);
            }
        } else {
            // RTL text puts the count first: page 2 of 5 reads "5/2", LTR reads "2/5".
            if (isRtlLanguage()) {
                numText = mPageCount + "/" + (mCurrentPage + 1);
            } else {
                numText = (mCurrentPage + 1) + "/" + mPageCount;
            }
        }
    }

    /**
     * Set the number of pages indicated by dots.
     *
     * @param count the number of pages
     */
    public void setPageCount(int count) {
        // An unchanged count skips the relayout and redraw.
        if (count != mPageCount && mPageCount >= 0) {
            mPageCount = count;
            updateLayout();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Notifies the rtl selected color needs to be set in order from right to left.
     * Priority 1.RTL，2.LTR，default RTL
     *
     * @param rtlEnabled true only rtl.false only ltr
     */
    public void setRtlEnable(boolean rtlEnabled) {
        // Recomputes the selected positions with the new ordering, then redraws.
        this.rtlEnabled = rtlEnabled;
        setCurrentPageImmediate();
        invalidate();
    }

    /**
     * Set the scrolling direction.
     *
     * @param direction 0 indicates horizontal scrolling
     * and 1 indicates vertical scrolling.
     */
    public void setScrollDirection(int direction) {
        // Reloads the dot sizes, gaps and margins for the new direction and lays the dots out
        // again.
        scrollDirection = direction;
        if (showAsDot) {
            initDotStyle();
            updateLayout();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Set the indicated page index and set it as the current page.
     *
     * @param page is a page index .
     */
    public void setSelectedPage(int page) {
        // Ignored while there are no pages, and previousPage is then left as it was. This does not
        // start the fade; mIsTurnedPages and startDotsAnimation drive it.
        if (page != mCurrentPage && mPageCount != 0) {
            previousPage = mCurrentPage;
            mCurrentPage = page;
            setCurrentPageImmediate();
            invalidate();
        }
    }

    /**
     * Start Dots Animation.
     */
    public void startDotsAnimation() {

        // Initialize the animator.
        if (turnAnimator != null) {
            turnAnimator.removeAllListeners();
            turnAnimator.removeAllUpdateListeners();
            turnAnimator.cancel();
        }
        turnAnimator = ValueAnimator.ofFloat(animFromAlpha, animToAlpha);

        // Configure the animator.
        turnAnimator.setInterpolator(animInterpolator);
        turnAnimator.setDuration(animDuration);
        // The end listener clears mIsTurnedPages, which stops the previous dot being drawn and
        // restores full selected alpha.
        turnAnimator.addListener(new AnimEndListener(this));

        // Add the listener for animation update.
        turnAnimator.addUpdateListener(new AnimUpdateListener(this));

        // Start animation.
        if (turnAnimator != null && !turnAnimator.isRunning()) {
            turnAnimator.start();
        }
    }
}
