/*
 * Preference adapter that takes card types and divider paddings from each Preference that
 * implements HnPreferenceCardCallBack, and returns -1 for other preferences. Binding first records
 * the type of any existing HnCardDrawable background. It then lets the base adapter bind and
 * redraws the card background with the standard preference dividers turned off. If the type
 * changed and the RecyclerView uses HnCardDefaultItemAnimator, the old type is left as a tag.
 * Hierarchy changes under an HnCardPreferenceCategory schedule that category's sync runnable
 * before the base handling runs.
 */
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardDefaultItemAnimator;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;
import com.hihonor.uikit.hwrecyclerview.card.preference.HnPreferenceCardCallBack;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * PreferenceGroupAdapter子类，Preference根据需求实现HnCardPreferenceCallback接口的类自动分配卡片效果,适用于Preference
 *
 */
@SuppressLint("RestrictedApi")
public class HnCardPreferenceGroupAdapter extends PreferenceGroupAdapter implements HnCardTypeCallBack {
    private static final String TAG = "HnCardPreferenceGroupAdapter";

    /**
     * Set only when attached to an HwRecyclerView, and cleared when detached from that same view.
     */
    private HwRecyclerView recyclerView;

    /**
     * 构造方法.
     *
     * @param preferenceGroup 根节点
     */
    public HnCardPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public final int getDividerPaddingStart(int position) {
        // getItem is cast to Preference. A preference that is not a card preference gets -1.
        Preference pref = (Preference) getItem(position);
        if (pref instanceof HnPreferenceCardCallBack) {
            return ((HnPreferenceCardCallBack) pref).getDividerPaddingStart();
        }
        return -1;
    }

    @Override
    public final int getDividerPaddingEnd(int position) {
        Preference pref = (Preference) getItem(position);
        if (pref instanceof HnPreferenceCardCallBack) {
            return ((HnPreferenceCardCallBack) pref).getDividerPaddingEnd();
        }
        return -1;
    }

    @Override
    public int getCardPaddingStart(int position) {
        return -1;
    }

    @Override
    public int getCardPaddingEnd(int position) {
        return -1;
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
    public boolean isNeedSetInterfaceColor() {
        return true;
    }

    @Override
    public boolean isCardEffectEnable() {
        return true;
    }

    @Override
    public boolean isApplyCardEffectByDecoration() {
        return false;
    }

    /**
     * Final, so card types always come from the preferences and cannot be computed differently in
     * a subclass.
     */
    @Override
    public final int getCardType(int position) {
        Preference pref = (Preference) getItem(position);
        if (pref instanceof HnPreferenceCardCallBack) {
            return ((HnPreferenceCardCallBack) pref).getCardType();
        }
        return -1;
    }

    /**
     * onAttachedToRecyclerView
     *
     * @param recyclerView recyclerView
     */
    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Any other RecyclerView is logged, and the field is left as it was.
        if (recyclerView instanceof HwRecyclerView) {
            this.recyclerView = (HwRecyclerView) recyclerView;
        } else {
            HnLogger.error(TAG, "The attached recyclerview is no HwRecyclerView, recyclerview = " + recyclerView);
        }
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * onDetachedFromRecyclerView
     *
     * @param recyclerView recyclerView
     */
    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The field is cleared only when the detaching view is the stored one.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    @RequiresApi
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder, int position) {
        View itemView = holder.itemView;
        if (itemView == null) {
            return;
        }
        // Clears any type tag left by an earlier bind, so a recycled view never carries a stale
        // previous type.
        if (holder.itemView.getTag(R.id.update_item_card_type) != null) {
            holder.itemView.setTag(R.id.update_item_card_type, null);
        }
        // -1 means no earlier card background. The type is read before the base bind and before
        // the new background is drawn.
        int preCardType = -1;
        Drawable itemBackground = holder.itemView.getBackground();
        if (itemBackground instanceof HnCardDrawable) {
            preCardType = ((HnCardDrawable) itemBackground).getCardType();
        }
        super.onBindViewHolder(holder, position);
        // The base bind has already run, so these exits skip only the card drawing.
        if (!isCardEffectEnable()) {
            HnLogger.info(TAG, "Card effect is disable.");
            return;
        }
        if (recyclerView == null) {
            HnLogger.error(TAG, "Failed to obtain HwRecyclerView.");
            return;
        }
        if (isApplyCardEffectByDecoration()) {
            HnLogger.info(TAG, "Apply card effect by decoration.");
            return;
        }

        Preference pref = (Preference) getItem(position);
        if (pref instanceof HnPreferenceCardCallBack) {
            HnPreferenceCardCallBack cardPreference = (HnPreferenceCardCallBack) pref;

            // 适配简化卡片
            int cardType = recyclerView.isSimpleCardEffectEnable() ? 2 : cardPreference.getCardType();
            // The old type is stored only when it existed and differs. For example, a row drawn as
            // type 1 and now type 2 is tagged with 1.
            if (itemView != null && preCardType != -1 && preCardType != cardType
                    && recyclerView.getItemAnimator() instanceof HnCardDefaultItemAnimator) {
                itemView.setTag(R.id.update_item_card_type, preCardType);
            }
            // The standard preference dividers are switched off for card rows before the
            // background is drawn.
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(false);
            HnCardEffectUtils.drawCardBackground(holder.itemView, cardType, this, position, recyclerView.getCardDrawableId());

            Drawable itemBackground1 = itemView.getBackground();
            // Blur is applied only when drawing produced an HnCardDrawable background.
            if (itemBackground1 instanceof HnCardDrawable) {
                recyclerView.setItemViewBlur(itemView);
            }
        }
    }

    @Override
    public void onPreferenceHierarchyChange(Preference preference) {
        PreferenceGroup parentGroup = preference.getParent();
        if (parentGroup instanceof HnCardPreferenceCategory) {
            HnCardPreferenceCategory cardPreferenceCategory = (HnCardPreferenceCategory) parentGroup;
            // Removing before posting leaves at most one pending run. Several changes in a row
            // therefore trigger a single sync.
            cardPreferenceCategory.mHandler.removeCallbacks(cardPreferenceCategory.mSyncRunnable);
            cardPreferenceCategory.mHandler.post(cardPreferenceCategory.mSyncRunnable);
        }
        // The base handling runs after the sync is scheduled, for every preference.
        super.onPreferenceHierarchyChange(preference);
    }
}
