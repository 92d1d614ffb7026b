/*
 * Forwards selection-set events to the fragment: clearing or unselecting refreshes the rows as
 * unselected, select-all marks every row, a started selection enters multi-select, and each change
 * updates the title count.
 */
package com.hihonor.email.activity.vip;

class VipListFragment$SelectionObserver implements VipSelectionSetObserver {
    final VipListFragment fragment;

    VipListFragment$SelectionObserver(VipListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnselectAll() {
        this.fragment.refreshAfterDeselect();
    }

    @Override
    public void onSelectAll(VipSelectionSet set) {
        this.fragment.refreshAllSelected();
    }

    @Override
    public void onSelectionStarted(VipSelectionSet set) {
        this.fragment.startMultiMode();
    }

    @Override
    public void onSelectionCleared() {
        this.fragment.refreshAfterDeselect();
    }

    @Override
    public void onSelectionChanged(VipSelectionSet set) {
        // The callback is null until onActivityCreated assigns it.
        if (this.fragment.callback != null) {
            this.fragment.callback.updateSelectionTitle(true, set.size());
        }
    }
}
