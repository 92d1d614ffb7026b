// Stand-in for Honor's UI kit HnCardDefaultItemAnimator part RemoveItemAnimatorListener: ends the remove animation of
// one card (its scale and fade) and reports it finished.
package com.hihonor.uikit.hwrecyclerview.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class RemoveItemAnimatorListener extends AnimatorListenerAdapter {
    private final HnCardDefaultItemAnimator animator;

    private final RecyclerView.ViewHolder holder;

    private final View view;

    RemoveItemAnimatorListener(HnCardDefaultItemAnimator animator, RecyclerView.ViewHolder holder, View view) {
        this.animator = animator;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        animator.removingHolders.remove(holder);
        animator.dispatchRemoveFinished(holder);
        animator.finishDispatchIfIdle();
    }
}
