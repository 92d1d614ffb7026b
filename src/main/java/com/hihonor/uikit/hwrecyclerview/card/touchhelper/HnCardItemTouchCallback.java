/*
 * Drag callback for card lists. It swaps the ordinary select and recover animations for
 * card-styled ones, and on each move it repaints the card backgrounds the move disturbs. onMoved
 * draws the target's background, rebinds the spacer of the item above the moved range when that
 * item's group boundary changes, and then redraws the cards just above and below the range. This
 * extra work needs an HnAbsCardAdapter inside an HwRecyclerView; otherwise only the base move
 * handling runs.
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
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Touch callback for dragging items in a card list
 *
 */
public abstract class HnCardItemTouchCallback extends HnOrdinaryItemTouchCallback {
    private static final String TAG3 = "HnCardItemTouchCallback";

    private void notifyCardSpacerChanged(@NonNull RecyclerView.Adapter adapter, int toPosition) {
        // This is a partial rebind, so the adapter receives the "CardSpacerPayload" payload in its
        // bind call instead of a full rebind.
        adapter.notifyItemChanged(toPosition, "CardSpacerPayload");
    }

    /**
     * refresh the background of adjacent children in dragging
     *
     * @param recyclerView the recyclerView to animate
     * @param fromPosition the from holder position
     * @param toPosition   the target holder position
     * @param cardType the card drawable id
     */
    private void refreshNeighborBackgrounds(@NonNull RecyclerView recyclerView,
        int fromPosition, int toPosition, int cardType) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Adapters without card types have no backgrounds to refresh.
        if (!(adapter instanceof HnCardTypeCallBack)) {
            return;
        }
        HnCardTypeCallBack callback = (HnCardTypeCallBack) adapter;
        // min and max are the low and high ends of the moved range in either drag direction. For
        // example, a move from 5 to 2 gives min 2, max 5, preIndex 1 and nextIndex 6.
        int min = fromPosition - toPosition < 0 ? fromPosition : toPosition;
        // the card right above the moved range
        int preIndex = min - 1;
        // Returns null for positions that are not laid out, which is why the branches below fall
        // back to notifyItemChanged.
        RecyclerView.ViewHolder preHolder = recyclerView.findViewHolderForAdapterPosition(preIndex);
        int max = fromPosition - toPosition < 0 ? toPosition : fromPosition;
        // the card right below the moved range
        int nextIndex = max + 1;
        RecyclerView.ViewHolder nextHolder = recyclerView.findViewHolderForAdapterPosition(nextIndex);
        // min > 0 keeps preIndex at 0 or above. A neighbour that is visible is redrawn directly,
        // and one that is not is rebound.
        if (min > 0) {
            if (preHolder != null) {
                HnCardEffectUtils.drawCardBackground(
                    preHolder.itemView, callback, preIndex, cardType);
            } else {
                adapter.notifyItemChanged(preIndex);
            }
        }
        // This keeps nextIndex below the item count.
        if (max < recyclerView.getAdapter().getItemCount() - 1) {
            if (nextHolder != null) {
                HnCardEffectUtils.drawCardBackground(
                    nextHolder.itemView, callback, nextIndex, cardType);
            } else {
                adapter.notifyItemChanged(nextIndex);
            }
        }
    }

    private boolean isGroupChanged(int preItemGroupId, int itemGroupId) {
        // -1 means the item has no group. The result is true only when both items have a group and
        // the groups differ.
        return preItemGroupId != -1
            && itemGroupId != -1 && itemGroupId != preItemGroupId;
    }

    @Nullable
    @Override
    public Animator getPlayTogetherRecoverAnimator(@NonNull RecyclerView recyclerView,
        @NonNull RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG3, "getPlayTogetherAnimator start");
        RecyclerView.Adapter callback = recyclerView.getAdapter();
        if (viewHolder != null && viewHolder.itemView != null && callback instanceof HnCardTypeCallBack) {
            HnCardTypeCallBack typeCallBack = (HnCardTypeCallBack) callback;
            // The card type comes from the holder's current adapter position.
            int cardType = typeCallBack.getCardType(viewHolder.getAdapterPosition());
            // Only views with a card drawable background get the card recover animation. All
            // others, and a non-card adapter, fall back to the ordinary recover animation.
            if (viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
                return HnCardAnimUtils.getNormalRecoverAnim(viewHolder.itemView, cardType);
            }
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
    }

    @Nullable
    @Override
    public Interpolator getRecoverAnimatorInterpolator(@NonNull RecyclerView recyclerView) {
        // A new interpolator is loaded on every call, from the same resource the base class uses.
        return AnimationUtils.loadInterpolator(recyclerView.getContext(),
            R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }

    @Override
    protected AnimatorSet getSelectAnim(@Nullable RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null && (viewHolder.itemView != null)) {
            // Card-styled select animation replaces the ordinary one. It returns null without a
            // holder, and the caller then starts nothing.
            return HnCardAnimUtils.getNormalSelectAnim(viewHolder.itemView);
        }
        return null;
    }

    @CallSuper
    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
        int fromPos, @NonNull RecyclerView.ViewHolder target,
        int toPos, int xPos, int yPos) {
        // The base move handling runs first, and background repainting follows only when the
        // adapter and list types check out.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, xPos, yPos);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof HnAbsCardAdapter)
            || !(recyclerView instanceof HwRecyclerView)) {
            HnLogger.warning(TAG3, "Invalid adapter or recyclerView");
            return;
        }
        HnAbsCardAdapter callback = (HnAbsCardAdapter) adapter;
        int cardDrawableId = ((HwRecyclerView)recyclerView).getCardDrawableId();
        // The target's background is drawn for fromPos, the slot the dragged item leaves.
        HnCardEffectUtils.drawCardBackground(
            target.itemView, callback, fromPos, cardDrawableId);
        int srcCardGroup = callback.getCardGroupId(fromPos);
        int targetCardGroup = callback.getCardGroupId(toPos);
        // index is the item just above the moved range. Both a move from 3 to 6 and one from 6 to
        // 3 give 2.
        int index = fromPos < toPos ? fromPos - 1 : toPos - 1;
        if (index >= 0) {
            int preCardGroup = callback.getCardGroupId(index);
            // A spacer refresh is needed when exactly one of the source and target groups differs
            // from the group above. For example, pre 1, source 1 and target 2 give false against
            // true, so it refreshes.
            if (isGroupChanged(preCardGroup, srcCardGroup) != isGroupChanged(preCardGroup, targetCardGroup)) {
                // pre item change position(group change) will change it's spacer
                notifyCardSpacerChanged(adapter, index);
            }
        }
        // The neighbours are redrawn last, after the target and spacer updates.
        refreshNeighborBackgrounds(recyclerView, fromPos, toPos, cardDrawableId);
    }
}
