/*
 * Closes the folder list window when its background is tapped, which also turns the arrow back
 * down.
 */
package com.android.mail.ui;

import android.view.View;

class FolderListWindow$BackgroundClickListener implements View.OnClickListener {
    final FolderListWindow window;

    FolderListWindow$BackgroundClickListener(FolderListWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        this.window.dismiss();
    }
}
