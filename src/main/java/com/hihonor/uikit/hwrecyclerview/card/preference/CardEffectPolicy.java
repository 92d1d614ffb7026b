/*
 * Holds the card layout settings shared by the card-style preferences: a card type and two divider
 * offsets, which the owning preference fills in from XML attributes and changes through its
 * setters. A stored card type of -1 means unset, and getCardType then works it out on each call.
 * It does so from the preference's position among the visible children of a parent
 * HnCardPreferenceCategory, using the first and last visible scans, which the category also calls
 * directly. Divider offsets are stored and returned as given.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

final class CardEffectPolicy {
    private static final String TAG = "HnCardEffectPreferencePolicy";

    /**
     * The owning preference, which passes itself in; its parent and its identity drive card type
     * inference.
     */
    @NonNull
    private Preference preference;

    /**
     * -1 means not set and makes getCardType infer a value; any other value is returned unchanged.
     */
    private int cardType;

    /**
     * Pixel offset; owners pass -1 when the attribute is absent, and this class never interprets
     * that value.
     */
    private int dividerPaddingStart;

    private int dividerPaddingEnd;

    /**
     * 构造函数
     *
     * @param preference 需要实现卡片化的preference对象
     * @param cardType 卡片类型
     * @param dividerPaddingStart 分割线开头的偏移
     * @param dividerPaddingEnd 分割线尾部的偏移
     */
    CardEffectPolicy(@NonNull Preference preference, int cardType, int dividerPaddingStart, int dividerPaddingEnd) {
        this.preference = preference;
        this.cardType = cardType;
        this.dividerPaddingStart = dividerPaddingStart;
        this.dividerPaddingEnd = dividerPaddingEnd;
        HnLogger.info(TAG, "card type = " + this.cardType);
    }

    /**
     * 当未设置cardType的时候，获取给preference设置的卡片效果类型
     *
     * @return 对preference设置卡片效果类型
     */
    private int inferCardType() {
        // Inference applies only when the parent is a card category and the preference implements
        // the card callback; a detached preference (null parent) or a plain group yields 0.
        PreferenceGroup parent = preference.getParent();
        if (parent instanceof HnCardPreferenceCategory && preference instanceof HnPreferenceCardCallBack) {
            HnCardPreferenceCategory parentCategory = (HnCardPreferenceCategory) parent;
            return inferCardTypeFromCategory(parentCategory);
        } else {
            return 0;
        }
    }

    private int inferCardTypeFromCategory(@NonNull HnCardPreferenceCategory parentCategory) {
        // Both scans run on every call, so the result follows visibility changes with no cached
        // state; if no child is visible, both are null and nothing matches them.
        Preference firstVisiblePreference = findFirstVisiblePreference((PreferenceGroup) parentCategory);
        Preference lastVisiblePreference = findLastVisiblePreference(parentCategory);
        // Example, with visible children A, B and C under type 4: A gets 1, B gets 2 and C gets 3.
        // A single visible child gets 0, and an invisible preference matches neither edge and gets
        // 2.
        if (parentCategory.getCardType() == 4) {
            if (preference == firstVisiblePreference && preference == lastVisiblePreference) {
                return 0;
            } else if (preference == firstVisiblePreference) {
                return 1;
            } else if (preference == lastVisiblePreference) {
                return 3;
            } else {
                return 2;
            }
        } else if (parentCategory.getCardType() == 1) {
            if (preference == lastVisiblePreference) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // Any other category type is logged as an error and treated as 0.
            HnLogger.error(TAG, "HnCardPreferenceCategory card type is wrong.");
            return 0;
        }
    }

    /**
     * 获取preferenceGroup里的第一个可见的Preference对象
     *
     * @param preferenceGroup Preference对象所在组的对象
     */
    @Nullable
    public Preference findFirstVisiblePreference(@NonNull PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        // Forward scan that returns on the first hit; an empty group or one with no visible child
        // returns null.
        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }

    /**
     * 设置preference的卡片效果类型
     *
     * @param cardType 卡片类型
     */
    public void setCardType(int cardType) {
        if (this.cardType == cardType) {
            return;
        }
        this.cardType = cardType;
    }

    /**
     * 获取preference当前的卡片类型
     *
     * @return 卡片效果类型
     */
    public int getCardType() {
        HnLogger.info(TAG, "mCardType = " + this.cardType);
        // Because inference runs on every read while the value is -1, the result reflects the
        // parent and visibility at call time.
        if (this.cardType == -1) {
            return inferCardType();
        }
        return this.cardType;
    }

    /**
     * 获取preferenceGroup里的最后一个可见的Preference对象
     *
     * @param preferenceGroup Preference对象所在组的对象
     */
    @Nullable
    public Preference findLastVisiblePreference(@NonNull PreferenceGroup preferenceGroup) {
        int preferenceCount = preferenceGroup.getPreferenceCount();
        for (int i = preferenceCount - 1; i >= 0; i--) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference.isVisible()) {
                return preference;
            }
        }
        return null;
    }

    /**
     * 设置preference的分割线结束偏移
     *
     * @param dividerPaddingEnd 分割线结束偏移
     */
    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        if (this.dividerPaddingEnd == dividerPaddingEnd) {
            return;
        }
        this.dividerPaddingEnd = dividerPaddingEnd;
    }

    /**
     * 获取preference的分割线结束偏移
     *
     * @return dividerPaddingEnd 分割线结束偏移
     */
    public int getDividerPaddingEnd() {
        return dividerPaddingEnd;
    }

    /**
     * 设置preference的分割线开始偏移
     *
     * @param dividerPaddingStart 分割线开始偏移
     */
    public void setDividerPaddingStart(int dividerPaddingStart) {
        if (this.dividerPaddingStart == dividerPaddingStart) {
            return;
        }
        this.dividerPaddingStart = dividerPaddingStart;
    }

    /**
     * 获取preference的分割线开始偏移
     *
     * @return dividerPaddingStart 分割线开始偏移
     */
    public int getDividerPaddingStart() {
        return dividerPaddingStart;
    }
}
