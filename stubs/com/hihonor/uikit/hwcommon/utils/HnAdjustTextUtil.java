// Stand-in for Honor's UI kit HnAdjustTextUtil: shrinks a TextView's text, step by step down to a smallest size,
// until it fits the view's width on one line; text that still does not fit gets the two-line height.
package com.hihonor.uikit.hwcommon.utils;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class HnAdjustTextUtil {
    private final float mOriginalTextSize;

    private final float mMinTextSize;

    private final float mStepGranularity;

    private final boolean mIsAutoSize;

    private final TextView mTextView;

    private int mSingleLineHeight;

    private int mDoubleLineHeight;

    public HnAdjustTextUtil(float originalTextSize, float minTextSize, float stepGranularity, boolean isAutoSize,
            TextView textView) {
        mOriginalTextSize = originalTextSize;
        mMinTextSize = minTextSize;
        mStepGranularity = stepGranularity;
        mIsAutoSize = isAutoSize;
        mTextView = textView;
    }

    /** The view heights for text on one line and on two lines; 0 leaves the height alone. */
    public void setLineHeight(int singleLineHeight, int doubleLineHeight) {
        mSingleLineHeight = singleLineHeight;
        mDoubleLineHeight = doubleLineHeight;
    }

    /** Fits the text to the width the view is being measured with. */
    public void autoText(int measuredWidth, int measuredHeight, int heightMode) {
        CharSequence text = mTextView.getText();
        int available = measuredWidth - mTextView.getCompoundPaddingLeft() - mTextView.getCompoundPaddingRight();
        if (text == null || available <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(mTextView.getPaint());
        float size = mOriginalTextSize;
        paint.setTextSize(size);
        if (mIsAutoSize && mStepGranularity > 0) {
            while (paint.measureText(text, 0, text.length()) > available && size - mStepGranularity >= mMinTextSize) {
                size -= mStepGranularity;
                paint.setTextSize(size);
            }
        }
        if (size != mTextView.getTextSize()) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            return;
        }
        boolean fitsOneLine = paint.measureText(text, 0, text.length()) <= available;
        int lineHeight = fitsOneLine ? mSingleLineHeight : mDoubleLineHeight;
        if (lineHeight > 0) {
            mTextView.setMinHeight(lineHeight);
        }
    }
}
