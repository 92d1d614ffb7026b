/*
 * Paints a widget background from a blurred, color-boosted copy of the device wallpaper, or uses
 * the R.drawable.widget_bg resource when Utils.hasWallpaper reports true. refreshBlurBackground
 * hands loadWallpaperBlur to ScheduleThreadPool, which scales, blurs, saturates and masks the
 * wallpaper into blurredBitmap and then calls postInvalidate. onDraw clips a slice of that bitmap
 * to a rounded rectangle, choosing the slice from the parent's offset. Attaching to a window
 * registers a WidgetWallpaperReceiver that calls refreshBlurBackground on each wallpaper change,
 * and detaching unregisters it.
 */
package com.hihonor.mail.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.effect.engine.HwBlurEngine;
import com.hihonor.email.R;
import com.hihonor.mail.utils.AttrUtils;
import com.hihonor.mail.utils.ScheduleThreadPool;

import java.util.Optional;

/**
 * WidgetRootLinearLayout
 */
public class WidgetRootLinearLayout extends LinearLayout {
    private static final String TAG = "WidgetRootLinearLayout";

    /**
     * Written by loadWallpaperBlur on a pool thread and read by onDraw on the UI thread; it stays
     * null until the first load completes, and until then onDraw paints nothing of its own.
     */
    private Bitmap blurredBitmap;

