/*
 * Accessibility delegate for the host list whose one change is to hand out
 * HwRecyclerView$HwItemDelegate for items, so item nodes follow the host's click listeners.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

public class HwRecyclerView$HwRecyclerViewAccessibilityDelegate extends RecyclerViewAccessibilityDelegate {
    final HwRecyclerView recyclerView;

    public HwRecyclerView$HwRecyclerViewAccessibilityDelegate(HwRecyclerView recyclerView, RecyclerView hostView) {
        super(hostView);
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public AccessibilityDelegateCompat getItemDelegate() {
        // A new item delegate is built on each call, tied to this delegate and to the host list.
        return new HwRecyclerView$HwItemDelegate(this.recyclerView, this);
    }
}
