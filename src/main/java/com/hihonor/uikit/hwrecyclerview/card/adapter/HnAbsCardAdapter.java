/*
 * Base adapter that turns a subclass's group ids into card types and paints card backgrounds onto
 * bound rows. computeCardType compares each position's group id with its neighbours' ids.
 * onBindViewHolder uses that type, or 2 when the attached HwRecyclerView is in simple card mode,
 * to draw the background through HnCardEffectUtils. It turns on blur only if the result is an
 * HnCardDrawable. The HwRecyclerView is stored on attach and cleared on detach. While it is null,
 * binding and moveCardItem only log. moveCardItem moves an item in single steps and then
 * re-notifies the affected rows so their card types are drawn again.
 */
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.touchhelper.HnCardItemAnimator;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

/**
 * 抽象卡片Adapter，使用卡片样式的Adapter需继承此类
 *
 * @param <VH> viewHolder
 */
public abstract class HnAbsCardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements
    HnCardTypeCallBack {
    /**
     * 卡片间隔刷新使用的payload，绑定时收到该payload将不再刷新卡片
     *
     * @hide
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final String CARD_SPACER_PAYLOAD = "CardSpacerPayload";

    /**
     * Added to the highest elevation found, so the dragged view sits just above every other view.
     */
    private static final float CARD_ELEVATION_OFFSET = 0.01f;

    private static final String TAG = "HnAbsCardAdapter";

    /**
     * Set only when attached to an HwRecyclerView. Null before attachment and after detaching from
     * that same view.
     */
    private HwRecyclerView mRecyclerView;

    /**
     * 提供计算卡片的group id方法
     *
     * @param position 位置
     * @return group id
     */
    protected abstract int getGroupId(int position);

    /**
     * 是否应用卡片效果.
     *
     * @return {@code true} 默认为true
     * @see #isApplyCardEffectByDecoration()
     */
    @Override
    public boolean isCardEffectEnable() {
        return true;
    }

    /**
     * 是否应用系统设置预制色，应用于简化卡片适配器和自定义卡片背景适配器.
     * 默认应用系统设置预制色，true，自定义的卡片背景需要设置预制色时需重写该方法。
     *
     * @return {@code true} 默认为{@code true}
     */
    @Override
    public boolean isNeedSetInterfaceColor() {
        return true;
    }

    /**
     * 提供计算卡片的group id方法
     *
     * @param position position
     * @return groupid
     */
    public final int getCardGroupId(int position) {
        // Final, so callers always reach the subclass's getGroupId.
        return getGroupId(position);
    }

    /**
     * 是否使用ItemDecoration应用卡片效果.
     *
     * @return {@code true:} 使用Decoration应用卡片背景和分割线. <br> {@code false:} 使用Adapter应用背景，Decoration应用分割线. 此为默认值.
     * @see #isCardEffectEnable()
     */
    @Override
    public boolean isApplyCardEffectByDecoration() {
        return false;
    }

    @Override
    public int getInsetStartOffset() {
        return 0;
    }

    @Override
    public int getInsetEndOffset() {
        return 0;
    }

    @Override
    public int getCardType(int position) {
        // Recomputed from group ids on every call, with nothing cached, so it always reflects the
        // current data.
        return computeCardType(position);
    }

    @Override
    public int getCardPaddingStart(int position) {
        // All four padding methods return -1 for every position here. Subclasses override them to
        // supply per-position values.
        return -1;
    }

    @Override
    public int getCardPaddingEnd(int position) {
        return -1;
    }

    @Override
    public int getDividerPaddingStart(int position) {
        return -1;
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        return -1;
    }

    /**
     * 移动卡片项，并刷新受影响位置的卡片样式
     *
     * @param fromPosition fromPosition
     * @param toPosition toPosition
     */
    @RequiresApi
    public void moveCardItem(int fromPosition, int toPosition) {
        // Needs both the attached HwRecyclerView and an HnCardItemAnimator. Without either, a
        // warning is logged and no notification is sent.
        if (mRecyclerView == null) {
            HnLogger.warning(TAG, "Recyclerview is null");
            return;
        }
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (!(itemAnimator instanceof HnCardItemAnimator)) {
            HnLogger.warning(TAG, "The itemAnimator is not HnCardItemAnimator");
            return;
        }
        ((HnCardItemAnimator) itemAnimator).setChangeDuration(fromPosition, toPosition);
        // The dragged row's current elevation is kept under a view tag before it is raised. A row
        // that is not laid out is skipped.
        RecyclerView.ViewHolder draggedViewHolder = mRecyclerView.findViewHolderForAdapterPosition(fromPosition);
        if (draggedViewHolder != null) {
            View draggedView = draggedViewHolder.itemView;
            draggedView.setTag(R.id.card_effect_item_previous_elevation, draggedView.getElevation());
            draggedView.setElevation(mRecyclerView.findMaxElevation(draggedView) + CARD_ELEVATION_OFFSET);
        }
        // Notifies one adjacent step at a time. For a move from 2 to 5 this gives (2,3), (3,4),
        // (4,5). For a move from 5 to 2, fromOffset is 0, -1, -2, which gives (5,4), (4,3), (3,2).
        for (int i = 0; i < Math.abs(fromPosition - toPosition); i++) {
            int fromOffset = (fromPosition < toPosition) ? i : -i;
            int currentTo = fromPosition + (fromPosition < toPosition ? 1 + i : -(1 + i));
            notifyItemMoved(fromPosition + fromOffset, currentTo);
        }
        // Refreshes the rows just outside the moved span, because their neighbours changed. For a
        // move from 2 to 5 these are rows 1 and 6.
        notifyItemChanged(Math.min(fromPosition, toPosition) - 1);
        notifyItemChanged(Math.max(fromPosition, toPosition) + 1);
        // Refreshes the whole span itself. For a move from 2 to 5, that is 4 rows starting at 2.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked. A spacer payload ends the bind without redrawing the
        // card. Any other payload goes to the base, which calls the two-argument bind.
        if (!payloads.isEmpty() && CARD_SPACER_PAYLOAD.equals(payloads.get(0))) {
            HnLogger.info(TAG, "Card spacer payload.");
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @CallSuper
    @RequiresApi
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The exits run in order: card effect disabled, then no HwRecyclerView, then no item view.
        // Each leaves the background untouched.
        if (!isCardEffectEnable()) {
            HnLogger.info(TAG, "Card effect is disable.");
            return;
        }
        if (mRecyclerView == null) {
            HnLogger.error(TAG, "Failed to obtain HwRecyclerView.");
            return;
        }
        View itemView = holder.itemView;
        if (itemView == null) {
            return;
        }
        HnCurvatureRoundUtils.setG2Enable(itemView, true);
        // 适配简化卡片
        int cardType = mRecyclerView.isSimpleCardEffectEnable() ? 2 : getCardType(position);
        // In simple card mode every row is drawn as type 2, the middle-of-group type from
        // computeCardType.
        HnCardEffectUtils.drawCardBackground(holder.itemView, cardType, this, position, mRecyclerView.getCardDrawableId());

        Drawable itemBackground = itemView.getBackground();
        // Blur is applied only when drawing produced an HnCardDrawable background.
        if (itemBackground instanceof HnCardDrawable) {
            mRecyclerView.setItemViewBlur(itemView);
        }
    }

    /**
     * 记录所附着的HwRecyclerView.
     *
     * @param view view
     */
    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        // Any other RecyclerView is logged, and the stored field is left as it was.
        if (view instanceof HwRecyclerView) {
            mRecyclerView = (HwRecyclerView) view;
        } else {
            HnLogger.error(TAG, "The attached recyclerview is not HwRecyclerView, recyclerview = " + view);
        }
        super.onAttachedToRecyclerView(view);
    }

    /**
     * 重写remove事件，清除mRecyclerView.
     *
     * @param view view
     */
    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        // The field is cleared only for the same view, so detaching from some other RecyclerView
        // keeps the stored one.
        if (mRecyclerView == view) {
            mRecyclerView = null;
        }
        super.onDetachedFromRecyclerView(view);
    }

    // 卡片类型：0 单独, 1 组首, 2 组中, 3 组尾, 4 无分组
    private int computeCardType(int position) {
        // A group id of -1 gives type 4, whatever the neighbours are.
        if (getGroupId(position) == -1) {
            return 4;
        }
        int preIndex = position - 1;
        int nextIndex = position + 1;
        int itemCount = getItemCount();
        // The first position gives 0 when it is the only item or when the next item is in another
        // group, and 1 when the next item shares its group.
        if (preIndex < 0) {
            if (nextIndex >= itemCount) {
                return 0;
            }
            if (getGroupId(position) == getGroupId(nextIndex)) {
                return 1;
            }
            return 0;
        }
        // The last position gives 3 when the previous item shares its group, and 0 otherwise.
        if (nextIndex >= itemCount) {
            return getGroupId(preIndex) == getGroupId(position) ? 3
                : 0;
        }

        // For group ids [7,7,7,9], positions 0 to 3 give 1, 2, 3, 0. Position 2 matches the one
        // before but not the one after, so it is 3.
        if (getGroupId(preIndex) == getGroupId(position)) {
            return getGroupId(position) == getGroupId(nextIndex) ? 2
                : 3;
        } else {
            return getGroupId(position) == getGroupId(nextIndex) ? 1
                : 0;
        }
    }
}
