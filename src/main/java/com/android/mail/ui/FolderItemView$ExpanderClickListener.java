/*
 * Click listener for a folder row's expander arrow that forwards each click to that row's
 * onExpanderClick.
 */
package com.android.mail.ui;

import android.view.View;

class FolderItemView$ExpanderClickListener implements View.OnClickListener {
    final FolderItemView folderItemView;

    FolderItemView$ExpanderClickListener(FolderItemView folderItemView) {
        this.folderItemView = folderItemView;
    }

    @Override
    public void onClick(View view) {
        this.folderItemView.onExpanderClick();
    }
}
