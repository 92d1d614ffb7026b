package com.android.mail.ui;

import android.app.Fragment;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebViewClient;

import com.android.mail.ContactInfoSource;
import com.android.mail.browse.ConversationAccountController;
import com.android.mail.browse.MessageHeaderView;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.util.Map;

/**
 * What a {@link SecureConversationViewController} needs from the fragment that hosts it.
 */
public interface SecureConversationViewControllerCallbacks {
    Fragment getFragment();

    Handler getHandler();

    WebViewClient getWebViewClient();

    /** Whether the conversation is on screen (not a neighbouring pager page). */
    boolean isViewVisible();

    Account getAccount();

    Uri getAccountUri();

    Conversation getConversation();

    /** The base URI the message page is loaded with. */
    String getBaseUri();

    boolean isRtl();

    ConversationAccountController getAccountController();

    /** Addresses already parsed, by their text, shared by the header views. */
    Map<String, Address> getAddressCache();

    ContactInfoSource getContactInfoSource();

    /** The view above the message, if the host shows one. */
    View getConversationHeaderView();

    void setupConversationHeaderView(View conversationHeaderView);

    void setupMessageHeaderVipView(MessageHeaderView headerView);

    /** Starts loading the conversation's message; the controller renders it when it arrives. */
    void startMessageLoader();

    void setVipState(boolean hasVipMember);

    void hideVipView();

    void bindStarView(HwImageView starView);

    void bindTalkView(HwImageView talkView);
}
