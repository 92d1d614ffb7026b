/*
 * Runnable posted when a landscape page is selected. When it runs, it writes contents[position]
 * into the activity's shared contentView, which must be non-null by then.
 */
package com.hihonor.email.activity;

/**
 * Shows the content text of the selected guide page.
 */
class ChatGuideActivity$ShowContentTask implements Runnable {
    final ChatGuideActivity activity;

    final int position;


    ChatGuideActivity$ShowContentTask(final ChatGuideActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        this.activity.contentView.setText(this.activity.contents[this.position]);
    }
}
