/*
 * Item animator for card lists that plays change and move animations with one cubic-bezier
 * interpolator, turns off the alpha fade on change, and stretches the change duration with drag
 * distance. A holder whose itemView carries a Float under card_effect_item_previous_elevation
 * counts as a moved card. onChangeStarting notifies listeners that the move has started.
 * onChangeFinished notifies them that it has ended, restores the elevation from that tag and
 * removes the tag. setChangeDuration must be called before the change animation runs for the
 * distance to take effect; until then the duration is 105.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.widget.HwDefaultItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片动画类
 *
 */
public class HnCardItemAnimator extends HwDefaultItemAnimator {
    /**
     * Change duration, in milliseconds, for a move of one position.
     */
    private static final int DEFAULT_CHANGE_DURATION = 105;

    /**
     * Milliseconds added for each position moved beyond the first.
     */
    private static final int DURATION_STEP = 22;

    private static final String TAG = "HnCardItemAnimator";

    /**
     * Written only by setChangeDuration and kept until the next call, so it also applies to later
     * changes that have nothing to do with a drag.
     */
    private int changeDuration = DEFAULT_CHANGE_DURATION;

    private Interpolator interpolator;

    @NonNull
    private Context context;

    @NonNull
    private List<HnCardItemMoveListener> moveListeners;

    /**
     * 拖拽监听器
     *
     */
    public interface HnCardItemMoveListener {
        /**
         * 拖拽开始
         *
         * @param holder the moved view holder
         */
        void onCardMoveStart(RecyclerView.ViewHolder holder);

        /**
         * 拖拽结束
         *
         * @param holder the moved view holder
         */
        void onCardMoveEnd(RecyclerView.ViewHolder holder);
    }

    public HnCardItemAnimator(@NonNull Context context) {
        this.context = context;
        interpolator = AnimationUtils
            .loadInterpolator(context, R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
        // Listeners are notified in the order they were added. Duplicates are allowed and each
        // copy is called.
        moveListeners = new ArrayList<HnCardItemMoveListener>();
    }

    private void notifyMoveEnd(@NonNull RecyclerView.ViewHolder holder) {
        // Null entries are skipped, because add does not check its argument.
        for (HnCardItemAnimator.HnCardItemMoveListener listener : moveListeners) {
            if (listener != null) {
                listener.onCardMoveEnd(holder);
            }
        }
    }

    private void notifyMoveStart(@NonNull RecyclerView.ViewHolder holder) {
        for (HnCardItemAnimator.HnCardItemMoveListener listener : moveListeners) {
            if (listener != null) {
                listener.onCardMoveStart(holder);
            }
        }
    }

    /**
     * 添加拖拽的监听器
     *
     * @param itemMoveListener the listener to add
     */
    public void addCardItemMoveListener(@NonNull HnCardItemMoveListener itemMoveListener) {
        // There is no removal method, so an added listener stays for the animator's lifetime.
        moveListeners.add(itemMoveListener);
    }

    @Nullable
    @Override
    protected Interpolator getChangeAnimatorInterpolator() {
        return interpolator;
    }

    @Override
    public long getChangeDuration() {
        return changeDuration;
    }

    @Nullable
    @Override
    protected Interpolator getMoveAnimatorInterpolator() {
        return interpolator;
    }

    @Nullable
    @Override
    protected boolean isNeedAlphaTransitionWhenChange() {
        return false;
    }

    @CallSuper
    @Override
    public void onChangeFinished(RecyclerView.ViewHolder viewHolder, boolean recoverRunningAnim) {
        // Listeners get the end callback while the raised elevation is still set. The tag is
        // cleared afterwards so a second finish for the same holder does not notify again.
        if (viewHolder != null && viewHolder.itemView != null) {
            int tagId = R.id.card_effect_item_previous_elevation;
            Object nextTag = viewHolder.itemView.getTag(tagId);
            if (nextTag instanceof Float) {
                notifyMoveEnd(viewHolder);
                viewHolder.itemView.setElevation((Float) nextTag);
                viewHolder.itemView.setTag(tagId, null);
            }
        }
    }

    @CallSuper
    @Override
    public void onChangeStarting(RecyclerView.ViewHolder item, boolean oldItem) {
        int tagId = R.id.card_effect_item_previous_elevation;
        // Unlike onChangeFinished, there is no null check on the holder here, and the elevation is
        // left untouched.
        Object nextTag = item.itemView.getTag(tagId);
        if (nextTag instanceof Float) {
            notifyMoveStart(item);
        }
    }

    /**
     * 设置动画持续时间
     *
     * @param originPos the start position
     * @param endPos the end position
     */
    public void setChangeDuration(int originPos, int endPos) {
        // Moving from 0 to 3 gives 105 + (3 - 1) * 22 = 149. An adjacent move gives 105.
        changeDuration = DEFAULT_CHANGE_DURATION + (Math.abs(endPos - originPos) - 1) * DURATION_STEP;
    }
}
