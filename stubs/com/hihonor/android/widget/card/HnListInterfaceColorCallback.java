// Stand-in for Honor's UI kit interface com.hihonor.android.widget.card.HnListInterfaceColorCallback:
// an adapter that says whether its list takes the card background colour.
package com.hihonor.android.widget.card;

public interface HnListInterfaceColorCallback {
    boolean isNeedSetInterfaceColor();
}
