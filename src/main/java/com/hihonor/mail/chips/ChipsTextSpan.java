/*
 * Draws one recipient as a chip inside editable text, in place of the span's characters: a rounded
 * pill in the chip background colour with an ellipsized label. All sizes come from a
 * ChipsConfiguration. measure() must run before layout, because getSize and draw both use the
 * width it stores, which is 0 until then. getSize also rewrites the line's font metrics around the
 * chip height, and setValid switches the label to red when S/MIME is enabled.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

public class ChipsTextSpan extends ReplacementSpan {
    private ChipsConfiguration configuration;

    private Context context;

    private CharSequence label;

    private int width;

    private String text;

    private int offset;

    private boolean valid = true;

    public ChipsTextSpan(Context context, CharSequence rawLabel, int offset,
                         ChipsConfiguration configuration, String text) {
        this.offset = offset;
        this.context = context;
        this.text = text;
        this.label = ellipsize(rawLabel, configuration);
        this.configuration = configuration;
    }

    public ChipsTextSpan(Context context, CharSequence rawLabel, ChipsConfiguration configuration,
                         String text) {
        this(context, rawLabel, 0, configuration, text);
    }

    private static CharSequence ellipsize(CharSequence chipText,
                                          ChipsConfiguration configuration) {
        // This is the room left for the label. With a max width of 300, height 32 and trailing
        // padding 8, the text is cut with an end ellipsis at 260 px.
        float chipMaxWidth = configuration.getMaxWidth() - configuration.getHeight()
                - configuration.getTrailingPadding();
        return TextUtils.ellipsize(chipText, configuration.getTextPaint(), chipMaxWidth,
                TextUtils.TruncateAt.END);
    }

    private int resolveTextColor() {
        // The label is red only when S/MIME is on and setValid(false) was called; valid starts as
        // true.
        if (HnUtility.isSmimeEnabled() && !valid) {
            return context.getColor(R.color.magic_functional_red);
        } else {
            return context.getColor(R.color.primary_text_color);
        }
    }

    public String getText() {
        return text;
    }

    public void measure() {
        int tagMargin = configuration.getTagMargin();
        float density = context.getResources().getDisplayMetrics().density;
        int pass1 = configuration.getIconWidth();
        TextPaint textPaint = configuration.getTextPaint();
        textPaint.setTextSize(configuration.getTextSize());
        int pass2 = (int) Math.floor(textPaint.measureText(label, 0, label.length()));
        int measureWidth = pass1 + tagMargin + pass2 + configuration.getStartPadding()
                + configuration.getEndPadding();
        int defaultWidth = (int) (density * 10) + tagMargin;
        // Width never drops below 10 dp plus the margin. At density 3 with tagMargin 4 the floor
        // is 34, while icon 0, margin 4, text 50 and paddings of 12 and 12 give 78, which is kept.
        width = defaultWidth > measureWidth ? defaultWidth : measureWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float dx, int top, int y,
                     int bottom, Paint paint) {
        int height = configuration.getHeight();
        canvas.save();
        int startPadding = configuration.getStartPadding();
        int endPadding = configuration.getEndPadding();
        // Moves the origin to the pill's left edge after the start padding and lifts it above the
        // baseline y by two thirds of the chip height, so getTextX and getTextY are offsets from
        // the pill's top-left corner.
        canvas.translate(startPadding + dx, y - height / 1.5f);
        paint.setColor(context.getColor(R.color.chips_item_bg));

        // The pill spans the measured width minus both paddings, and a radius of half the height
        // gives it fully rounded ends.
        RectF rectF = new RectF(0, 0, width - startPadding - endPadding, height);
        canvas.drawRoundRect(rectF, height / 2.0f, height / 2.0f, paint);

        // draw text
        paint.setTextSize(configuration.getTextSize());
        // The caller's paint keeps this colour and text size afterwards, since restore only resets
        // the canvas state.
        paint.setColor(resolveTextColor());
        canvas.drawText(label, 0, label.length(), configuration.getTextX(),
                configuration.getTextY(), paint);

        canvas.restore();
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        int height = configuration.getHeight();
        if (fm != null) {
            // center the chip around the text line, keeping the caller's ascent/descent gap
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = fontMetrics.bottom - fontMetrics.top;
            fontHeight = Math.abs(fontHeight);
            fontHeight = fontHeight / 4;
            // Example: chip height 32 and font top/bottom of -30/8 give fontHeight 9, so top
            // becomes -25 and bottom 7. A caller gap of 2 between top and ascent then makes ascent
            // -27 and descent 9.
            int fontTop = (-height / 2) - fontHeight;
            int fontBottom = (height / 2) - fontHeight;
            int previousHeight = Math.abs(fm.top - fm.ascent);
            fm.top = fontTop;
            fm.bottom = fontBottom;
            fm.ascent = fontTop - previousHeight;
            fm.descent = fontBottom + previousHeight;
        }
        return width;
    }

    public interface ChipsConfiguration {

        int getHeight();

        int getTextX();

        int getTextY();

        int getIconWidth();

        int getTagMargin();

        int getStartPadding();

        int getEndPadding();

        float getMaxWidth();

        int getTrailingPadding();

        TextPaint getTextPaint();

        float getTextSize();
    }
}
