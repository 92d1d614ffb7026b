// Stand-in for Honor's UI kit HnCardTypeCallBack: what a list adapter tells the kit's card decorations, drawables
// and touch helpers about the card look of its items.
package com.hihonor.uikit.hwrecyclerview.card;

public interface HnCardTypeCallBack {
    /** Whether the items are drawn as cards at all. */
    boolean isCardEffectEnable();

    /** Whether the list's background takes the card interface color. */
    boolean isNeedSetInterfaceColor();

    /** Whether a decoration, rather than the adapter's binding, draws the card backgrounds. */
    boolean isApplyCardEffectByDecoration();

    int getInsetStartOffset();

    int getInsetEndOffset();

    /** The item's place in its card group (single, first, middle, last). */
    int getCardType(int position);

    int getCardPaddingStart(int position);

    int getCardPaddingEnd(int position);

    int getDividerPaddingStart(int position);

    int getDividerPaddingEnd(int position);
}
