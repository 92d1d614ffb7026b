// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part RemoveGroupAnimatorListener: starts and ends the
// remove animation of a batch of items.
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.List;

/**
 * Passes its lists to the animator: startRemoveAnimations on start, resetCardsAfterRemove on
 * cancel, and on end move offsets are cleared first.
 */
class RemoveGroupAnimatorListener extends AnimatorListenerAdapter {
    private final HnCardDefaultItemAnimator animator;

    private final List<CardItemInfo> removals;

    private final List<CardMoveInfo> moves;

    private final List<CardChangeInfo> changes;

    RemoveGroupAnimatorListener(HnCardDefaultItemAnimator animator, List<CardItemInfo> removals,
            List<CardMoveInfo> moves, List<CardChangeInfo> changes) {
        this.animator = animator;
        this.removals = removals;
        this.moves = moves;
        this.changes = changes;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animator.startRemoveAnimations(removals, moves, changes);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animator.resetCardsAfterRemove(removals, moves);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.resetMoveTranslations(moves);
        animator.finishRemoveAnimations(removals, moves, changes);
        animator.finishDispatchIfIdle();
    }
}
