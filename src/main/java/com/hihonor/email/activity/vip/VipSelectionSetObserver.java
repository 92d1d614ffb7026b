package com.hihonor.email.activity.vip;

/**
 * Told about changes of the VIP list's multi-selection.
 */
public interface VipSelectionSetObserver {
    /** The selection became empty after every item had been selected. */
    void onUnselectAll();

    void onSelectAll(VipSelectionSet set);

    /** The first item was selected. */
    void onSelectionStarted(VipSelectionSet set);

    /** The last item was deselected. */
    void onSelectionCleared();

    void onSelectionChanged(VipSelectionSet set);
}
