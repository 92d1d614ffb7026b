package com.hihonor.email.activity;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;

import com.android.emailcommon.provider.EmailContent;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.chips.EmailRecipientAdapter;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.util.ArrayList;

/**
 * HnCustMessageCompose
 *
 */
public class HnCustMessageCompose {

    /** MSG_PROGRESSBAR_DISMISS */
    public static final int MSG_PROGRESSBAR_DISMISS = 101;

    /**
     * Creates a new instance of HnCustMessageCompose.
     */
    public HnCustMessageCompose() {

    }

    /**
     * Creates a new instance of HnCustMessageCompose.
     *
     * @param paramMessageCompose MessageCompose
     */
    public HnCustMessageCompose(MessageCompose paramMessageCompose) {

    }

    /**
     * getSourceForEml
     *
     * @param paramMessage Message
     * @param paramMessage1 Message
     * @return Message
     */
    public EmailContent.Message getSourceForEml(EmailContent.Message paramMessage,
                               EmailContent.Message paramMessage1) {
        // In this class the first message is returned as is, even when null, and the second is
        // ignored. The void methods of this class have no effect.
        return paramMessage;
    }

    /**
     * initProgressViews
     *
     * @param pTo EmailChipsContainer
     * @param pCc EmailChipsContainer
     * @param pBcc EmailChipsContainer
     */
    public void initProgressViews(EmailChipsContainer pTo, EmailChipsContainer pCc,
                               EmailChipsContainer pBcc) {

    }

    /**
     * initMessageComposeView
     */
    public void initMessageComposeView() {

    }

    /**
     * isActionOnEml Determine the behavior of EML files
     *
     * @return boolean
     */
    public boolean isActionOnEml() {
        // Always false here, so callers take the non-EML path.
        return false;
    }

    /**
     * modifyActionString
     *
     * @param paramString1 String
     * @param paramString2 String
     * @return String
     */
    public String modifyActionString(String paramString1, String paramString2) {
        // Returns the first string unchanged, including null; the second string is ignored.
        return paramString1;
    }

    /**
     * onActionModeStartedExtend
     *
     * @param paramContext Context
     * @param paramActionMode ActionMode
     * @param paramEditableWebView EditableWebView
     */
    public void onActionModeStartedExtend(Context paramContext, ActionMode paramActionMode,
                               EditableWebView paramEditableWebView) {
    }

    /**
     * onResumeExtend
     */
    public void onResumeExtend() {

    }

    /**
     * updateCcFieldForEMLMessage
     *
     * @param paramEmailChipsContainer EmailChipsContainer
     */
    public void updateCcFieldForEMLMessage(EmailChipsContainer paramEmailChipsContainer) {

    }

    /**
     * updateMessageComposeTitle
     */
    public void updateMessageComposeTitle() {

    }

    /**
     * updateMessageExtend
     *
     * @param paramMessage Message
     * @param paramBoolean boolean
     */
    public void updateMessageExtend(EmailContent.Message paramMessage, boolean paramBoolean) {

    }

    /**
     * inflateViewExtend
     */
    public void inflateViewExtend() {

    }

    /**
     * setAdapterSearchObserver
     *
     * @param paramEmailRecipientAdapter1 EmailRecipientAdapter
     * @param paramEmailRecipientAdapter2 EmailRecipientAdapter
     * @param paramEmailRecipientAdapter3 EmailRecipientAdapter
     */
    public void setAdapterSearchObserver(EmailRecipientAdapter paramEmailRecipientAdapter1,
                                  EmailRecipientAdapter paramEmailRecipientAdapter2,
                                  EmailRecipientAdapter paramEmailRecipientAdapter3) {

    }

    /**
     * replaceBracket
     *
     * @param paramString1 String
     * @return String
     */
    public String replaceBracket(String paramString1) {
        // Returned unchanged; no brackets are replaced in this class.
        return paramString1;
    }

    /**
     * setDraftMessageForRichText
     *
     * @param paramMessage Message
     * @param paramHwEditText HwEditText
     */
    public void setDraftMessageForRichText(EmailContent.Message paramMessage, HwEditText paramHwEditText) {

    }

    /**
     * setEmlHistoryView
     *
     * @param paramHwEditText HwEditText
     * @param paramView View
     * @param paramEditableWebView EditableWebView
     * @param paramHwCheckBox HwCheckBox
     */
    public void setEmlHistoryView(HwEditText paramHwEditText, View paramView,
                                EditableWebView paramEditableWebView, HwCheckBox paramHwCheckBox) {

    }

    /**
     * setEmlMessagebody
     *
     * @param paramMessage Message
     */
    public void setEmlMessagebody(EmailContent.Message paramMessage) {

    }

    /**
     * setEmlReplyFwdData
     *
     * @param paramCharSequence CharSequence
     * @return boolean
     */
    public boolean setEmlReplyFwdData(CharSequence paramCharSequence) {
        // Always false here, meaning no reply or forward data was set.
        return false;
    }

    /**
     * setMessageControls
     *
     * @param paramArrayList ArrayList
     * @param paramHwEditText1 HwEditText
     * @param paramHwEditText2 HwEditText
     * @param paramString String
     */
    public void setMessageControls(ArrayList<String> paramArrayList, HwEditText paramHwEditText1,
                             HwEditText paramHwEditText2, String paramString) {

    }

    /**
     * resumeDraftMessageInfomation
     *
     * @param paramMessage Message
     */
    public void resumeDraftMessageInfomation(EmailContent.Message paramMessage) {

    }

    /**
     * setMessageInfo
     *
     * @param paramMessage Message
     */
    public void setMessageInfo(EmailContent.Message paramMessage) {
    }

    /**
     * postMsg
     *
     * @param paramInt int
     */
    public void postMsg(int paramInt) {
    }

    /**
     * parseIntent
     *
     * @param paramIntent Intent
     */
    public void parseIntent(Intent paramIntent) {
    }
}
