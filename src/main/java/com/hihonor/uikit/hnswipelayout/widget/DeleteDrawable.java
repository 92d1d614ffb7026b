package com.hihonor.uikit.hnswipelayout.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * delete drawable
 *
 */
public class DeleteDrawable extends Drawable {
    /**
     * The progress range [0, 1] is split into this many equal stages. Each stage drives its own
     * pair of head and body angles.
     */
    public static final int STAGE_NUM = 2;

    public static final float STAGE_SIZE = 1f / STAGE_NUM;

    private static final String TAG = "DeleteDrawable";

    /**
     * Smaller progress changes are ignored, which skips a redundant invalidate while dragging.
     */
    private static final float PROGRESS_EPSILON = 1e-6f;

    /**
     * Progress where stage one ends and stage two begins, 0.5 with two stages.
     */
    private static final float PROGRESS_HALF = STAGE_SIZE;

    private static final int DEFAULT_VIEWPORT_SIZE = 40;

    private static final int DEFAULT_OFFSET = 0;

    /**
     * Without a theme, attributes come straight from the resources, so theme attribute references
     * in the XML are not resolved.
     */
    private static TypedArray obtainTypedArray(@NonNull Resources resources, @Nullable Resources.Theme theme,
        @NonNull AttributeSet attributeSet, @NonNull int[] attrs) {
        if (theme == null) {
            return resources.obtainAttributes(attributeSet, attrs);
        }
        return theme.obtainStyledAttributes(attributeSet, attrs, DEFAULT_OFFSET, DEFAULT_OFFSET);
    }

    /**
     * load drawable
     *
     * @param id drawable resource identifier
     * @param res The resources object associated with this DeleteDrawable's
     * @param theme Theme used to resolve style attributes, may be null
     * @return drawable
     */
    private Drawable loadDrawable(int id, @NonNull Resources res, @Nullable Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }

    private Drawable background;

    private Drawable head;

    private Drawable body;

    /**
     * Pivots are in viewport units (40 x 40 by default). They are scaled to the bounds in
     * drawPart.
     */
    private final PointF headRotatePoint = new PointF(29.5f, 13.5f);

    private final PointF bodyRotatePoint = new PointF(27.6f, 15.2f);

    private int head1Degree = 30;

    private int head2Degree = 0;

    private int body1Degree = 0;

    private int body2Degree = 0;

    private int viewportWidth = DEFAULT_VIEWPORT_SIZE;

    private int viewportHeight = DEFAULT_VIEWPORT_SIZE;

    private boolean autoMirrored = false;

    private float progress = 0f;

    private float stage1Weight = 0f;

    private float stage2Weight = 0f;

    private float scaleX = 1f;

    private float scaleY = 1f;

    private boolean isMirrored = false;

    private void drawBackground(Canvas canvas) {
        if (background == null) {
            HnLogger.error(TAG, "drawBackground failed background drawable is null");
            return;
        }
        background.draw(canvas);
    }

