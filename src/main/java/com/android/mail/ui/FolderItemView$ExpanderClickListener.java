package com.android.mail.ui;

import android.view.View;

/**
 * Forwards expander taps to the row, which passes them to its adapter.
 */
class FolderItemView$ExpanderClickListener implements View.OnClickListener {
    final FolderItemView this$0;

    FolderItemView$ExpanderClickListener(FolderItemView folderItemView) {
        this.this$0 = folderItemView;
    }

    @Override
    public void onClick(View view) {
        this.this$0.onExpanderClick();
    }
}