    public WidgetRootLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setWillNotDraw(false);
    }


    /**
     * Returns the parent's left minus the grandparent's left, e.g. 40 - 10 = 30; a negative
     * difference such as 5 - 10 falls back to the parent's own left of 5, a non-View grandparent
     * counts as 0, and a non-View parent gives 0.
     */
    private int computeLeftOffset(ViewParent parent) {
        if (parent instanceof View) {
            int leftFromRoot = ((View) parent).getLeft();
            int leftFromParent = 0;
            ViewParent parentParent = parent.getParent();
            if (parentParent instanceof View) {
                leftFromParent = ((View) parentParent).getLeft();
            }
            int result = leftFromRoot - leftFromParent;
            return result < 0 ? leftFromRoot : result;
        } else {
            return 0;
        }
    }


    /**
     * Applies the same rule as computeLeftOffset to top edges, so onDraw can use the two offsets
     * as a pair.
     */
    private int computeTopOffset(ViewParent parent) {
        if (parent instanceof View) {
            int topFromRoot = ((View) parent).getTop();
            int topFromParent = 0;
            ViewParent parentParent = parent.getParent();
            if (parentParent instanceof View) {
                topFromParent = ((View) parentParent).getTop();
            }
            int result = topFromRoot - topFromParent;
            return result < 0 ? topFromRoot : result;
        } else {
            return 0;
        }
    }

    /**
     * A null context or an absent wallpaper only logs a warning. A wallpaper with zero width or
     * height returns silently and leaves any earlier blurredBitmap in place.
     */
    private void loadWallpaperBlur() {
        Context context = getContext();
        String errMsg = "";
        if (context == null) {
            errMsg = "context is null";
        } else {
            Optional<Bitmap> result = Utils.getWallpaperBitmap(context);
            Bitmap bitmap = result.isPresent() ? result.get() : null;
            if (bitmap == null) {
                errMsg = "bitmap is null";
            } else {
                int sourceWidth = bitmap.getWidth();
                int sourceHeight = bitmap.getHeight();
                if (sourceWidth == 0 || sourceHeight == 0) {
                    return;
                }
                // Each axis is stretched to exactly the screen size, e.g. a 2160-wide wallpaper on
                // a 1080-wide screen gives 0.5; the two factors can differ, so the aspect ratio is
                // not kept.
                float scaleWidth = (float) Utils.getScreenWidth(context) / (float) sourceWidth;
                float scaleHeight = (float) Utils.getScreenHeight(context) / (float) sourceHeight;
                Matrix scaleMatrix = new Matrix();
                // 设置缩放比例
                scaleMatrix.postScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, scaleMatrix, true);

                Bitmap tempBitmap = HwBlurEngine.blur(bitmap,
                        context.getResources().getDimensionPixelSize(R.dimen.wallpaper_blur_radius),
                        20);

                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(2.4f);
                ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(colorFilter);
                // The saturated blur is copied into a new ARGB_8888 bitmap and the mask color is
                // drawn over all of it. postInvalidate is used because this code runs on a pool
                // thread.
                blurredBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                if (blurredBitmap != null) {
                    Canvas canvas = new Canvas(blurredBitmap);
                    canvas.drawBitmap(tempBitmap, 0, 0, paint);
                    canvas.drawColor(context.getColor(R.color.wallpaper_blur_default_mask));
                    postInvalidate();
                }
                return;
            }
        }
        LogUtils.w(TAG, errMsg);
    }

    /**
     * Created lazily on the first registration and bound to this view; it is set back to null on
     * unregister, so the next attach creates a new one.
     */
    private WidgetWallpaperReceiver wallpaperReceiver;

    /**
     * Runs on each onAttachedToWindow and is paired with unregisterWallpaperReceiver in
     * onDetachedFromWindow; the filter accepts only ACTION_WALLPAPER_CHANGED.
     */
    private void registerWallpaperReceiver() {
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new WidgetWallpaperReceiver();
            wallpaperReceiver.bindHost(this);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        getContext().registerReceiver(wallpaperReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterWallpaperReceiver() {
        if (wallpaperReceiver != null) {
            getContext().unregisterReceiver(wallpaperReceiver);
            wallpaperReceiver = null;
        }
    }


    public void refreshBlurBackground() {
        ScheduleThreadPool.getInstance().execute(this::loadWallpaperBlur);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "onAttachedToWindow");
        // The blur is loaded only when hasWallpaper is false; in the other case onDraw uses the
        // drawable background instead.
        if (!Utils.hasWallpaper(getContext())) {
            refreshBlurBackground();
        }
        registerWallpaperReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "onDetachedFromWindow");
        unregisterWallpaperReceiver();
    }

    @Override
    protected void onDraw(Canvas canvasSave) {
        super.onDraw(canvasSave);
        LogUtils.i(TAG, "onDraw");
        // When hasWallpaper is true, the widget_bg drawable replaces the painted background and
        // nothing else is drawn here.
        if (Utils.hasWallpaper(getContext())) {
            setBackgroundResource(R.drawable.widget_bg);
            return;
        }

        if (blurredBitmap == null) {
            LogUtils.w(TAG, "mBitmapEnd is null");
            return;
        }
        Rect dst = new Rect(0, 0, getWidth(), getHeight());

        Paint paint = new Paint();
        RectF widgetRectF = new RectF(dst.left, dst.top, dst.right, dst.bottom);

        paint.setAntiAlias(true);
        canvasSave.drawARGB(0, 0, 0, 0);

        // corner radius attribute of the system theme
        float radius = AttrUtils.getAttrDimenSize(getContext(), 33620212,
                -1);
        canvasSave.drawRoundRect(widgetRectF, radius, radius, paint); // 绘制圆角
        // With SRC_IN, the bitmap drawn next keeps its pixels only where the destination already
        // has alpha, so the rounded rectangle just drawn acts as its mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        ViewParent parent = getParent();
        int top = computeTopOffset(parent);
        int left = computeLeftOffset(parent);
        // 根据控件相对于父窗口的位置位移，重置横纵坐标
        Rect src = new Rect(left / 20, top / 20, (left + dst.width()) / 20,
                (top + dst.height()) / 20);

        // The source rectangle is the offset plus size divided by 20 with integer division, e.g.
        // left 45 and width 300 give a source span from 2 to 17. That span is stretched over the
        // whole widget rectangle.
        canvasSave.drawBitmap(blurredBitmap, src, dst, paint);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.i(TAG, "onFinishInflate");
    }
}
