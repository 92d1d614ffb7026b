/*
 * Listens to the host list's delete animation. At start it tags each view being deleted and, for
 * card adapters with the card effect on, requests a payload rebind of that position. At end it
 * resets every visible item's info, passes the whole visible range to HwRecyclerView.access$6300
 * and refreshes the full adapter. If a first visible view was found, it then scrolls so that view
 * keeps its offset, and finally it resets the delete state and reports success.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;

class HwRecyclerView$DeleteAnimatorListener extends AnimatorListenerAdapter {
    final RecyclerView.Adapter adapter;
    final HwRecyclerView recyclerView;

    HwRecyclerView$DeleteAnimatorListener(HwRecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // With no visible item info, the end callback does nothing: the delete state is not reset
        // and no result is reported here.
        if (this.recyclerView.mVisibleItemInfos != null && this.recyclerView.mVisibleItemInfos.size() != 0) {
            // The first visible view is taken before the item infos are reset and the data is
            // refreshed; its top then gives the offset to restore.
            View view = this.recyclerView.getFirstVisibleView();
            int size = this.recyclerView.mVisibleItemInfos.size();
            for (int i = 0; i < size; i++) {
                ((HwRecyclerView$VisibleItemInfo) this.recyclerView.mVisibleItemInfos.get(i)).reset();
            }
            HwRecyclerView.access$6300(this.recyclerView, this.adapter, 0, size - 1, false);
            this.adapter.notifyDataSetChanged();
            if (view == null) {
                this.recyclerView.resetDeleteState();
                if (this.recyclerView.mItemDeleteListener != null) {
                    this.recyclerView.mItemDeleteListener.notifyResult(true);
                }
            } else {
                // scrollToPosition brings that row into view, and scrollBy then moves by the
                // negated distance between its top and the top padding. For example, a top of 120
                // with padding 20 gives scrollBy(0, -100).
                int position = this.recyclerView.mItemDeleteListener.getPositionByView(view);
                if (position >= 0) {
                    this.recyclerView.scrollToPosition(position);
                    this.recyclerView.scrollBy(0, -(view.getTop() - this.recyclerView.getPaddingTop()));
                }
                this.recyclerView.resetDeleteState();
                if (this.recyclerView.mItemDeleteListener != null) {
                    this.recyclerView.mItemDeleteListener.notifyResult(true);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (HwRecyclerView$VisibleItemInfo item : this.recyclerView.mVisibleItemInfos) {
            if (item.mIsDeleteItem && item.mView != null) {
                // The tag under R.id.magic_card_view_delete_item marks the view as a deleting item
                // for any code that reads that tag.
                item.mView.setTag(R.id.magic_card_view_delete_item, true);
                RecyclerView.Adapter currentAdapter = this.adapter;
                if (currentAdapter instanceof HnAbsCardAdapter && ((HnAbsCardAdapter) currentAdapter).isCardEffectEnable()) {
                    // The "CardSpacerPayload" payload asks the adapter for a partial rebind of
                    // that position instead of a full one.
                    this.adapter.notifyItemChanged(item.mPosition, "CardSpacerPayload");
                }
            }
        }
        super.onAnimationStart(animation);
    }
}
