/*
 * Runnable posted by a portrait guide page to set that page's content text. It reads
 * contents[position] from the activity when it runs, not when it is created, so the array must
 * already be loaded by then.
 */
package com.hihonor.email.activity;

import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Shows the content text of a guide page item.
 */
class ChatGuideActivity$GuideAdapter$ShowContentTask implements Runnable {
    final ChatGuideActivity$GuideAdapter adapter;

    final HwTextView view;

    final int position;


    ChatGuideActivity$GuideAdapter$ShowContentTask(final ChatGuideActivity$GuideAdapter adapter, final HwTextView view,
            final int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        this.view.setText(this.adapter.activity.contents[this.position]);
    }
}
