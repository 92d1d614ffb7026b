// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part CardChangeInfo: an item whose old view is replaced by
// a new one, moving between two positions.
package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

class CardChangeInfo {
    RecyclerView.ViewHolder oldHolder;

    RecyclerView.ViewHolder newHolder;

    final int fromX;

    final int fromY;

    final int toX;

    final int toY;

    CardChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY,
            int toX, int toY) {
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
