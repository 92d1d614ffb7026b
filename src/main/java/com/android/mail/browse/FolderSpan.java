package com.android.mail.browse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

/**
 * A span which draws its text over a padded background and ellipsizes the text in the middle
 * when it exceeds the maximum width.
 */
public class FolderSpan extends ReplacementSpan {

    private Spanned text;
    /*
     * A reusable temporary Paint to be used when rendering the text.
     */
    private TextPaint paint;

    private FolderSpan$FolderSpanDimensions dimensions;

    /**
     * @param text the text this span is set on, whose character styles are applied when drawing
     * @param dimensions the padding, margin and maximum width to lay out and draw with
     */
    public FolderSpan(Spanned text, FolderSpan$FolderSpanDimensions dimensions) {
        this.text = text;
        this.paint = new TextPaint();
        this.dimensions = dimensions;
    }

    /* (non-Javadoc)
     * @see android.text.style.ReplacementSpan#draw(
     * android.graphics.Canvas, java.lang.CharSequence, int, int, float, int, int, int,
     * android.graphics.Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        final int verticalPadding = dimensions.getVerticalPadding();
        final int endPadding = dimensions.getEndPadding();
        final int startMargin = dimensions.getStartMargin();
        final int baselineOffset = dimensions.getBaselineOffset();
        final int maxWidth = dimensions.getMaxWidth();

        // This TextPaint will get any style adjustments applied by other styles
        // (kerning, etc.) so let's use it instead of the passed in paint.
        this.paint.set(paint);

        /*
         * Apply the styling of the underlying character spans to the paint.
         */
        final CharacterStyle[] spans = this.text.getSpans(start, end, CharacterStyle.class);
        // Each character style on the underlying text updates the copied paint, so span colours
        // and effects apply to the drawn text.
        for (CharacterStyle span : spans) {
            span.updateDrawState(this.paint);
        }

        final CharSequence t;
        // The start margin is left out because the drawing position below is shifted by
        // startMargin separately. The result is capped at maxWidth.
        int width = measureWidth(this.paint, text, start, end, false);

        // A bgColor of 0 means no style set a background, so nothing is filled. Colour and style
        // are restored because the same paint then draws the text.
        if (this.paint.bgColor != 0) {
            int oldcolor = this.paint.getColor();
            Paint.Style oldstyle = this.paint.getStyle();
            this.paint.setColor(this.paint.bgColor);
            this.paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x + startMargin, top + baselineOffset, x + width + startMargin, bottom,
                    this.paint);
            this.paint.setColor(oldcolor);
            this.paint.setStyle(oldstyle);
        }

        // Because measureWidth caps at maxWidth, equality means the text did not fit, so it is cut
        // in the middle to the inner width. For example, maxWidth 200, verticalPadding 4 and
        // endPadding 6 give 200 - 2*(4+6) = 180 px.
        if (width == maxWidth) {
            t = TextUtils.ellipsize(text.subSequence(start, end).toString(), this.paint,
                    width - 2 * (verticalPadding + endPadding), TextUtils.TruncateAt.MIDDLE);
            // The ellipsized string is a new sequence, so the range is reset to cover all of it.
            end = t.length();
            start = 0;
        } else {
            t = text;
        }

        // The text begins after the start margin and the padding on its leading side.
        canvas.drawText(t, start, end,
                x + (verticalPadding + endPadding) + startMargin,
                y + baselineOffset, this.paint);
    }

    /**
     * Returns the text width plus padding on both sides, plus the start margin if requested, never
     * more than maxWidth.
     */
    private int measureWidth(Paint paint, CharSequence text, int start, int end,
            boolean measureStartMargin) {
        final int verticalPadding = dimensions.getVerticalPadding();
        final int endPadding = dimensions.getEndPadding();
        final int maxWidth = dimensions.getMaxWidth();

        int width =  (int) paint.measureText(text, start, end) + 2 * (verticalPadding + endPadding);
        if (measureStartMargin) {
            width += dimensions.getStartMargin();
        }
        if (width > maxWidth) {
            width = maxWidth;
        }
        return width;
    }

    /* (non-Javadoc)
     * @see android.text.style.ReplacementSpan#getSize(android.graphics.Paint,
     * java.lang.CharSequence, int, int, android.graphics.Paint.FontMetricsInt)
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        /*
         * Make it so that the background extended above the baseline of the text
         * and below the baseline of the text and is padded on the left/right
         * sides as well.
         *
         * This method does not take into account the styling of the text itself
         * that we might render. Although technically it is the responsibility of
         * overriding methods to use style information at this point, here we adopt
         * an approach which simply provides a consistent background height
         * regardless of the text.
         */
        if (fm != null) {
            final int verticalPadding = dimensions.getVerticalPadding();

            paint.getFontMetricsInt(fm);

            // The chained assignment raises both ascent and top by verticalPadding. Bottom and
            // descent grow by the same amount, so the line leaves room for the background.
            fm.top = fm.ascent -= verticalPadding;
            fm.bottom += verticalPadding;
            fm.descent += verticalPadding;
        }
        // Layout reserves the start margin, while draw applies it as an x offset.
        return measureWidth(paint, text, start, end, true);
    }
}
