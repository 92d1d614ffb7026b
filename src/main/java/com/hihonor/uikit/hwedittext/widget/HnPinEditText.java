/*
 * Shows a fixed-length PIN as a row of PinCircle objects instead of text. Each text change
 * compares the new length with filledCount and retypes only the circles that were added or
 * removed, and onDraw asks each circle to draw itself, which is where the circles start their
 * animations. The caret is pinned to the end, select-all becomes reset, and touch and editor
 * actions are intercepted before any outer listener. With a PinEnteredListener set, a full PIN
 * blocks input and is handed to a posted PinCompleteRunnable, and reset and setError start a shake
 * that spreads from the last filled circle back to the first.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwedittext.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * HnPinEditText is a PIN input view that draws one circle per digit.
 */
public class HnPinEditText extends HwEditText implements TextView.OnEditorActionListener {
    /**
     * Fallbacks for readAttributes. getDimension returns them unchanged, so they are pixels; only
     * the password size default is converted from sp first.
     */
    private static final float DEFAULT_BOUND_OFFSET = 5F;
    private static final float DEFAULT_LEFT_OFFSET = -5F;
    private static final float DEFAULT_RIGHT_OFFSET = 2.5F;
    private static final float DEFAULT_PADDING = 24F;
    private static final float DEFAULT_RADIUS = 6F;
    private static final float DEFAULT_STROKE = 1.5F;
    private static final float DEFAULT_VIEW_HEIGHT = 12F;
    private static final float DEFAULT_PASSWORD_SIZE = 20;

    private static final int MIN_PIN_LENGTH = 2;
    private static final int PIN_TYPE_FOUR_LENGTH = 4;
    private static final int PIN_TYPE_EIGHT_LENGTH = 8;

    private static final String TAG = "HnPinEditText";
    private static final int DEFAULT_PIN_LENGTH = 6;

    /**
     * One circle per PIN position, with circle i standing for character i. createCircles replaces
     * the list, and PinCircle.resetCircles also walks it.
     */
    List<PinCircle> circles;

    float circleLeftOffset;
    int drawColor;
    float passwordSize;
    PinEnteredListener pinEnteredListener;
    float circleRightOffset;
    float circleRadius;
    private int pinLength = DEFAULT_PIN_LENGTH;
    private float boundOffset;
    private float circlePadding;
    private float circleSpacing;
    private float circleStroke;
    private float pinViewHeight;
    private boolean isShowPassword;
    private PinType pinType = PinType.PIN_TYPE_SIX;
    /**
     * Text length as of the last handled onTextChanged. switchCircleTypes compares it with the new
     * length, so it is updated only after the circles are retyped.
     */
    private int filledCount;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * lengthFilters caps the text at pinLength; setInputEnabled swaps it with blockingFilters.
     */
    private InputFilter[] lengthFilters;
    private InputFilter[] blockingFilters = new InputFilter[] {new BlockingInputFilter(this)};
    private InputMethodManager inputMethodManager;
    private boolean hasError;
    /**
     * Outer listeners. The view stays registered with TextView itself and calls these from
     * onEditorAction and handleTouch.
     */
    private TextView.OnEditorActionListener editorActionListener;
    private View.OnTouchListener touchListener;

    public HnPinEditText(@NonNull Context context) {
        this(context, null);
    }

