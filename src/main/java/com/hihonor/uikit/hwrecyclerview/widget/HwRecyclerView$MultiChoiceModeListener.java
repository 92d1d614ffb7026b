/*
 * Action-mode callback for multiple choice that also reports each item whose checked state
 * changes, with its position and id.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.ActionMode;

import androidx.annotation.NonNull;

public interface HwRecyclerView$MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(@NonNull ActionMode mode, int position, long id, boolean checked);
    }
