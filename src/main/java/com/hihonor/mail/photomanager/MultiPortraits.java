/*
 * Fills the shape of one portrait's piece of a combined avatar inside a width × height tile, using
 * the caller's paint and shader. One portrait gets a full circle. Two get the left and right
 * halves of a circle. Three get a left half plus upper-right and lower-right quarters. Four or
 * more get the quarters in the order top-left, top-right, bottom-right and bottom-left. Each
 * wedge's center sits on the tile edge or corner named in its method. When the tile is not square,
 * the center moves inward by half the excess so the shape stays centered along the longer side.
 */
package com.hihonor.mail.photomanager;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class MultiPortraits {
    private int width;
    private int height;

    public MultiPortraits(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the piece of a combined avatar for the portrait at the given position.
     *
     * @param shapeType number of portraits in the combined avatar
     * @param shapeVariant position of this portrait
     */
    public void drawPortraits(int shapeType, int shapeVariant, Canvas canvas, Paint paint) {
        // Any shapeType other than 1, 2 or 3, including 0 or negative values, takes the
        // four-portrait layout.
        switch (shapeType) {
            case 1:
                drawOutline(canvas, paint);
                break;
            case 3:
                drawThreeLayout(shapeVariant, canvas, paint);
                break;
            case 2:
                drawTwoLayout(shapeVariant, canvas, paint);
                break;
            default:
                drawFourLayout(shapeVariant, canvas, paint);
                break;
        }
    }

    private void drawFourLayout(int shapeVariant, Canvas canvas, Paint paint) {
        switch (shapeVariant) {
            case 0:
                drawTopLeft(canvas, paint);
                break;
            case 1:
                drawTopRight(canvas, paint);
                break;
            case 2:
                drawBottomRight(canvas, paint);
                break;
            case 3:
                drawBottomLeft(canvas, paint);
                break;
            default:
                break;
        }
    }

    /**
     * Variants other than 0 to 2 draw nothing, which leaves the tile unfilled.
     */
    private void drawThreeLayout(int shapeVariant, Canvas canvas, Paint paint) {
        switch (shapeVariant) {
            case 0:
                drawLeftHalf(canvas, paint);
                break;
            case 1:
                drawTopRight(canvas, paint);
                break;
            case 2:
                drawBottomRight(canvas, paint);
                break;
            default:
                break;
        }
    }

    private void drawTwoLayout(int shapeVariant, Canvas canvas, Paint paint) {
        switch (shapeVariant) {
            case 0:
                drawLeftHalf(canvas, paint);
                break;
            case 1:
                drawRightHalf(canvas, paint);
                break;
            default:
                break;
        }
    }

    private int min(int a, int b) {
        return (a > b) ? b : a;
    }

    /**
     * Half of the amount by which a exceeds b; for example, (120, 100) gives 10.
     */
    private float halfDiff(float a, float b) {
        return (a - b) * 0.5f;
    }

    /** Bounds of the circle with the given center and radius. */
    private RectF circleBounds(float centerX, float centerY, float radius) {
        return new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /**
     * On Canvas, 0° is three o'clock and angles grow clockwise, so -180 to -90 is the upper-left
     * quarter of a circle centered at the bottom-right corner. For a 120 × 100 tile the center is
     * (110, 100) with radius 100.
     */
    private void drawTopLeft(Canvas canvas, Paint paint) {
        float topLeft = height;
        float left = width;
        int smallISize = min(width, height);
        if (height != width) {
            topLeft -= halfDiff(topLeft, smallISize);
            left -= halfDiff(left, smallISize);
        }
        canvas.drawArc(circleBounds(left, topLeft, smallISize), -180, 90, true, paint);
    }

    /**
     * The center is the bottom-left corner; sweeping from -90 to 0 fills the upper-right quarter.
     */
    private void drawTopRight(Canvas canvas, Paint paint) {
        float bottomLeft = height;
        float left = 0f;
        int smallSize = min(width, height);
        if (height != width) {
            bottomLeft -= halfDiff(bottomLeft, smallSize);
            left += halfDiff(width, smallSize);
        }
        canvas.drawArc(circleBounds(left, bottomLeft, smallSize), -90, 90, true, paint);
    }

    /**
     * The center is the top-left corner; sweeping from 0 to 90 fills the lower-right quarter.
     */
    private void drawBottomRight(Canvas canvas, Paint paint) {
        float topLeft = 0f;
        float left = 0f;
        int smallSize = min(width, height);
        if (height != width) {
            left += halfDiff(width, smallSize);
            topLeft += halfDiff(height, smallSize);
        }
        canvas.drawArc(circleBounds(left, topLeft, smallSize), 0, 90, true, paint);
    }

    /**
     * The center is the top-right corner; sweeping from 90 to 180 fills the lower-left quarter.
     */
    private void drawBottomLeft(Canvas canvas, Paint paint) {
        float topLeft = 0f;
        float left = width;
        int smallSize = min(width, height);
        if (height != width) {
            left -= halfDiff(width, smallSize);
            topLeft += halfDiff(height, smallSize);
        }
        canvas.drawArc(circleBounds(left, topLeft, smallSize), 90, 90, true, paint);
    }

    /**
     * The center is the middle of the right edge, with radius min(width, height / 2), and 90 to
     * 270 is the left half. For a 60 × 100 tile the radius is 50 and the center is (55, 50).
     */
    private void drawLeftHalf(Canvas canvas, Paint paint) {
        int halfHeight = height / 2;
        float topLeft = halfHeight;
        float left = width;
        int smallSize = width;
        if (width != halfHeight) {
            smallSize = min(width, halfHeight);
            left -= halfDiff(width, smallSize);
        }
        canvas.drawArc(circleBounds(left, topLeft, smallSize), 90, 180, true, paint);
    }

    /**
     * The center is the middle of the left edge; -90 to 90 is the right half, shifted right by
     * half the excess width.
     */
    private void drawRightHalf(Canvas canvas, Paint paint) {
        int halfHeight = height / 2;
        float bottomLeft = halfHeight;
        float left = 0f;
        int smallSize = width;
        if (width != halfHeight) {
            smallSize = min(width, halfHeight);
            left += halfDiff(width, smallSize);
        }
        canvas.drawArc(circleBounds(left, bottomLeft, smallSize), -90, 180, true, paint);
    }

    /**
     * Uses the largest centered square; a 360° sweep without the center still gives a full circle.
     * For a 120 × 100 tile this is (10, 0) to (110, 100).
     */
    private void drawOutline(Canvas canvas, Paint paint) {
        float topLeft = 0f;
        float left = 0f;
        float bottomLeft = height;
        float rLeft = width;
        if (height != width) {
            float smallSize = min(width, height);
            left = halfDiff(width, smallSize);
            topLeft = halfDiff(height, smallSize);
            rLeft = left + smallSize;
            bottomLeft = topLeft + smallSize;
        }
        canvas.drawArc(new RectF(left, topLeft, rLeft, bottomLeft), -90, 360, false, paint);
    }
}
