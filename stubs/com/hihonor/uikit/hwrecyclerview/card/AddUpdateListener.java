// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part AddUpdateListener: each frame of the add animation
// fades the added items in and, unless a remove animation runs too, moves the moved and changed items.
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.ValueAnimator;

import java.util.List;

class AddUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final List<CardItemInfo> additions;

    private final List<CardMoveInfo> moves;

    private final List<CardChangeInfo> changes;

    /** With removals running too, the remove animation moves the moved and changed items. */
    private final boolean isPendingRemovalsAll;

    AddUpdateListener(HnCardDefaultItemAnimator animator, List<CardItemInfo> additions, List<CardMoveInfo> moves,
            List<CardChangeInfo> changes, boolean isPendingRemovalsAll) {
        this.additions = additions;
        this.moves = moves;
        this.changes = changes;
        this.isPendingRemovalsAll = isPendingRemovalsAll;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        for (CardItemInfo addition : additions) {
            addition.holder.itemView.setAlpha(progress);
        }
        if (!isPendingRemovalsAll) {
            CardAnimSteps.stepMoves(moves, progress);
            CardAnimSteps.stepChanges(changes, progress);
        }
    }
}
