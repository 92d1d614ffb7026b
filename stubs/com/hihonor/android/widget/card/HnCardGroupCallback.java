// Stand-in for Honor's UI kit interface com.hihonor.android.widget.card.HnCardGroupCallback: an
// adapter that groups list rows into cards and places the dividers between them.
package com.hihonor.android.widget.card;

public interface HnCardGroupCallback {
    /** Rows with the same id share one card; -1 puts a row in no card. */
    int getCardGroupId(int position);

    /** Start padding of the divider below the row, or -1 for the default. */
    int getDividerPaddingStart(int position);

    /** End padding of the divider below the row, or -1 for the default. */
    int getDividerPaddingEnd(int position);
}
