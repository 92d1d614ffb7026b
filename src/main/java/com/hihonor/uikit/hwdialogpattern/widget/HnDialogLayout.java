/*
 * Supplies vertical blank padding for a dialog section, based on a dialogType integer read once
 * from layout attributes at construction. The two getters switch on that type and pick dimension
 * resources, using the short variants when the display height in pixels is below a threshold
 * dimension. Title types get the same value on top and bottom, content types only have a top
 * value, and the text-spacer type adds an element spacing dimension to a base value. Any other
 * type, including the default 0 when the attribute is absent, yields -1.
 */
package com.hihonor.uikit.hwdialogpattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwdialogpattern.R;

/**
 * Calculates padding based on dialog layout types.
 */
public class HnDialogLayout extends FrameLayout {
    /**
     * Sentinel returned for types a getter does not handle; being negative, it cannot be confused
     * with a real pixel offset.
     */
    private static final int UNSET_PADDING = -1;

    /**
     * Title padding.
     */
    private static final int TYPE_TITLE = 1;

    /**
     * Title secondary padding.
     */
    private static final int TYPE_TITLE_SECONDARY = 2;

    /**
     * Title tertiary padding.
     */
    private static final int TYPE_TITLE_TERTIARY = 3;

    /**
     * Title larger padding.
     */
    private static final int TYPE_TITLE_LARGER = 4;

    /**
     * Content padding.
     */
    private static final int TYPE_CONTENT = 8;

    /**
     * Content secondary padding.
     */
    private static final int TYPE_CONTENT_SECONDARY = 9;

    /**
     * Content tertiary padding.
     */
    private static final int TYPE_CONTENT_TERTIARY = 10;

    /**
     * Spacer for text padding.
     */
    private static final int TYPE_TEXT_SPACER = 12;

    /**
     * Holds one of the TYPE_ constants, or 0 when the attribute is absent; set only in
     * readAttributes, so it stays fixed for the view's lifetime.
     */
    private int dialogType;

    public HnDialogLayout(@NonNull Context context) {
        this(context, null);
    }

    public HnDialogLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnDialogLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so dialogType is read whichever constructor is used.
        readAttributes(context, attrs);
    }

    /**
     * A method of initialization layout according to styleable attributes.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, the attribute is missing and
        // dialogType becomes 0, which both getters map to UNSET_PADDING.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HnDialogLayout);
        dialogType = typedArray.getInteger(R.styleable.HnDialogLayout_dialogType, 0);
        // Recycled right after the single read; the TypedArray must not be touched afterwards.
        typedArray.recycle();
    }

    /**
     * Whether the device screen height is below the short display height.
     *
     * @return true if the screen is considered short
     */
    private boolean isShortScreen() {
        // Compares the whole display's pixel height, not this view's height, and is evaluated
        // afresh on every getter call.
        return getResources().getDisplayMetrics().heightPixels
            < getResources().getDimensionPixelSize(R.dimen.hwdialogpattern_short_display_height);
    }

    /**
     * get padding bottom.
     *
     * @return the padding bottom
     */
    public int getBlankPaddingBottom() {
        // Bottom padding exists only for title types and the text spacer; content types fall
        // through to the default and get -1.
        switch (dialogType) {
            case TYPE_TITLE:
            case TYPE_TITLE_SECONDARY:
            case TYPE_TITLE_TERTIARY:
                // The non-short case reuses the title top dimension, so top and bottom padding
                // match for these types.
                return isShortScreen()
                    ? getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_short_title_vertical_padding)
                    : getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_title_padding_top);
            case TYPE_TITLE_LARGER:
                return isShortScreen()
                    ? getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_short_title_vertical_padding)
                    : getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_title_padding_top_larger);
            // Unlike the title cases, this ignores screen height: the no-buttons spacer height
            // plus the middle element spacing.
            case TYPE_TEXT_SPACER:
                return getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_textspacernobuttons_height)
                    + getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_middle);
            default:
                return UNSET_PADDING;
        }
    }

    /**
     * get padding top.
     *
     * @return the padding top
     */
    public int getBlankPaddingTop() {
        switch (dialogType) {
            case TYPE_TITLE:
            case TYPE_TITLE_SECONDARY:
            case TYPE_TITLE_TERTIARY:
                return isShortScreen()
                    ? getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_short_title_vertical_padding)
                    : getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_title_padding_top);
            case TYPE_TITLE_LARGER:
                return isShortScreen()
                    ? getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_short_title_vertical_padding)
                    : getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_title_padding_top_larger);
            case TYPE_CONTENT:
            case TYPE_CONTENT_SECONDARY:
            case TYPE_CONTENT_TERTIARY:
                return isShortScreen()
                    ? getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_short_space)
                    : getResources().getDimensionPixelOffset(R.dimen.hwdialogpattern_content_padding_top);
            // The dimension id is chosen by screen height first, then the element spacing is
            // added, so a short screen gives short_space plus that spacing.
            case TYPE_TEXT_SPACER:
                return getResources().getDimensionPixelOffset(isShortScreen()
                    ? R.dimen.hwdialogpattern_short_space : R.dimen.hwdialogpattern_content_padding_top)
                    + getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_middle);
            default:
                return UNSET_PADDING;
        }
    }

    /**
     * Uses the class literal rather than getClass(), so subclasses also report this class's fully
     * qualified name.
     */
    public String getHonorWidgetName() {
        return HnDialogLayout.class.getName();
    }
}
