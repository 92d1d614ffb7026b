// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part RemoveUpdateListener: each frame of the remove
// animation fades the removed items out and moves the moved and changed items.
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.ValueAnimator;

import java.util.List;

class RemoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final List<CardItemInfo> removals;

    private final List<CardMoveInfo> moves;

    private final List<CardChangeInfo> changes;

    RemoveUpdateListener(HnCardDefaultItemAnimator animator, List<CardItemInfo> removals, List<CardMoveInfo> moves,
            List<CardChangeInfo> changes) {
        this.removals = removals;
        this.moves = moves;
        this.changes = changes;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        for (CardItemInfo removal : removals) {
            removal.holder.itemView.setAlpha(1f - progress);
        }
        CardAnimSteps.stepMoves(moves, progress);
        CardAnimSteps.stepChanges(changes, progress);
    }
}
