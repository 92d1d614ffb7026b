/*
 * Extends the accessibility data of each item in the host list. After the default setup runs, an
 * item gets the click action when the host has an item click listener, and the long-click action
 * when it has an item long-click listener, each followed by one more call on the node.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

public class HwRecyclerView$HwItemDelegate extends RecyclerViewAccessibilityDelegate.ItemDelegate {
    final HwRecyclerView recyclerView;

    public HwRecyclerView$HwItemDelegate(HwRecyclerView recyclerView, RecyclerViewAccessibilityDelegate recyclerViewAccessibilityDelegate) {
        super(recyclerViewAccessibilityDelegate);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        // The default item delegate fills the node first, so the added actions build on top of it.
        super.onInitializeAccessibilityNodeInfo(view, info);
        if (this.recyclerView.mOnItemClickListener != null) {
            // 16: click action
            info.a(16);
            info.U(true);
        }
        if (this.recyclerView.mOnItemLongClickListener != null) {
            // 32: long-click action
            info.a(32);
            info.g0(true);
        }
    }
}
