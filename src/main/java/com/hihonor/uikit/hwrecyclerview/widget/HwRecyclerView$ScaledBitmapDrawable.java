/*
 * Bitmap drawable that draws its bitmap clipped, shifted and scaled. A nonzero needScale shrinks
 * it to 0.85 on both axes, while setTranslation and the clip offset move it. draw clips away
 * everything left of clipLeft and above clipTop, then translates by translation plus clip offset
 * and scales.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class HwRecyclerView$ScaledBitmapDrawable extends BitmapDrawable {
    private int clipLeft;
    private int clipTop;
    final HwRecyclerView recyclerView;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private int translateX = 0;
    private int translateY = 0;

    HwRecyclerView$ScaledBitmapDrawable(HwRecyclerView recyclerView, Resources res, Bitmap bitmap, int needScale) {
        super(res, bitmap);
        this.recyclerView = recyclerView;
        if (needScale != 0) {
            this.scaleX = 0.85f;
            this.scaleY = 0.85f;
        }
    }

    private void setScale(float scaleXVal, float scaleYVal) {
        this.scaleX = scaleXVal;
        this.scaleY = scaleYVal;
    }

    private void setClipOffset(int left, int top) {
        this.clipLeft = left;
        this.clipTop = top;
    }

    /**
     * Static entry point that lets code outside this class set the private clip offset.
     */
    static void access$5000(HwRecyclerView$ScaledBitmapDrawable drawable, int left, int top) {
        drawable.setClipOffset(left, top);
    }

    final void setTranslation(int left, int top) {
        this.translateX = left;
        this.translateY = top;
    }

    @Override // android.graphics.drawable.BitmapDrawable, android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        if (canvas == null) {
            HnLogger.error("HwRecyclerView", "draw: canvas is null");
            return;
        }
        canvas.save();
        canvas.clipRect(this.clipLeft, this.clipTop, canvas.getWidth(), canvas.getHeight());
        // The origin moves by translation plus clip, so the bitmap starts at the clip edge: clip
        // (10, 20) with translation (5, 0) draws from (15, 20), scaled from there.
        canvas.translate((float) (this.translateX + this.clipLeft), (float) (this.translateY + this.clipTop));
        canvas.scale(this.scaleX, this.scaleY);
        super.draw(canvas);
        // save and restore keep the clip, shift and scale from affecting whatever the canvas draws
        // next.
        canvas.restore();
    }
}
