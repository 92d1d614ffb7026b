/*
 * Foreground color span that resolves a color resource through a context and applies it to both
 * the text color and the link color when drawn.
 */
package com.hihonor.mail.chips;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

class EmailRecipientAdapter$HighLightColorSpan extends ForegroundColorSpan {
    /**
     * -1 means no color was resolved (null context). updateDrawState then keeps only what the
     * superclass applied.
     */
    private int mColor = -1;

    EmailRecipientAdapter$HighLightColorSpan(Context context, int colorId) {
        super(colorId);
        if (context != null) {
            this.mColor = context.getColor(colorId);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        if (this.mColor != -1) {
            tp.setColor(this.mColor);
            tp.linkColor = this.mColor;
        }
    }
}
