/*
 * Base drag callback for any layout. Swipe is disabled, every animation lasts 250, and a drop
 * target is chosen at a 0.8 threshold. When a drag starts, the item loses its pressed state and
 * plays a select animation. On release it plays the ordinary recover animation with a cubic-bezier
 * interpolator. Subclasses override getSelectAnim and getPlayTogetherRecoverAnimator to change
 * these animations.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * 任意布局下的拖拽触摸回调
 *
 */
public abstract class HnOrdinaryItemTouchCallback extends HnItemTouchHelper.Callback {
    /**
     * a dragged value is choose the drop target if the dragged value is higher than the 0.8*TargetViewTotalSize
     */
    private static final float DEFAULT_DROP_THRESHOLD = 0.8f;

    private static final String TAG = "HnOrdinaryItemTouchCallback";

    @Override
    @CallSuper
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "clearView start");
        // The pressed state is cleared before the base cleanup so the item does not keep a pressed
        // look after the drag.
        viewHolder.itemView.setPressed(false);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx,
        float animateDy) {
        // The duration is the same whatever the animation type or distance.
        return 250L;
    }

    @Override
    public float getChooseDropTargetThreshold() {
        return DEFAULT_DROP_THRESHOLD;
    }

    @Nullable
    @Override
    public Animator getPlayTogetherRecoverAnimator(@NonNull RecyclerView recyclerView,
        @NonNull RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "getPlayTogetherAnimator start");
        recyclerView.getAdapter();
        // With a holder and a view present, the ordinary recover animation is always returned, so
        // the base class is reached only without them.
        if (viewHolder != null && viewHolder.itemView != null) {
            return HnCardAnimUtils.getOrdinaryRecoverAnim(viewHolder.itemView);
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }

    /**
     * 拖拽恢复动画的插值器
     *
     * @param recyclerView 拖拽的view
     * @return {@link Interpolator}
     */
    @Nullable
    @Override
    public Interpolator getRecoverAnimatorInterpolator(@NonNull RecyclerView recyclerView) {
        return AnimationUtils.loadInterpolator(recyclerView.getContext(),
            R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }

    @Nullable
    protected AnimatorSet getSelectAnim(
        @Nullable RecyclerView.ViewHolder viewHolder) {
        // Returns null without a holder or view, and onSelectedChanged then starts nothing.
        if (viewHolder != null && viewHolder.itemView != null) {
            return HnCardAnimUtils.getOrdinarySelectAnim(viewHolder.itemView);
        }
        return null;
    }

    // disable the swipe gesture
    @Override
    public final boolean isItemViewSwipeEnabled() {
        // Final, so subclasses cannot turn swiping back on. onSwiped is final and empty for the
        // same reason.
        return false;
    }

    @CallSuper
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        HnLogger.info(TAG, "onSelectedChanged start " + "viewHolder = " + viewHolder
            + " actionState = " + actionState);
        // 2: drag action state
        if (actionState == 2 && (viewHolder != null) && viewHolder.itemView != null) {
            viewHolder.itemView.setPressed(false);
            AnimatorSet selectAnimatorSet = getSelectAnim(viewHolder);
            if (selectAnimatorSet != null) {
                selectAnimatorSet.start();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
