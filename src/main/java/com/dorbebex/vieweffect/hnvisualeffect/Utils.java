/*
 * Blends colors by averaging each ARGB channel with integer division.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Color;

public class Utils {
    public static int averageColor(int[] colors) {
        int[] average = new int[4];
        for (int color : colors) {
            average[0] += Color.red(color);
            average[1] += Color.green(color);
            average[2] += Color.blue(color);
            average[3] += Color.alpha(color);
        }
        // colors must be non-empty, or these divisions throw ArithmeticException; truncation makes
        // red values 255 and 0 average to 127.
        average[0] /= colors.length;
        average[1] /= colors.length;
        average[2] /= colors.length;
        average[3] /= colors.length;
        return Color.argb(average[3], average[0], average[1], average[2]);
    }
}