    public HnPinEditText(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnPinEditTextStyle);
    }

    public HnPinEditText(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // HwEditText receives the themed context, and readAttributes reads through
        // super.getContext(), so the style defaults resolve against that theme.
        super(wrapWithTheme(context, defStyleAttr), attrs, defStyleAttr);
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private static Context wrapWithTheme(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwEditText);
    }

    /**
     * Requires count from 1 to circles.size(), since circle count - 1 is indexed. The circles
     * before it stay solid discs, and the last one takes the error type, whose shake starts on the
     * next draw.
     */
    private void markFilled(int count) {
        for (int i = 0; i < count; i++) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_SOLID_CIRCLE);
        }
        circles.get(count - 1).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);
        invalidate();
    }

    /**
     * Every dimension is read before createCircles, because the circle layout and each new
     * PinCircle take radius, stroke and offsets from these fields.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HnPinEditText, defStyleAttr, 0);
        this.boundOffset = attributes.getDimension(R.styleable.HnPinEditText_hnViewBoundOffset, DEFAULT_BOUND_OFFSET);
        this.circlePadding = attributes.getDimension(R.styleable.HnPinEditText_hnCirclePadding, DEFAULT_PADDING);
        this.circleRadius = attributes.getDimension(R.styleable.HnPinEditText_hnCircleRadius, DEFAULT_RADIUS);
        this.circleStroke = attributes.getDimension(R.styleable.HnPinEditText_hnCircleStroke, DEFAULT_STROKE);
        this.pinViewHeight = attributes.getDimension(R.styleable.HnPinEditText_hnPinViewHeight, DEFAULT_VIEW_HEIGHT);
        this.circleLeftOffset =
                attributes.getDimension(R.styleable.HnPinEditText_hnCircleLeftOffset, DEFAULT_LEFT_OFFSET);
        this.circleRightOffset =
                attributes.getDimension(R.styleable.HnPinEditText_hnCircleRightOffset, DEFAULT_RIGHT_OFFSET);
        this.drawColor = attributes.getColor(R.styleable.HnPinEditText_hnCircleColor, Color.BLACK);
        this.passwordSize =
                attributes.getDimension(R.styleable.HnPinEditText_hnPasswordSize, spToPx(DEFAULT_PASSWORD_SIZE));
        this.isShowPassword = attributes.getBoolean(R.styleable.HnPinEditText_hnIsShowPassword, false);
        attributes.recycle();
        installAccessibility();
        createCircles();
        installLengthFilter();
        installTouchListener();
        setDisableCopy();
    }

    private void drawCircleAt(Canvas canvas, int index) {
        if (index >= 0 && index < circles.size() && circles.get(index) != null) {
            circles.get(index).draw(canvas);
        }
    }

    /**
     * Retypes only the circles between the old and new length. With filledCount 3 and count 1,
     * circles 1 and 2 get from; with filledCount 2 and count 4, circles 2 and 3 get to; equal
     * counts change nothing.
     */
    private void switchCircleTypes(DrawType from, DrawType to, int count) {
        if (this.filledCount > count) {
            for (int i = count; i < this.filledCount; i++) {
                circles.get(i).setDrawType(from);
            }
        } else {
            for (int i = this.filledCount; i < count; i++) {
                circles.get(i).setDrawType(to);
            }
        }
    }

    boolean handleTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        // Any touch focuses the view and raises the keyboard, whatever the gesture.
        focus();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE
                || action == MotionEvent.ACTION_UP) {
            // keep the cursor at the end of the entered text
            int length = (getText() == null) ? 0 : getText().length();
            setSelection(length, length);
        }
        // Without an outer listener this returns false, so TextView still processes the event.
        return this.touchListener != null && this.touchListener.onTouch(view, event);
    }

    final void clearState() {
        this.filledCount = 0;
        this.hasError = false;
        setText(null);
    }

    private void createCircles() {
        // Centres are spaced by padding plus a diameter. With the defaults they are 24 + 12 = 36
        // px apart, and the first is at 5 + 6 = 11 px, giving 11, 47, 83 and so on.
        this.circleSpacing = circlePadding + 2 * circleRadius;
        this.circles = new ArrayList<>(pinLength);
        float startX = this.boundOffset + this.circleRadius;
        // Passed as the circle's drawing radius. Taking off half the stroke, 6 - 0.75 = 5.25 with
        // the defaults, keeps the stroked ring inside circleRadius.
        float startY = this.circleRadius - this.circleStroke / 2;
        for (int i = 0; i < pinLength; i++) {
            PinCircle circle = new PinCircle(this, startX + i * this.circleSpacing, startY, this.circleStroke, i);
            this.circles.add(circle);
            // Each circle links to the one on its left, and circle 0 links to none. The error
            // cascade walks these links and stops at circle 0.
            circle.setPrevious(i > 0 ? circles.get(i - 1) : null);
        }
    }

    private void installTouchListener() {
        // Calls super directly, because this class's setOnTouchListener only stores the outer
        // listener.
        super.setOnTouchListener(new TouchForwarder(this));
    }

    private void installAccessibility() {
        setAccessibilityDelegate(new AccessibilityHelper(this));
    }

    private void installLengthFilter() {
        // Rebuilt whenever pinLength changes, so entered text stays within the circle list.
        this.lengthFilters = new InputFilter[] {new InputFilter.LengthFilter(pinLength)};
        setFilters(this.lengthFilters);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bypasses the rest of View.draw, so no background or TextView text is painted and only
        // onDraw's circles appear.
        onDraw(canvas);
    }

    public void focus() {
        requestFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, 0);
        }
    }

    @Override
    public int getAutofillType() {
        return AUTOFILL_TYPE_NONE;
    }

    @Override
    public String getHonorWidgetName() {
        return HnPinEditText.class.getName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pinLength; i++) {
            drawCircleAt(canvas, i);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the no-action, done and next actions are intercepted. Other actions return false
        // and take the normal route.
        if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        CharSequence text = getText();
        if (text != null && text.length() < pinLength) {
            // An incomplete PIN consumes the action without calling the outer listener.
            return true;
        }
        if (editorActionListener != null) {
            editorActionListener.onEditorAction(view, actionId, event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Content width is the first circle's diameter plus the gaps between centres plus both
        // margins. For six circles with the defaults that is 12 + 5 * 36 + 10 = 202 px.
        int diameter = (int) (2 * this.circleRadius + (pinLength - 1) * this.circleSpacing + 2 * this.boundOffset);
        int height = (int) ((this.pinViewHeight > 2 * this.circleRadius) ? this.pinViewHeight : (2 * this.circleRadius));
        // Shown digits are drawn as text, so the height grows to the text size if that is larger.
        if (height < this.passwordSize && this.isShowPassword) {
            height = (int) this.passwordSize;
        }
        // Each dimension is the smaller of the parent's offer and the content size.
        this.measuredHeight = (this.measuredHeight > height) ? height : this.measuredHeight;
        this.measuredWidth = (this.measuredWidth > diameter) ? diameter : this.measuredWidth;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onPreDraw() {
        // Returning true lets the draw go ahead without TextView's own pre-draw work.
        return true;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            int length = text.length();
            // A caret or selection away from the end is moved back to it. The callback that
            // follows then passes this check and reaches super.
            if (selStart != length || selEnd != length) {
                setSelection(length, length);
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // A change that keeps the length leaves the circles alone.
        if (text == null || text.length() == this.filledCount) {
            return;
        }
        updateCircle(text);
        this.filledCount = text.length();
        if (this.pinEnteredListener == null || text.length() != this.pinLength) {
            return;
        }
        // Input is blocked as soon as the PIN is complete, and post defers the report until this
        // text change has finished.
        setInputEnabled(false);
        post(new PinCompleteRunnable(this, text));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            focus();
        }
    }

    /**
     * Cancels every circle's animators and returns the circles to empty rings before marking. An
     * empty text stops there.
     */
    public void reset() {
        for (int i = 0; i < circles.size(); i++) {
            circles.get(i).resetState();
        }
        CharSequence text = getText();
        int length = (text == null) ? 0 : text.length();
        if (length < 1) {
            return;
        }
        for (int i = 0; i < length; i++) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE);
        }
        markFilled(length);
        // clearState zeroes filledCount before clearing the text, so the resulting onTextChanged
        // leaves the marked circles alone, and it also clears the error state.
        clearState();
    }

    @Override
    public void selectAll() {
        // Select-all never selects; it clears the PIN through reset.
        reset();
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback callback) {}

    public void setDrawColor(int color) {
        // Circles read drawColor when they draw, so a redraw is enough; an unchanged color skips
        // it.
        if (this.drawColor != color) {
            this.drawColor = color;
            invalidate();
        }
    }

    public void setError(boolean isError) {
        CharSequence text = getText();
        int length = (text == null) ? 0 : text.length();
        if (length < 1) {
            return;
        }

        // A change of the flag sets the last entered circle to the error type, which starts the
        // backward shake on the next draw. Repeating the same flag does nothing here.
        if (this.hasError != isError) {
            circles.get(length - 1).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);
            this.hasError = isError;
            invalidate();
        }

        // With digits shown, an error also clears the flag and calls reset, which empties the text
        // at once.
        if (isError && this.isShowPassword) {
            this.hasError = false;
            reset();
        }
    }

    public void setInputEnabled(boolean enabled) {
        // Enabled restores the pinLength cap; disabled installs blockingFilters instead.
        setFilters(enabled ? lengthFilters : blockingFilters);
    }

    public void setIsShowPassword(boolean isShowPassword) {
        this.isShowPassword = isShowPassword;
        // Layout is requested because the height in onMeasure depends on this flag.
        requestLayout();
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        // This view is always the listener TextView calls. The caller's listener is kept and
        // called from onEditorAction.
        super.setOnEditorActionListener(this);
        this.editorActionListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Stores the outer listener for handleTouch instead of replacing TouchForwarder.
        this.touchListener = listener;
    }

    public void setPinEnteredListener(PinEnteredListener listener) {
        pinEnteredListener = listener;
    }

    public void setPinType(PinType pinType) {
        // A null or unchanged type is ignored, leaving the circles and text as they are.
        if (this.pinType == pinType || pinType == null) {
            return;
        }
        this.pinType = pinType;
        switch (pinType) {
            case PIN_TYPE_FOUR:
                this.pinLength = PIN_TYPE_FOUR_LENGTH;
                break;
            case PIN_TYPE_EIGHT:
                this.pinLength = PIN_TYPE_EIGHT_LENGTH;
                break;
            case PIN_TYPE_SIX:
                this.pinLength = DEFAULT_PIN_LENGTH;
                break;
            default:
                break;
        }
        // The filter and circles are rebuilt for the new length first, then the text and counter
        // are cleared, then size and drawing are refreshed.
        installLengthFilter();
        createCircles();
        clearState();
        requestLayout();
        invalidate();
    }

    public void updateCircle(CharSequence text) {
        if (text == null) {
            return;
        }
        int length = text.length();
        // Shown digits switch at once between empty rings and numbers. Hidden ones animate, fading
        // in as they are added and out as they are removed.
        DrawType from = isShowPassword ? DrawType.DRAW_TYPE_STROKE_CIRCLE
                : DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE;
        DrawType to = isShowPassword ? DrawType.DRAW_TYPE_NUMBER : DrawType.DRAW_TYPE_APPEAR_CIRCLE;
        switchCircleTypes(from, to, length);
        invalidate();
    }
}
