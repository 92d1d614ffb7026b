/*
 * Decides whether a preference row in a RecyclerView diff keeps its content, reporting a change
 * when the item has gained or lost the first or last visible place in its parent
 * HnCardPreferenceCategory. It reads that category's current and previous first and last visible
 * preferences. Item identity is left to the base class.
 */
package com.hihonor.uikit.hwrecyclerview.card;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory;

/**
 * 预制的PreferenceComparisonCallback 计算角标
 *
 */
public class HnSimplePreferenceComparisonCallback
        extends PreferenceManager.SimplePreferenceComparisonCallback {
    @Override
    public boolean arePreferenceContentsTheSame(Preference oldItem, Preference newItem) {
        PreferenceGroup parentGroup = oldItem.getParent();
        if (parentGroup instanceof HnCardPreferenceCategory) {
            HnCardPreferenceCategory cardPreferenceCategory = (HnCardPreferenceCategory)parentGroup;
            Preference lastPreference = cardPreferenceCategory.mLastVisiblePreference;
            Preference oldLastPreference = cardPreferenceCategory.mOldLastVisiblePreference;
            // Checked only when both the current and previous last items are known. For example,
            // if the last item moves from B to A, then A matches the current last but not the old
            // one, and B matches the old last but not the current one, so both rows are reported
            // as changed and rebound.
            if (lastPreference != null && oldLastPreference != null) {
                if (lastPreference == oldItem && oldLastPreference != oldItem) {
                    return false;
                }
                if (lastPreference != oldItem && oldLastPreference == oldItem) {
                    return false;
                }
            }
            // The same either-side test is repeated for the first visible item.
            Preference firstPreference = cardPreferenceCategory.mFirstVisiblePreference;
            Preference oldFirstPreference = cardPreferenceCategory.mOldFirstVisiblePreference;
            if (firstPreference != null && oldFirstPreference != null) {
                if (firstPreference == oldItem && oldFirstPreference != oldItem) {
                    return false;
                }
                if (firstPreference != oldItem && oldFirstPreference == oldItem) {
                    return false;
                }
            }
        }
        // Rows whose edge status did not change, and rows whose parent is not a card category, use
        // the base content comparison.
        return super.arePreferenceContentsTheSame(oldItem, newItem);
    }

    @Override
    public boolean arePreferenceItemsTheSame(Preference oldItem, Preference newItem) {
        return super.arePreferenceItemsTheSame(oldItem, newItem);
    }
}