    /**
     * Draws one part rotated about its pivot. save/restore keeps the mirror and rotation from
     * leaking into the next part or the caller's canvas. The mirror is applied before the
     * rotation, so the rotation happens in mirrored space.
     */
    private void drawPart(Canvas canvas, Drawable drawable, float angle, PointF rotatePoint) {
        if (drawable == null) {
            HnLogger.error(TAG, "draw head or body failed drawable is null");
            return;
        }
        canvas.save();
        if (shouldDrawMirrored()) {
            float mirrorCentX = 0.5f * getBounds().width();
            float mirrorCentY = 0.5f * getBounds().height();
            canvas.scale(-1, 1, mirrorCentX, mirrorCentY);
        }
        // Pivot in viewport units times the bounds scale. For example, bounds 80 wide and viewport
        // 40 give scaleX 2, so a pivot x of 29.5 becomes 59.
        canvas.rotate(angle, rotatePoint.x * scaleX, rotatePoint.y * scaleY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private boolean shouldDrawMirrored() {
        return isMirrored || (isAutoMirrored() && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawBackground(canvas);
        // Stage two's angle is added on top of stage one's rather than replacing it. With
        // head1Degree 30 and head2Degree 0: progress 0.25 gives stage1Weight 0.5, so 15 degrees.
        // Progress 1 gives 30 + 0 = 30 degrees.
        float headDegree = head1Degree * stage1Weight + head2Degree * stage2Weight;
        drawPart(canvas, head, headDegree, headRotatePoint);
        float bodyDegree = body1Degree * stage1Weight + body2Degree * stage2Weight;
        drawPart(canvas, body, bodyDegree, bodyRotatePoint);
    }

    /**
     * Size follows the background. Without one, the Drawable default is used.
     */
    @Override
    public int getIntrinsicHeight() {
        if (background != null) {
            return background.getIntrinsicHeight();
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (background != null) {
            return background.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Load drawable from parsed xml resources
     *
     * @param res The resources object associated with this DeleteDrawable's
     * @param parser pull parser to parse xml
     * @param attrs attrs associated with this DeleteDrawable's
     * @param theme Theme used to resolve style attributes, may be null
     * @throws IOException exception occurs while parsing xml resource
     * @throws XmlPullParserException exception occurs while parsing xml resource
     */
    @Override
    public void inflate(@NonNull Resources res, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
        @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        // The current field values act as the defaults, so the XML only overrides the attributes
        // it sets.
        TypedArray a = obtainTypedArray(res, theme, attrs, R.styleable.DeleteDrawable);
        try {
            autoMirrored = a.getBoolean(R.styleable.DeleteDrawable_autoMirrored, autoMirrored);
            // A resource id of 0 means the attribute is absent. The existing drawable is then
            // kept.
            int id = a.getResourceId(R.styleable.DeleteDrawable_background, DEFAULT_OFFSET);
            if (id != DEFAULT_OFFSET) {
                background = loadDrawable(id, res, theme);
            }
            id = a.getResourceId(R.styleable.DeleteDrawable_head, DEFAULT_OFFSET);
            if (id != DEFAULT_OFFSET) {
                head = loadDrawable(id, res, theme);
            }
            id = a.getResourceId(R.styleable.DeleteDrawable_body, DEFAULT_OFFSET);
            if (id != DEFAULT_OFFSET) {
                body = loadDrawable(id, res, theme);
            }
            head1Degree = a.getInteger(R.styleable.DeleteDrawable_head1Degree, head1Degree);
            head2Degree = a.getInteger(R.styleable.DeleteDrawable_head2Degree, head2Degree);
            body1Degree = a.getInteger(R.styleable.DeleteDrawable_body1Degree, body1Degree);
            body2Degree = a.getInteger(R.styleable.DeleteDrawable_body2Degree, body2Degree);
            viewportWidth = a.getInteger(R.styleable.DeleteDrawable_viewportWidth, viewportWidth);
            viewportHeight = a.getInteger(R.styleable.DeleteDrawable_viewportHeight, viewportHeight);
            float headPivotX = a.getFloat(R.styleable.DeleteDrawable_headRotatePointX, headRotatePoint.x);
            float headPivotY = a.getFloat(R.styleable.DeleteDrawable_headRotatePointY, headRotatePoint.y);
            headRotatePoint.set(headPivotX, headPivotY);
            float bodyPivotX = a.getFloat(R.styleable.DeleteDrawable_bodyRotatePointX, bodyRotatePoint.x);
            float bodyPivotY = a.getFloat(R.styleable.DeleteDrawable_bodyRotatePointY, bodyRotatePoint.y);
            bodyRotatePoint.set(bodyPivotX, bodyPivotY);

            HnLogger.debug(TAG, "inflate autoMirrored:" + autoMirrored + " mHead1Degree:" + head1Degree
                + " mHead2Degree:" + head2Degree + " mBody1Degree:" + body1Degree + " mBody2Degree:" + body2Degree
                + " mViewportWidth:" + viewportWidth + " mViewportHeight:" + viewportHeight + "headRotatePoint:"
                + headRotatePoint + " bodyRotatePoint:" + bodyRotatePoint);
            super.inflate(res, parser, attrs, theme);
        } finally {
            // Recycled in finally so the TypedArray is returned even when parsing throws.
            a.recycle();
        }
    }

    @Override
    public boolean isAutoMirrored() {
        return autoMirrored;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        HnLogger.debug(TAG, "on bounds change: " + bounds);
        // All three parts must be present. Otherwise no part gets bounds and scaleX/scaleY keep
        // their previous values.
        if (background == null || head == null || body == null) {
            HnLogger.error(TAG, "on bounds change failed drawable is null, bounds:" + bounds);
            return;
        }
        background.setBounds(bounds);
        head.setBounds(bounds);
        body.setBounds(bounds);
        // A non-positive viewport size leaves the previous scale in place instead of dividing by
        // zero or a negative.
        if (viewportWidth > 0) {
            scaleX = (float) bounds.width() / viewportWidth;
        } else {
            HnLogger.error(TAG, "mViewportWidth value is invalid, value is " + viewportWidth);
        }
        if (viewportHeight > 0) {
            scaleY = (float) bounds.height() / viewportHeight;
        } else {
            HnLogger.error(TAG, "mViewportHeight value is invalid, value is " + viewportHeight);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // The alpha is dropped entirely, not applied partially, unless all three parts exist.
        if (background == null || head == null || body == null) {
            HnLogger.error(TAG, "set alpha failed drawable is null");
            return;
        }
        background.setAlpha(alpha);
        head.setAlpha(alpha);
        body.setAlpha(alpha);
    }

    /**
     * Set whether the drawable supports auto-mirror
     *
     * @param autoMirrored whether the drawable supports auto-mirror
     */
    @Override
    public void setAutoMirrored(boolean autoMirrored) {
        HnLogger.debug(TAG, "set autoMirrored:" + autoMirrored);
        // Redraws only when the value actually changes.
        if (this.autoMirrored != autoMirrored) {
            this.autoMirrored = autoMirrored;
            invalidateSelf();
        }
        super.setAutoMirrored(autoMirrored);
    }

    /**
     * Set rotation angle for the body
     *
     * @param stage1Degree The angle that needs to rotate at stage one
     * @param stage2Degree The angle that needs to rotate at stage two
     */
    public void setBodyRotateDegree(int stage1Degree, int stage2Degree) {
        HnLogger.debug(TAG,
            "setBodyRotateDegree stage1Degree:" + stage1Degree + " stage2Degree:" + stage2Degree);
        body1Degree = stage1Degree;
        body2Degree = stage2Degree;
    }

    /**
     * Set a color filter to apply to the drawable when drawing
     *
     * @param colorFilter The color filter to apply to the drawable when drawing
     * @see ColorFilter
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        HnLogger.debug(TAG, "set ColorFilter:" + colorFilter);
        // The filter is ignored unless all three parts exist.
        if (background == null || head == null || body == null)  {
            HnLogger.error(TAG, "set ColorFilter failed drawable is null");
            return;
        }
        background.setColorFilter(colorFilter);
        head.setColorFilter(colorFilter);
        body.setColorFilter(colorFilter);
    }

    /**
     * Set background,head and body drawable
     *
     * @param bg background drawable
     * @param head head drawable
     * @param body body drawable
     */
    public void setDrawable(@NonNull Drawable bg, @NonNull Drawable head, @NonNull Drawable body) {
        this.background = bg;
        this.head = head;
        this.body = body;
    }

    /**
     * Set rotation angle for the head
     *
     * @param stage1Degree The angle that needs to rotate at stage one
     * @param stage2Degree The angle that needs to rotate at stage two
     */
    public void setHeadRotateDegree(int stage1Degree, int stage2Degree) {
        HnLogger.debug(TAG,
            "setHeadRotateDegree stage1Degree:" + stage1Degree + " stage2Degree:" + stage2Degree);
        head1Degree = stage1Degree;
        head2Degree = stage2Degree;
    }

    /**
     * Set IsMirrored
     *
     * @param isMirrored determine whether it has mirror effect
     */
    public void setIsMirrored(boolean isMirrored) {
        HnLogger.debug(TAG, "setIsMirrored isMirrored:" + isMirrored);
        this.isMirrored = isMirrored;
    }

    /**
     * Set progress
     *
     * @param progress for drawable's to show
     */
    public void setProgress(float progress) {
        HnLogger.debug(TAG, "setProgress: " + progress);
        // The stored progress starts at 0, so an initial setProgress(0) is skipped. The weights
        // are already 0 in that case.
        if (Math.abs(this.progress - progress) >= PROGRESS_EPSILON) {
            if (progress < 0f) {
                stage1Weight = 0f;
                stage2Weight = 0f;
            } else if (progress < PROGRESS_HALF) {
                stage1Weight = progress * STAGE_NUM;
                stage2Weight = 0f;
            } else if (progress < 1f) {
                stage1Weight = 1f;
                stage2Weight = (progress - PROGRESS_HALF) * STAGE_NUM;
            } else {
                stage1Weight = 1f;
                stage2Weight = 1f;
            }
            this.progress = progress;
            invalidateSelf();
        }
    }

    /**
     * Set the point that needs rotating
     *
     * @param head head point [29.5,13.5]
     * @param body body point [27.6,15.2]
     */
    public void setRotatePoint(@NonNull PointF head, @NonNull PointF body) {
        HnLogger.debug(TAG, "setRotatePoint head:" + head + " body:" + body);
        headRotatePoint.set(head);
        bodyRotatePoint.set(body);
    }

    /**
     * Set viewportWidth and viewportHeight
     *
     * @param width viewportWidth
     * @param height viewportHeight
     */
    public void setViewportSize(int width, int height) {
        HnLogger.debug(TAG, "setViewportSize viewportWidth:" + width + " viewportHeight:" + height);
        this.viewportWidth = width;
        this.viewportHeight = height;
    }
}
