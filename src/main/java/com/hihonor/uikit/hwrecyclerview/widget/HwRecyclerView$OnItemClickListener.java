/*
 * Callback for a click on a list item, given its view, position and id, and returning a boolean.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;

public interface HwRecyclerView$OnItemClickListener {
        boolean onItemClick(@NonNull View view, int position, long id);
    }
