/*
 * Adjusts conversation list rows in two ways. It chooses which of two text views receives a styled
 * snippet, based on a stored display-type preference. It also draws an invite badge on
 * canceled-meeting conversations when a system property enables that. The property is read once in
 * the constructor and kept in a field, while the preference is read again on every display call.
 * customizeSenderDisplay and customizeSubjectDisplay mirror each other: with the subject on top,
 * the sender text goes into subjectTitle and the subject text into senderSnippetTitle, and the
 * reverse otherwise.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Spannable;

import com.android.email.Preferences;
import com.android.email.activity.setup.HnCustGeneralPreferencesImpl;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnCustConversationItemViewImpl extends HnCustConversationItemView {
    /**
     * Type code understood by getConversationFlag; any other type makes it return false.
     */
    private static final int CANCEL_MEETING = 1;

    private Context mContext;

    private boolean mIsSupportDeleteCanceledMeeting;

    public HnCustConversationItemViewImpl(Context context) {
        super(context);
        mContext = context;
        // The value must equal "true" exactly, so any other value, including the "false" default,
        // leaves the canceled-meeting badge off for the life of this object.
        mIsSupportDeleteCanceledMeeting =  ("true".equals(HnUtility.invokeSystemProperties(
                "ro.config.calendar_cancel",
                "false",
                "get")));
    }

    private boolean getConversationFlag(Conversation conversation, int type) {
        if (type == CANCEL_MEETING) {
            // 0x20 marks a canceled meeting
            return ((conversation.flags & 0x20) == 0x20);
        }
        return false;
    }

    /**
     * Returns true unless the "email_display_type" preference holds "1". A null context or null
     * preferences also give true, so subject-on-top is the default layout.
     */
    private boolean isSubjectOnTop() {
        if (null == mContext) {
            return true;
        }
        SharedPreferences sharedPreferences = Preferences.getSharedPreferences(mContext);
        if (sharedPreferences != null && "1".equals(
                        sharedPreferences.getString("email_display_type",
                                "0"))) {
            return false;
        }
        return true;
    }

    @Override
    public void customizeSenderDisplay(HwTextView senderSnippetTitle, HwTextView subjectTitle,
                                       Spannable styledSnippet) {
        // Both views must be present; if either is null, neither gets text.
        if (null != senderSnippetTitle && null != subjectTitle) {
            if (isSubjectOnTop()) {
                subjectTitle.setText(styledSnippet);
            } else {
                senderSnippetTitle.setText(styledSnippet);
            }
        }
    }

    @Override
    public void customizeSubjectDisplay(HwTextView senderSnippetTitle, HwTextView subjectTitle,
                                        Spannable styledSnippet) {
        if (null != senderSnippetTitle && null != subjectTitle) {
            if (isSubjectOnTop()) {
                senderSnippetTitle.setText(styledSnippet);
            } else {
                subjectTitle.setText(styledSnippet);
            }
        }
    }

    /**
     * Draw bitmap extend
     *
     * @param canvas                a canvas
     * @param currentPosX           a float
     * @param currentPosY           a float
     * @param itemViewModelExtended a ConversationItemViewModel
     */
    public void drawBitmapExtend(Canvas canvas, float currentPosX, float currentPosY,
                                 ConversationItemViewModel itemViewModelExtended) {
        // isShowInvite is true when the cancel bit is set and the item is checked, unread or
        // failed; the first checked-and-unread term adds nothing to the others. The badge is drawn
        // only when the bit is set and none of those states hold. For example, a read, unchecked,
        // non-failed canceled meeting gets the badge, but an unread one does not.
        if (mIsSupportDeleteCanceledMeeting) {
            boolean isShowInvite = getConversationFlag(itemViewModelExtended.conversation,
                    CANCEL_MEETING) &&
                    (itemViewModelExtended.isChecked && itemViewModelExtended.isUnread
                            || itemViewModelExtended.isChecked
                            || itemViewModelExtended.isUnread || itemViewModelExtended.isFailed);
            if (!isShowInvite && getConversationFlag(itemViewModelExtended.conversation,
                    CANCEL_MEETING)) {
                // The bitmap is decoded from resources again on every call and drawn at the given
                // position with no paint.
                canvas.drawBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_badge_invite_holo_light), currentPosX, currentPosY, null);
            }
        }
    }

    @Override
    public boolean isListDisplayTypeEnabled() {
        // Reports a static flag from the general preferences class; it does not depend on this
        // instance.
        return HnCustGeneralPreferencesImpl.IS_ENABLED_LIST_DISPLAY_TYPE;
    }
}
