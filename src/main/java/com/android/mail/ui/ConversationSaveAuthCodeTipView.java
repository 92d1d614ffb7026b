/*
 * A conversation-list tip that offers to copy the account's stored receive-server password into a
 * notepad app. It is shown only while a per-account preference allows it and the notepad package
 * is enabled, and its layout is inflated lazily on the first display check. Tapping it looks up
 * the provider account by email address and its receive HostAuth on a background thread, then
 * sends the code with two localized lines to the notepad and turns the preference off. Dismissing
 * collapses the tip and turns the same preference off.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class ConversationSaveAuthCodeTipView extends ConversationTipsView {
    private Context context;
    private Account account;

    public ConversationSaveAuthCodeTipView(Context context, Account account) {
        super(context);
        this.context = context;
        this.account = account;
    }

    /**
     * Looks up the provider account by this account's email address and returns the password of
     * its receive HostAuth; when no account matches, returns an empty string.
     */
    final String getAuthCode() {
        com.android.emailcommon.provider.Account currentAccount =
                com.android.emailcommon.provider.Account.restoreAccountByAddress(context, account.getEmailAddress());
        String authCode = "";
        if (currentAccount != null) {
            LogUtils.i("ConversationSaveAuthCodeTipView", "account exists");
            authCode = HostAuth.restoreHostAuthWithId(context, currentAccount.hostAuthKeyRecv).password;
        }
        return authCode;
    }

    private boolean shouldShowTip() {
        return new AccountPreferences(context, account.getEmailAddress()).shouldDisplaySinaAuthCodeTipView();
    }

    /**
     * Null or empty input is only logged. Otherwise the text is the code, a line separator, a
     * title line, another separator and a description, sent as plain text to the notepad package.
     * Nothing is sent when that package is disabled.
     */
    final void saveAuthCodeToNotepad(String authCode) {
        if (authCode == null || authCode.isEmpty()) {
            LogUtils.e("ConversationSaveAuthCodeTipView", "Save auth code failure, because auth code is empty");
            return;
        }
        String notepadPackage = HnUtils.getNotepadPackage();
        if (HnUtils.isPackageEnabled(notepadPackage)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(notepadPackage);
            intent.setType("text/plain");
            // NEW_TASK lets the start succeed when the stored context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            StringBuffer notepadContent = new StringBuffer()
                    .append(authCode).append(System.lineSeparator())
                    .append(getResources().getString(R.string.sina_login_notepad_title))
                    .append(System.lineSeparator())
                    .append(getResources().getString(R.string.sina_login_notepad_description));
            intent.putExtra(Intent.EXTRA_TEXT, notepadContent.toString());
            Utils.safeStartActivity(this.context, intent);
        } else {
            LogUtils.i("ConversationSaveAuthCodeTipView", "notepad is not installed.");
        }
    }

    final void setShouldShowTip(boolean enabled) {
        new AccountPreferences(context, account.getEmailAddress()).setShouldDisplaySinaAuthCodeTipView(enabled);
    }

    @Override
    public boolean shouldDisplayInList(int adapterIndex) {
        LogUtils.d("ConversationSaveAuthCodeTipView", "getShouldDisplayInList");
        // Inflating here guarantees the views exist before the list decides to show the tip.
        ensureInflated();
        return shouldShowTip() && HnUtils.isPackageEnabled(HnUtils.getNotepadPackage());
    }

    @Override
    protected void ensureInflated() {
        LogUtils.d("ConversationSaveAuthCodeTipView", "checkViews");
        // swipeableContent stays null until the layout is inflated, so inflation and initViews run
        // once and later calls skip them.
        if (swipeableContent == null) {
            LogUtils.d("ConversationSaveAuthCodeTipView", "tip null");
            LayoutInflater.from(context).inflate(R.layout.conversation_sync_disabled_tip_view, this);
            initViews();
        }
    }

    @Override
    public void onDismiss() {
        animateCollapse();
        // Persisting false makes shouldDisplayInList return false for this address from now on.
        setShouldShowTip(false);
    }

    @Override
    protected void initViews() {
        LogUtils.d("ConversationSaveAuthCodeTipView", "initViews");
        super.initViews();
        tipsView.setText(getResources().getString(R.string.sina_login_save_authcode_tips));
        findViewById(R.id.dismiss_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("ConversationSaveAuthCodeTipView", "dismiss->onClick");
                onDismiss();
            }
        });
        swipeableContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("ConversationSaveAuthCodeTipView", "tip->onClick");
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAuthCodeToNotepad(getAuthCode());
                        setShouldShowTip(false);
                    }
                })).start();
            }
        });
    }
}
