/*
 * Header item for the conversation list that shows when the current account is on security hold; a
 * tap calls openAccountSecurity with that account's id. bindFolder caches the folder's
 * conversation count. shouldDisplayInList shows the header only when that count is above 0, a
 * module has been set through setEmailModule, and the account reports isSecurityHold. The
 * remaining ConversationSpecialItemView callbacks do nothing.
 */
package com.hihonor.mail.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ConversationSpecialItemView;
import com.hihonor.email.R;
import com.hihonor.work.email.EmailModule;

public class SecurityHoldView extends RelativeLayout implements ConversationSpecialItemView,
        View.OnClickListener {

    private EmailModule emailModule;

    private int itemCount;

    public SecurityHoldView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the header layout into this view and makes the whole view the click target.
        inflater.inflate(R.layout.security_hold_header, this);
        setOnClickListener(this);
    }

    @Override
    public boolean isVisibleItem() {
        // Always false; whether the header shows is decided by shouldDisplayInList.
        return false;
    }

    @Override
    public void bindFolder(Folder folder, ConversationCursor conversationCursor) {
        // A null or closed cursor counts as 0, which hides the header.
        itemCount = (conversationCursor != null && !conversationCursor.isClosed()) ? conversationCursor.getCount() : 0;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setAdapter(AnimatedAdapter adapter) {

    }

    @Override
    public boolean shouldDisplayInList(int adapterPosition) {
        // Example: 5 conversations, a bound module and an account on hold give true; 0
        // conversations give false without reading the account.
        boolean value = itemCount > 0 && emailModule != null;
        if (value) {
            Account account = emailModule.getAccountController().getAccount();
            return account != null && account.isSecurityHold();
        } else {
            return false;
        }
    }

    public void setChildDismissible(boolean canChildBeDismissed) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void initLoader(LoaderManager lm, Bundle savedState) {

    }

    public void setEmailModule(EmailModule module) {
        emailModule = module;
    }

    @Override
    public void onClick(View view) {
        // Without a module or a current account, the tap does nothing.
        if (emailModule != null && emailModule.getAccountController().getAccount() != null) {
            emailModule.openAccountSecurity(emailModule.getAccountController().getAccount().getAccountId());
        }
    }
}
