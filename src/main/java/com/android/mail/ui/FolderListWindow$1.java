package com.android.mail.ui;

import android.view.View;

/**
 * Background tap handler; dismissing also turns the arrow back.
 */
class FolderListWindow$1 implements View.OnClickListener {
    final FolderListWindow this$0;

    FolderListWindow$1(FolderListWindow this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.dismiss();
    }
}
