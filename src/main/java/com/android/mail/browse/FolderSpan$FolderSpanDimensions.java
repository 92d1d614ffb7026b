package com.android.mail.browse;

/**
 * Pixel sizes that FolderSpan reads on every draw and measure. They are used as plain ints with no
 * further scaling.
 */
public interface FolderSpan$FolderSpanDimensions {
   /**
    * Extra padding added on each side of the text within the background.
    */
   int getEndPadding();

   /**
    * Width of the margin to the left of the background.
    */
   int getStartMargin();

   /**
    * Padding within the background area encompassing the text, applied above, below and on
    * each side.
    */
   int getVerticalPadding();

   /**
    * The maximum width of the folder span's background.
    */
   int getMaxWidth();

   /**
    * Offset of the background from the baseline.
    */
   int getBaselineOffset();
}
