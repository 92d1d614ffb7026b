/*
 * S/MIME implementation of the item-operation fetch hooks, active only when the S/MIME feature was
 * enabled at construction. storeCachedMessage sets the fetched message's id from the server-side
 * id string and stores its cached S/MIME content. updateSecurity and updateInLineAttachments add
 * values to the caller's message update builder. For Microsoft-domain accounts, the latter also
 * queues attachment updates that copy Content-IDs from the parsed attachments onto stored rows
 * that lack them.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.security.SmimeCacheTools;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.exchange.Eas;

import java.util.ArrayList;

/**
 * class for parsing item operations fetch responses.
 *
 */
/* HlDoc(clsbrief): Class of HnItemOperationsFetchParserExImpl(Feature){desc:-class for parsing item
   operationsfetch mails of EAS protocol} */
public class HnItemOperationsFetchParserExImpl extends HnItemOperationsFetchParserEx {
    private static final String TAG = "ItemFetchParserEx";
    private boolean mIsSmimeEnabled;

    public HnItemOperationsFetchParserExImpl() {
        // Read once; later changes to the feature setting do not reach this instance.
        mIsSmimeEnabled = SmimeUtilities.isHnSmimeEnabled();
    }

    @Override
    public void storeCachedMessage(EmailContent.Message amsg, Context context, String sId) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (sId == null || amsg == null) {
            return;
        }
        try {
            // A non-numeric sId is logged and skipped; the message is left as it was and nothing
            // is stored.
            amsg.id = Long.parseLong(sId);
            // Only S/MIME messages that are still new are stored.
            if (amsg.isSmimeSecured() && amsg.isNewMessage() && context != null) {
                SmimeCacheTools.storeCachedMessageToProvider(context.getContentResolver(), amsg);
            }
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "parse message id failed, msg:" + e.getMessage());
        }
    }

    @Override
    public void updateSecurity(EmailContent.Message nmsg, ContentProviderOperation.Builder msgBuilder) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (msgBuilder == null || nmsg == null) {
            return;
        }
        // Copies the parsed security bits onto the pending message update.
        msgBuilder.withValue("security", nmsg.security);
    }

    /* HlDoc(fundesc):updateInLineAttachments-update the inline attachments.
     * @The description:update the inline attachments.
     * @param context - application context information.
     * @param account -update account.
     * @param nmsg - upper msg.
     * @param msgOps - ops for update msg.
     * @param msgBuilder - builder for update msg.
     */
    @Override
    public void updateInLineAttachments(Context context, Account account, EmailContent.Message nmsg,
                        ArrayList<ContentProviderOperation> msgOps,
                        ContentProviderOperation.Builder msgBuilder) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (account == null) {
            return;
        }
        String domain = account.getDomain();
        // Accounts outside a Microsoft domain get no inline attachment updates.
        boolean isMicrosoftEas = Eas.isMicrosoftDomain(domain);
        if (!isMicrosoftEas) {
            return;
        }
        if (msgBuilder == null || nmsg == null) {
            return;
        }

        // update attachments for in-line attachments.
        if (updateInLineAttachments(context, nmsg, msgOps)) {
            // Size and the all-inline flag are added only when at least one attachment update was
            // queued.
            msgBuilder.withValue("attachmentSize", nmsg.attachmentSize)
                .withValue("flagAllAttachmentInline",
                    nmsg.allAttachmentsInline);
        }
    }

    /**
     * in-line attachment, update contentId.
     *
     * @param context - application context.
     * @param amsg - message.
     * @param ops - operations.
     * @return true or false to indicate the result.
     */
    private boolean updateInLineAttachments(final Context context, final Message amsg,
                                            final ArrayList<ContentProviderOperation> ops) {
        boolean isUpdated = false;
        // Stored rows are read by message id and paired by position with the parsed attachments.
        Attachment[] attachments = Attachment.getAttachments(context, amsg.id);
        final ArrayList<Attachment> expectAttachments = amsg.attachments;
        // A null or empty stored set, a null parsed list, or differing counts all leave ops
        // untouched and return false.
        if (attachments == null || expectAttachments == null || attachments.length == 0) {
            LogUtils.d(TAG, "attachments are empty");
            return isUpdated;
        }
        if (attachments.length != expectAttachments.size()) {
            LogUtils.w(TAG, "attachments are not match");
            return isUpdated;
        }

        LogUtils.w(TAG, "updateInLineAttachments-> not be here");
        for (int i = 0; i < attachments.length; i++) {
            Attachment expAtt = expectAttachments.get(i);
            Attachment att = attachments[i];
            // A pair is updated only when file names match, the stored row has no Content-ID and
            // the parsed one has one.
            if (!TextUtils.equals(expAtt.fileName, att.fileName) ||
                    !TextUtils.isEmpty(att.contentId) || TextUtils.isEmpty(expAtt.contentId)) {
                continue;
            }

            // Builds an update for the single attachment row at CONTENT_URI/<id>.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(Attachment.CONTENT_URI.buildUpon()
                            .appendPath(Long.toString(att.id)).build());
            builder.withValue("contentId", expAtt.contentId);
            // The MIME type is written only when it differs, so the update changes nothing else.
            if (!TextUtils.equals(att.mimeType, expAtt.mimeType)) {
                builder.withValue("mimeType", expAtt.mimeType);
            }
            ops.add(builder.build());
            LogUtils.i(TAG, "update attachment %d contentId", att.id);
            // Any one queued update makes the result true.
            isUpdated = true;
        }
        return isUpdated;
    }
}
