package com.android.mail.ui;

/**
 * A surface that contact photos are drawn into, one per key (an email address).
 */
public interface ImageCanvas {
    /** The size the photo of key is drawn at, and its place among the canvas's portraits. */
    class Dimensions {
        public int width;
        public int height;
        public int extraWidth;
        public int extraHeight;
        /** How many portraits share the canvas. */
        public int portraitCount;
        /** Which of them this one is. */
        public int portraitIndex;
    }

    /** Fills outDim with the size the photo of key is to be drawn at. */
    void getDimensions(Object key, Dimensions outDim);

    void drawImage(android.graphics.Bitmap bitmap, Object key);
}
