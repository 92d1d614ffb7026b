/*
 * Loads the folder's last sync time off the UI thread, because getSyncTime queries a content
 * provider. It stores the value in the list view, then on the UI thread copies the formatted text
 * into all three pull-to-refresh labels.
 */
package com.android.mail.ui;

import android.os.AsyncTask;

class ConversationListView$GetSyncTimeAsyncTask extends AsyncTask<Void, Void, Void> {
    final ConversationListView listView;
    ConversationListView$GetSyncTimeAsyncTask(ConversationListView view, String sortTypeHead) {
        super();
        this.listView = view;
    }

    @Override
    protected Void doInBackground(Void... params) {
        listView.folderSyncTime = listView.getSyncTime();
        return null;
    }

    @Override
    protected void onPostExecute(Void b) {
        String text = listView.getLastRefreshText();
        // Text is empty while folderSyncTime is not positive. In that case the labels keep their
        // current wording.
        if (text == null || text.isEmpty()) {
            return;
        }
        listView.setPullDownText(text);
        listView.setCanRefreshText(text);
        listView.setRefreshPushText(text);
    }
}
