/*
 * Runs on an AsyncTask background thread. For every mailbox row matching "type = 4 and
 * messageCount > 0", it passes the row's id to SendMessagePreferences.setSendAllMessage and
 * queries the "uirefresh" URI that EmailProvider.t7 returns for that id. The refresh cursor is
 * closed without being read, so the query is made only for its effect.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.preferences.SendMessagePreferences;

/**
 * email connectivity task
 */
public class EmailConnectivityTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held for the whole run of the task and used for every content-resolver call.
     */
    final Context context;

    public EmailConnectivityTask(Context context) {
        this.context = context;
    }

    private void syncOutbox() {
        LogUtils.i("EmailConnectivityTask", "syncOutbox");
        Cursor outboxCursor = null;
        try {
            outboxCursor = context.getContentResolver().query(Mailbox.CONTENT_URI,
                    EmailContent.ID_PROJECTION,
                    "type = 4 and messageCount > 0",
                    null,
                    null);
            outboxCursor.moveToFirst();
            while (!outboxCursor.isAfterLast()) {
                // Column 0 of EmailContent.ID_PROJECTION is the value passed on as the account id.
                final long accountId = outboxCursor.getLong(0);
                final Uri mailBoxRefreshUri = EmailProvider.t7(
                        "uirefresh", accountId);
                SendMessagePreferences.setSendAllMessage(context, accountId);
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            mailBoxRefreshUri, null, null, null, null);
                } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
                    LogUtils.e("EmailConnectivityTask", "syncOutbox->Exception:", e);
                } catch (Exception e) {
                    LogUtils.e("EmailConnectivityTask", "syncOutbox Unknown exception");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                outboxCursor.moveToNext();
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.e("EmailConnectivityTask", "syncOutbox->Exception:", e);
        } catch (Exception e) {
            LogUtils.e("EmailConnectivityTask", "syncOutbox Unknown exception");
        } finally {
            if (outboxCursor != null) {
                outboxCursor.close();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        syncOutbox();
        return null;
    }
}
