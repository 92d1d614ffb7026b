/*
 * Holds one circle's centre, radius and paint, plus three optional paths that are each drawn once.
 */
package com.android.mail.ui;

import android.graphics.Paint;
import android.graphics.Path;

class SimpleChoker$Circle {
    Path fillPath;
    Path outlinePath;
    Path shadowPath;
    int centerX = 0;
    int centerY = 0;
    int radius = 0;
    Paint paint = null;
}
