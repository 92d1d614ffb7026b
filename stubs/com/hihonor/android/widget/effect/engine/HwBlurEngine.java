// Stand-in for Honor's UI API com.hihonor.android.widget.effect.engine.HwBlurEngine: blurs a
// bitmap. It shrinks the bitmap by the given factor and runs a box blur over it three times.
package com.hihonor.android.widget.effect.engine;

import android.graphics.Bitmap;

public class HwBlurEngine {
    private static final int PASSES = 3;

    private HwBlurEngine() {
    }

    /**
     * @param radius blur radius in pixels of the original bitmap
     * @param downScale the factor the result is smaller than the original
     */
    public static Bitmap blur(Bitmap bitmap, int radius, int downScale) {
        int scale = Math.max(1, downScale);
        int width = Math.max(1, bitmap.getWidth() / scale);
        int height = Math.max(1, bitmap.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int boxRadius = Math.max(1, radius / scale);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, temp, width, height, boxRadius, true);
            boxBlur(temp, pixels, width, height, boxRadius, false);
        }
        Bitmap result = small.isMutable() && small != bitmap
                ? small : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius,
            boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = src[horizontal ? line * width + k : k * width + line];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                dst[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
