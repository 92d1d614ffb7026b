package com.hihonor.email.activity;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.extemsion.HnExtensionUtils;
import com.hihonor.mail.chips.EmailChipsContainer;

import java.util.ArrayList;

/**
 *
 * HnMessageComposeSmimeEx
 *
 */
public class HnMessageComposeSmimeEx {
    /**
     * getInstance
     *
     * @return HnMessageComposeSmimeEx
     */
    public static HnMessageComposeSmimeEx getInstance() {
        // createObj may return null; the base instance is then used, so callers never get null.
        HnMessageComposeSmimeEx instance =
                (HnMessageComposeSmimeEx) HnExtensionUtils.createObj(HnMessageComposeSmimeEx.class);
        if (instance == null) {
            instance = new HnMessageComposeSmimeEx();
        }
        return instance;
    }

    /**
     * rmInlineAttachment
     *
     * @param messageRequestForEmlLoad Message
     * @param embeddedAttachments ArrayList
     * @param refenceAttachments ArrayList
     */
    public void rmInlineAttachment(EmailContent.Message messageRequestForEmlLoad,
                                   ArrayList<EmailContent.Attachment> embeddedAttachments,
                                   ArrayList<EmailContent.Attachment> refenceAttachments) {
    }

    /**
     * setAddresses
     *
     * @param msg Message
     */
    public void setAddresses(EmailContent.Message msg) {

    }

    /**
     * setMessageSecurity
     *
     * @param paramMessage Message
     */
    public void setMessageSecurity(EmailContent.Message paramMessage) {
    }

    /**
     * setMessageContent
     *
     * @param context Context
     * @param msg Message
     */
    public void setMessageContent(Context context, EmailContent.Message msg) {
    }

    /**
     * isDirty
     *
     * @param msg Message
     * @return boolean
     */
    public boolean isDirty(EmailContent.Message msg) {
        // Always false here, so no message is reported as dirty by this class.
        return false;
    }

    /**
     * init
     *
     * @param context Context
     * @param messageTo EmailChipsContainer
     * @param messageCc EmailChipsContainer
     * @param messageBcc EmailChipsContainer
     */
    public void init(Context context, EmailChipsContainer messageTo,
                     EmailChipsContainer messageCc, EmailChipsContainer messageBcc) {
    }

    /**
     * setGalCallback
     */
    public void setGalCallback() {
    }

    /**
     * setAccount
     *
     * @param account Account
     */
    public void setAccount(Account account) {
    }

    /**
     * setSecurityState
     *
     * @param msg Message
     * @param isUpdateDraft boolean
     */
    public void setSecurityState(EmailContent.Message msg, boolean isUpdateDraft) {
    }

    /**
     * isSignOrEncryIconChanged
     *
     * @return boolean
     */
    public boolean isSignOrEncryIconChanged() {
        // Always false here; the icons are never reported as changed.
        return false;
    }

    /**
     * setIsNeedRemoveReciver
     *
     * @param isNeedRemove boolean
     */
    public void setIsNeedRemoveReciver(boolean isNeedRemove) {
    }

    /**
     * showSmimeWarningDialog
     *
     * @param paramMessageCompose MessageCompose
     * @return boolean
     */
    public boolean showSmimeWarningDialog(MessageCompose paramMessageCompose) {
        // Always false here; no warning dialog is shown by this class.
        return false;
    }

    /**
     * setSmimeFragmentIfNeccessary
     *
     * @param paramMessageCompose MessageCompose
     * @param paramAccount Account
     * @param paramBoolean boolean
     */
    public void setSmimeFragmentIfNeccessary(MessageCompose paramMessageCompose, Account paramAccount,
                                             boolean paramBoolean) {
    }
}
