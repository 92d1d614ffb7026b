package com.android.mail.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Account;

/**
 * Loads the conversations of a folder's conversation list uri into a {@link ConversationCursor}.
 * The cursor is made once, by {@link #createCursor}, and queried again on each load; it is closed
 * when the loader is reset.
 */
public class ConversationCursorLoader extends AsyncTaskLoader<ConversationCursor> {
    private static final String TAG = "ConversationCursorLoader";

    protected final Uri uri;
    protected final Account account;
    /** Whether the first query asks for only the first page of conversations. */
    protected final boolean useInitialConversationLimit = true;
    protected ConversationCursor conversationCursor;
    private final String name;

    public ConversationCursorLoader(Context context, Account account, Uri uri, String name) {
        super(context);
        this.account = account;
        this.uri = uri;
        this.name = name;
        createCursor(context, name);
    }

    /** Makes the cursor this loader fills; name names the list in the cursor's logs. */
    protected void createCursor(Context context, String name) {
        conversationCursor = new ConversationCursor(context, uri, useInitialConversationLimit, name);
    }

    @Override
    public ConversationCursor loadInBackground() {
        LogUtils.d(TAG, "loadInBackground %s", name);
        conversationCursor.load();
        return conversationCursor;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (conversationCursor != null && !conversationCursor.isClosed()) {
            conversationCursor.close();
        }
    }
}
