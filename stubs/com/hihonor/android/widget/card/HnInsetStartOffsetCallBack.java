// Stand-in for Honor's UI kit interface com.hihonor.android.widget.card.HnInsetStartOffsetCallBack:
// an adapter that moves its cards' start edge.
package com.hihonor.android.widget.card;

public interface HnInsetStartOffsetCallBack {
    int getInsetStartOffset();
}
