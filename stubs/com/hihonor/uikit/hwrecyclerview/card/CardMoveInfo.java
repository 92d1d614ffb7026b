// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part CardMoveInfo: an item moving between two positions.
package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

class CardMoveInfo {
    final RecyclerView.ViewHolder holder;

    final int fromX;

    final int fromY;

    final int toX;

    final int toY;

    CardMoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        this.holder = holder;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }
}
