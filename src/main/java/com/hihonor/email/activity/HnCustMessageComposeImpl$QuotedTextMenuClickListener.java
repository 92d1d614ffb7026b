/*
 * Handles clicks on the five style items that onActionModeStartedExtend adds to the quoted text's
 * action mode. Format and back call hideorShowStyleMenuItems to switch between the style items and
 * the other items, then invalidate the mode. Bold, italic and underline run document.execCommand
 * in the web view.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.view.ActionMode;
import android.view.MenuItem;

import com.android.mail.utils.LogUtils;
import com.hihonor.mail.compose.EditableWebView;

/**
 * Applies rich text styles to the quoted text from its action mode menu.
 */
class HnCustMessageComposeImpl$QuotedTextMenuClickListener
        implements MenuItem.OnMenuItemClickListener {
    /**
     * Owner of hideorShowStyleMenuItems and of the shared item ids that onMenuItemClick compares
     * against.
     */
    private final HnCustMessageComposeImpl mComposeImpl;

    private Context mContext;

    private ActionMode mActionMode;

    private EditableWebView mQuotedText;

    HnCustMessageComposeImpl$QuotedTextMenuClickListener(HnCustMessageComposeImpl composeImpl,
            Context context, ActionMode mode, EditableWebView editText) {
        mComposeImpl = composeImpl;
        mContext = context;
        mActionMode = mode;
        mQuotedText = editText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == HnCustMessageComposeImpl.FORMAT_ID) {
            // Shows back, bold, italic and underline and hides every other item, format included.
            mComposeImpl.hideorShowStyleMenuItems(mContext, mActionMode.getMenu(), true);
        } else if (item.getItemId() == HnCustMessageComposeImpl.BOLD_ID) {
            // #bold#
            mQuotedText.evaluateJavascript(
                    "(function(){ return document.execCommand(\"bold\");})()"
                    , null);
            // The mode is not invalidated here, so the style items stay visible and several styles
            // can be applied in a row.
            return true;
        } else if (item.getItemId() == HnCustMessageComposeImpl.ITALIC_ID) {
            // #italic#
            mQuotedText.evaluateJavascript(
                    "(function(){return document.execCommand(\"italic\");})()"
                    , null);
            return true;
        } else if (item.getItemId() == HnCustMessageComposeImpl.UNDERLINE_ID) {
            // #underline#
            mQuotedText.evaluateJavascript(
                    "(function(){return document.execCommand(\"underline\");})()"
                    , null);
            return true;
        } else if (item.getItemId() == HnCustMessageComposeImpl.BACK_ID) {
            // Reverses the format switch: the style items are hidden and every other item is made
            // visible again.
            mComposeImpl.hideorShowStyleMenuItems(mContext, mActionMode.getMenu(), false);
        } else {
            LogUtils.info("HnCustMessageComposeImpl", "unknown item id,do nothing.");
            return false;
        }
        // Redraws the action mode so the visibility changes made by format or back appear.
        mActionMode.invalidate();
        return true;
    }
}
