// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part CardItemInfo: an item being added or removed, with
// its place and size as the animation starts.
package com.hihonor.uikit.hwrecyclerview.card;

import androidx.recyclerview.widget.RecyclerView;

class CardItemInfo {
    final RecyclerView.ViewHolder holder;

    final int top;

    final int height;

    /** Distance from the top of the item's run of consecutive cards; set when runs are measured. */
    int offsetInGroup;

    /** Height of the whole run, kept on the run's first item. */
    int groupHeight;

    /** Whether the run ends its card group, kept on the run's first item. */
    boolean isBottomCard;

    CardItemInfo(HnCardDefaultItemAnimator animator, RecyclerView.ViewHolder holder) {
        this.holder = holder;
        this.top = holder.itemView.getTop();
        this.height = holder.itemView.getHeight();
    }
}
