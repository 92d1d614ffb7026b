/*
 * Routes drag events on the conversation list to ConversationListView.handleDrop. It returns true
 * for every action so the view keeps receiving the drag until the drop arrives.
 */
package com.android.mail.ui;

import android.view.DragEvent;
import android.view.View;

class ConversationListView$DropListener implements View.OnDragListener {
    final ConversationListView listView;
    ConversationListView$DropListener(ConversationListView view) {
        this.listView = view;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Only ACTION_DROP carries the payload. Start, location and end events are accepted and
        // otherwise ignored.
        if (event.getAction() != DragEvent.ACTION_DROP) {
            return true;
        } else {
            listView.handleDrop(event);
            return true;
        }
    }
}
