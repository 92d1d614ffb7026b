// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part AddGroupAnimatorListener: ends the add animation of a
// batch of items.
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.List;

/**
 * On end, restores alpha and clears move offsets before the animator's finish calls; on cancel,
 * only move offsets are cleared.
 */
class AddGroupAnimatorListener extends AnimatorListenerAdapter {
    private final HnCardDefaultItemAnimator animator;

    private final List<CardItemInfo> additions;

    private final List<CardMoveInfo> moves;

    private final List<CardChangeInfo> changes;

    AddGroupAnimatorListener(HnCardDefaultItemAnimator animator, List<CardItemInfo> additions,
            List<CardMoveInfo> moves, List<CardChangeInfo> changes) {
        this.animator = animator;
        this.additions = additions;
        this.moves = moves;
        this.changes = changes;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animator.resetMoveTranslations(moves);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (CardItemInfo addition : additions) {
            addition.holder.itemView.setAlpha(1f);
        }
        animator.resetMoveTranslations(moves);
        animator.finishAddAnimations(additions, moves, changes);
        animator.finishDispatchIfIdle();
    }
}
