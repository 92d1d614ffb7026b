/*
 * Drag callback for lists in which each card stands as its own group. It shortens animations to
 * 200. For an item with a card drawable background under an HnCardTypeCallBack adapter, it plays
 * the single-card-group recover animation. All other behaviour, including the background repaint
 * on each move, comes from the card callback.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * 单独card分组列表的拖拽触摸回调
 *
 */
public abstract class HnSingleCardGroupTouchCallback extends HnCardItemTouchCallback {
    private static final String TAG4 = "HnSingleCardItemTouchCallback";

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx,
        float animateDy) {
        // Shorter than the 250 used by the ordinary callback, and the same for every animation
        // type.
        return 200;
    }

    @Nullable
    @Override
    public Animator getPlayTogetherRecoverAnimator(@NonNull RecyclerView recyclerView,
        @NonNull RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG4, "getPlayTogetherAnimator start");
        RecyclerView.Adapter callback = recyclerView.getAdapter();
        // When any check fails, the card callback decides the animation, falling back to the
        // ordinary recover animation where its own checks fail.
        if (viewHolder != null && viewHolder.itemView != null && callback instanceof HnCardTypeCallBack
            && viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
            return HnCardAnimUtils.getSingleCardGroupRecoverAnim(viewHolder.itemView);
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }
}
