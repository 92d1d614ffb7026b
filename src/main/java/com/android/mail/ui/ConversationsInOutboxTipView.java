/*
 * Tip telling the user how many unsent messages sit in the outbox, shown in the inbox list.
 * bindFolder in the inbox either uses the cached outbox folder's count or starts a folder loader
 * whose callbacks find the outbox and call updateOutboxCount. That method tracks the count,
 * inflates and fills the text when it is positive and notifies the adapter. The tip shows while
 * the count differs from the last count the user dismissed, stored in account preferences.
 * setAccount and setAdapter must run before counts arrive.
 */
package com.android.mail.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.content.ObjectCursor;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.hihonor.email.R;

public class ConversationsInOutboxTipView extends ConversationTipsView{

    Folder outboxFolder;
    Account account = null;
    private AccountPreferences accountPreferences;
    private FolderSelector folderSelector;
    /**
     * -1 means no count known yet, so the first count received always counts as a change.
     */
    private int outboxCount = -1;

    private final LoaderManager.LoaderCallbacks<ObjectCursor<Folder>> folderLoaderCallbacks = new ConversationsInOutboxTipView$FolderLoaderCallbacks(this);

    public ConversationsInOutboxTipView(Context context)
    {
        this(context, null);
    }

    public ConversationsInOutboxTipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public ConversationsInOutboxTipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    final void updateOutboxCount(int count, boolean autoRefresh)
    {
        boolean countChanged = false;
        if (this.outboxCount != count)
        {
            countChanged = true;
            LogUtils.i("ConversationsInOutboxTipView", "Outbox mail count changed, current: %d, previous: %d", new Object[]{
                    Integer.valueOf(count), Integer.valueOf(this.outboxCount)});
            this.outboxCount = count;
            // Only a positive count inflates the view and builds text; zero or less leaves the old
            // text.
            if (this.outboxCount > 0)
            {
                ensureInflated();
                if (this.tipsView != null)
                {
                    LogUtils.d("ConversationsInOutboxTipView", "onOutboxTotalCount:start updateText");
                    updateTipText();
                }
            }
        }

        if (this.outboxCount == 0) {
            // An empty outbox resets the dismissed count, so any later unsent mail shows the tip
            // again.
            this.accountPreferences.setLastSeenOutboxCount(0);
        }

        // The cached-folder path in bindFolder passes false, so only a freshly loaded count
        // notifies the adapter.
        if ((countChanged) && (autoRefresh)) {
            LogUtils.d("ConversationsInOutboxTipView", "onOutboxTotalCount:notifyDataSetChanged");
            this.adapter.notifyDataSetChanged();
        }
    }

    private void updateTipText() {
        Resources res = getContext().getResources();
        final String folderName = this.outboxFolder.name;
        // The plural form is picked by the count; for example 2 messages in a folder named Outbox
        // gives the plural string with 2 and Outbox filled in.
        final String formatString = res.getQuantityString(R.plurals.unsent_messages_in_outbox, this.outboxCount, new Object[] {
                Integer.valueOf(this.outboxCount), folderName });
        SpannableString folderTipText = new SpannableString(formatString);
        // Assumes the folder name appears in the formatted string; the span then styles just that
        // name as link-like text.
        int index = formatString.indexOf(folderName);
        folderTipText.setSpan(new TextAppearanceSpan(getContext(), R.style.LinksInTipTextAppearance), index,
                index + folderName.length(), 0);
        this.tipsView.setText(folderTipText);
    }

    @Override
    public void bindFolder(Folder folder, ConversationCursor conversationCursor)
    {
        // Only the inbox shows this tip, and loading needs the manager handed over by initLoader.
        if ((this.loaderManager != null) &&(folder != null) && (folder.isInbox()))
        {
            if (this.outboxFolder != null) {
                updateOutboxCount(this.outboxFolder.totalCount, false);
            } else {
                // restartLoader reruns the folder query each time the inbox is bound before an
                // outbox has been found.
                this.loaderManager.restartLoader(1100, null, this.folderLoaderCallbacks);
            }
        }
    }

    @Override public boolean shouldDisplayInList(int position) {
        this.position = position;
        // With 3 unsent messages and a dismissed count of 3 the tip stays hidden; a fourth unsent
        // message shows it again.
        return outboxCount > 0 && outboxCount != accountPreferences.getLastSeenOutboxCount();
    }

    @Override public void onDismiss() {
        // Storing the current count hides the tip until the count changes.
        accountPreferences.setLastSeenOutboxCount(outboxCount);
        animateCollapse();
    }

    @Override
    protected void onContentClick() {
        if (outboxFolder != null) {
            folderSelector.onFolderSelected(outboxFolder);
        }
    }

    public void setAccount(Account account, FolderSelector selector) {
        this.account = account;
        accountPreferences = AccountPreferences.getInstance(getContext(), account.getEmailAddress());
        this.folderSelector = selector;
    }
}
