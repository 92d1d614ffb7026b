package com.android.mail.ui;

import android.view.View;

/**
 * Background tap handler; dismissing also turns the arrow back.
 */
class FolderListWindow$BackgroundClickListener implements View.OnClickListener {
    final FolderListWindow this$0;

    FolderListWindow$BackgroundClickListener(FolderListWindow this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.dismiss();
    }
}
