package com.android.mail.browse;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider$CursorStatus;
import com.hihonor.email.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.email.EmailModuleController;

/**
 * The last row of the conversation list: a progress line while the folder is still loading
 * conversations. A tap asks the controller for more conversations.
 */
public class ConversationListFooterView extends LinearLayout implements View.OnClickListener {
    /** Told when the user asks for more conversations of the folder. */
    public interface FooterViewClickListener {
    }

    private EmailModuleController controller;
    private Account account;
    private Folder folder;
    private ConversationCursor lastCursor;
    private ProgressBar progress;
    private HwTextView loadingText;

    public ConversationListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingText = new HwTextView(context);
        loadingText.setText(R.string.loading_conversation);
        addView(progress);
        addView(loadingText);
        setOnClickListener(this);
    }

    public void setController(EmailModuleController controller) {
        this.controller = controller;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    private static boolean isLoading(ConversationCursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return false;
        }
        Bundle extras = cursor.getExtras();
        return extras != null && UIProvider$CursorStatus.isLoading(extras.getInt("cursor_status"));
    }

    /** The footer shows while the folder behind the cursor is loading conversations. */
    public boolean canShowFooter(ConversationCursor cursor) {
        return account != null && isLoading(cursor);
    }

    /** Shows the state of the cursor. */
    public void updateStatus(ConversationCursor cursor) {
        lastCursor = cursor;
        boolean loading = isLoading(cursor);
        progress.setVisibility(loading ? VISIBLE : GONE);
        loadingText.setVisibility(loading ? VISIBLE : GONE);
    }

    /** Shows the state of the last cursor again. */
    public void refresh() {
        updateStatus(lastCursor);
    }

    @Override
    public void onClick(View view) {
        if (controller != null && folder != null) {
            controller.loadMoreConversations();
        }
    }
}
