/*
 * Carries the account, conversation and folder for a conversation detail screen, and converts them
 * to and from a Bundle under the keys "account", "conversation" and "folder". toBundle and
 * fromBundle use the same keys, so a bundle from one can be read by the other.
 */
package com.hihonor.work.email;

import android.os.Bundle;

import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;

/**
 * 会话详情界面上下文
 *
 */
public class ConversationDetailContext {
    private Account account;
    private Conversation conversation;
    private Folder folder;

    /**
     * 构造函数
     *
     * @param account      邮件账户
     * @param conversation 本次会话
     * @param folder       当前邮箱
     */
    public ConversationDetailContext(Account account, Conversation conversation, Folder folder) {
        this.account = account;
        this.conversation = conversation;
        this.folder = folder;
    }

    /**
     * 会话详情界面上下文 bundle
     *
     * @param bundle bundle
     * @return 本地对象
     */
    public static ConversationDetailContext fromBundle(Bundle bundle) {
        // A null bundle gives null, not an empty context. Keys missing from a non-null bundle give
        // null fields.
        if (bundle == null) {
            return null;
        }

        final Account account = bundle.getParcelable("account");
        final Folder folder = bundle.getParcelable("folder");
        final Conversation conversation = bundle.getParcelable("conversation");

        return new ConversationDetailContext(account, conversation, folder);
    }

    /**
     * 当前邮件账号信息
     *
     * @return 邮箱账户信息
     */
    public Account getAccount() {
        return account;
    }

    /**
     * 当前展示的会话信息
     *
     * @return 会话信息
     */
    public Conversation getConversation() {
        return conversation;
    }

    /**
     * 文件夹信息
     *
     * @return 信息
     */
    public Folder getFolder() {
        return folder;
    }

    /**
     * 转bundle
     *
     * @return bundle
     */
    public Bundle toBundle() {
        // Builds a new Bundle on each call. Null fields are stored as null under their keys.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("conversation", conversation);
        bundle.putParcelable("folder", folder);

        return bundle;
    }
}
