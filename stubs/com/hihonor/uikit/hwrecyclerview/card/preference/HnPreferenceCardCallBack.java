// Stand-in for Honor's UI kit HnPreferenceCardCallBack: what a card preference tells its card adapter about its
// card look.
package com.hihonor.uikit.hwrecyclerview.card.preference;

public interface HnPreferenceCardCallBack {
    /** The preference's place in its card group (single, first, middle, last), -1 for the adapter's choice. */
    int getCardType();

    int getDividerPaddingStart();

    int getDividerPaddingEnd();
}
