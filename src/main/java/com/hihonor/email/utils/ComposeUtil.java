/*
 * Collects static helpers for the mail compose screen. The main path is sendOrSaveMessage: it
 * copies a message's fields into ContentValues, picks an HTML or plain body, appends any quoted
 * text, opens the local attachments and hands all of it to the email provider through a send or
 * save call, then reads back the stored message id. addMessageRefDirtyFlagIfNeeded checks the
 * message flags, the source message's body, folder and attachments to decide whether to set the
 * 0x2000000 bit before sending. Other helpers build reply and forward subjects and quote headers,
 * wrap HTML for text direction, start the contacts picker, turn picked URIs or addresses into
 * parenthesised SQL lists, and delete drafts or attachments.
 */
package com.hihonor.email.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.text.util.Rfc822Token;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtility;
import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.mail.FormattedDateBuilder;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.HnCustMessageModification;
import com.android.mail.providers.MessageModification;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.QuotedTextOperations;
import com.hihonor.emailcommon.utility.SafeIntent;
import com.hihonor.emailcommon.utility.SecureStringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Has only static members and a private constructor, so it is never instantiated. Its one piece of
 * shared state is the constant data-directory path.
 */
public class ComposeUtil {
    // rtl regex
    // Arabic 0600-06FF
    // Arabic Supplement 0750-077F
    // Hebrew 0590-05FF
    // Arabic Presentation Forms-B FE70-FEFF
    private static final Pattern RTL_PATTERN = Pattern.compile(
            "[\u0600-\u06ff\u0750-\u077f\u0590-\u05ff\ufe70-\ufeff]");

    /**
     * Holds two host names compared exactly, after lower-casing, by isTrustedServer. A match makes
     * addMessageRefDirtyFlagIfNeeded set the 0x2000000 bit without any other check.
     */
    private static final String[] TRUSTED_SERVERS = {
            "ex.qq.com",
            "ex.exmail.qq.com",
    };

    /**
     * Resolved once when the class loads. isFileAtDataDirectory compares canonical file paths
     * against it as a prefix.
     */
    private static final String DATA_DIRECTORY = Environment.getDataDirectory().toString();

    private ComposeUtil() {
    }

    /**
     * Returns true if any attachment stored for the message is missing from the given list.
     */
    private static boolean hasUnmatchedAttachments(Context context, List<Attachment> attachments,
                                                   long messageId, boolean isForward) {
        // Copies the list into an array once, so each stored attachment is compared against the
        // same snapshot.
        Attachment[] attachmentArray = new Attachment[attachments.size()];
        attachments.toArray(attachmentArray);
        // A stored attachment counts as matched only if its contentUri equals one in the list.
        // Returns true on the first miss and false when the message has no stored attachments.
        for (EmailContent.Attachment attachment :
                EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId, isForward)) {
            if (!isAttachmentInList(attachment, attachmentArray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires both that the 0x20000 bit is clear and that the HTML body holds a quote marker. In
     * addMessageRefDirtyFlagIfNeeded this runs only after isMessageWithoutRef has returned false,
     * so the bit test is already known to pass there.
     */
    private static boolean isRefBodyDirty(EmailContent.Message msg) {
        return ((msg.flags & 0x20000) == 0) &&
                QuotedTextOperations.hasQuoteMarker(msg.html);
    }

    /**
     * 是否包含从右到左的文本内容。
     * <p>
     * 目前主要检测阿拉伯语言，希伯来语言
     *
     * @param cs 内容字符串序列。
     * @return true，如果是包含从有到左的语言的内容；否则返回false。
     */
    public static boolean containsRtlText(String cs) {
        // A null or empty string has no RTL text. Otherwise one character in any listed range is
        // enough, so "abc" followed by a single Hebrew letter returns true.
        if (TextUtils.isEmpty(cs)) {
            return false;
        }
        return RTL_PATTERN.matcher(cs).find();
    }

    /**
     * 判断是否源邮件来自同步文件夹中
     *
     * @param context   上下文
     * @param messageId 邮件id
     */
    private static boolean isSourceMessageFromSynced(Context context, long messageId) {
        // Reads two columns of the message row: the server id and the owning mailbox key. The
        // mailbox key then selects the mailbox row.
        String[] proj = new String[] {
                "syncServerId",
                "mailboxKey",
        };
        boolean isSynced = true;
        // 获取邮件的serverId与所属文件夹id
        String[] res = Utility.getRowColumns(
                context, EmailContent.Message.CONTENT_URI, messageId, proj);
        String mailboxServerId = null;
        String syncedMailboxServerId = null;
        if (res != null) {
            mailboxServerId = res[0];
            long mailboxId = HnUtils.parseLongOrDefault(res[1], -1L);
            // 获取邮件所属文件夹的mServerId
            String[] mailboxRes = Utility.getRowColumns(context, Mailbox.CONTENT_URI, mailboxId
                    , "serverId");
            if (mailboxRes != null) {
                syncedMailboxServerId = mailboxRes[0];
            }
        }
        // Reports "not synced" only when both ids are null, which includes a missing message row
        // and a mailbox row that cannot be read. A non-null value in either column keeps the
        // result true.
        if (mailboxServerId == null && syncedMailboxServerId == null) {
            isSynced = false;
        }
        return isSynced;
    }

    /**
     * HTML wins over plain text. Plain text is converted to HTML, and when both inputs are null
     * the result is an empty string rather than null.
     */
    public static String toHtmlText(String htmlText, String text) {
        if (htmlText != null) {
            return TextUtilities.processHtml(htmlText);
        } else if (text != null) {
            return TextUtilities.textToHtml(text);
        } else {
            return "";
        }
    }

    /**
     * 将html内容中的附件src地址转换为附件中的cid,使其能在html中显示为图片。
     *
     * @param htmlContent HTML内容。
     * @param listAtt     支持转换的附件对象列表。
     * @return 转换打cid后的HTML内容。
     */
    public static String reconvertHtmlContent(String htmlContent,
                                              ArrayList<EmailContent.Attachment> listAtt) {
        // A null or empty body is returned as it was, so callers get back the same null or empty
        // value.
        if (TextUtils.isEmpty(htmlContent)) {
            LogUtils.w("ComposeUtil", "reconvertHtmlContent-->htmlContent is empty");
            return htmlContent;
        }

        String content = htmlContent;
        // replace inline images' URI with cids
        int cnt = listAtt.size();
        // Each attachment rewrites the body in turn, so later replacements see the output of
        // earlier ones. An empty list returns the content unchanged.
        for (int i = 0; i < cnt; i++) {
            EmailContent.Attachment attachment = listAtt.get(i);
            // Matches the whole quoted src attribute, including the quotes. The replacement adds a
            // leading space and a cid: prefix before the attachment's contentId.
            String contentIdRegx = "src=\"" + attachment.getHtmlSrc() + "\"";
            LogUtils.d("ComposeUtil",
                    "reconvertHtmlContent->contentIdRe: " + contentIdRegx);
            content = SecureStringUtils
                    .replaceAll(content, contentIdRegx,
                            " src=\"cid:" + attachment.contentId + "\"");
        }
        return content;
    }

    /**
     * Never throws and never returns null. A null context, a missing resource or any other
     * exception all yield an empty string, and the failure is logged.
     */
    public static String safeGetQuantityString(Context context, int id, int quantity
            , Object... objects) {
        String result = "";
        if (context == null) {
            return result;
        }
        try {
            result = context.getResources().getQuantityString(id, quantity, objects);
        } catch (Resources.NotFoundException e) {
            LogUtils.w("ComposeUtil", "safeGetString->ex:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("ComposeUtil", "safeGetString Unknown exception");
        }
        return result;
    }

    /**
     * Turns a compose-screen message into provider ContentValues and sends or saves it with a
     * provider call. On success it writes the new row id back into message.id, so a later save
     * updates that row instead of inserting a new one. Returns early and does nothing for a null
     * context or message, or when accountKey is -1.
     */
    public static void sendOrSaveMessage(Context context,
                                         EmailContent.Message message,
                                         String action,
                                         boolean isSend,
                                         ArrayList<EmailContent.Attachment> localAttachments) {
        if (message == null || context == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        final Uri fullUri;

        final long messageId = message.id;
        final long sourceMessageId = message.accountKey;
        // The provider call is addressed to the account's uiaccount URI, so a message without an
        // account cannot be routed and the method stops here.
        if (sourceMessageId != -1L) {
            fullUri = EmailProvider.uiUri("uiaccount", sourceMessageId);
        } else {
            LogUtils.d("ComposeUtil", "sendMessage->no account found for message " + messageId);
            return;
        }
        // Empty or null address lists become empty arrays through tokenizeAddresses, so every
        // recipient key is always written.
        final ContentValues cv = new ContentValues();
        MessageModification.putToAddresses(cv, tokenizeAddresses(message.toAddresses));
        MessageModification.putCcAddresses(cv, tokenizeAddresses(message.ccAddresses));
        MessageModification.putBccAddresses(cv, tokenizeAddresses(message.bccAddresses));

        MessageModification.putFromAddress(cv, message.from);

        MessageModification.putSubject(cv, message.subject);

        if (!TextUtils.isEmpty(message.replyTo)) {
            MessageModification.putReplyTo(cv, message.replyTo);
        }

        if (!TextUtils.isEmpty(message.inReplyTo)) {
            MessageModification.putInReplyTo(cv, message.inReplyTo);
        }
        if (!TextUtils.isEmpty(message.references)) {
            MessageModification.putReferences(cv, message.references);
        }

        // isHtmlBody records whether the body came from the HTML field. It later forces
        // putBodyHtml even when rich text is not otherwise chosen. Plain text only has its
        // newlines turned into br tags.
        String body = "";
        int isHtmlBody = 0;
        //如果没有构造好的html回复文本，直接采用正文，避免多余的字符拼接产生
        if (!TextUtils.isEmpty(message.html)) {
            body = message.html;
            isHtmlBody = 1;
        } else {
            if (!TextUtils.isEmpty(message.text)) {
                body = QuotedTextOperations.convertNewlinesToBr(message.text);
            }
        }
        // An empty body becomes one space. With no body at all, the quote start position below
        // would be 1, not 0.
        String htmlText = body;
        if (TextUtils.isEmpty(htmlText)) {
            // Do not send an empty html body to server.
            htmlText = " ";
        }

        StringBuilder htmlBody = new StringBuilder(htmlText);
        final String quotedText = message.quotedText;

        final boolean includeQuotedText =
                !TextUtils.isEmpty(quotedText);
        // The marker check must run on the raw action, before getActualActionString rewrites it.
        // The rewritten action is what getActionType compares against the four known intent
        // actions.
        boolean isRichFormatText = HnCustUtility.getInstance()
                .isActionContainsEmlString(action,
                        "::emlaction::");
        action = HnCustUtility.getInstance().getActualActionString(action,
                "::emlaction::", isRichFormatText);
        final int actionType = getActionType(action);
        // The quote start position is the body length before appending. For a body of "Hi",
        // quotedText begins at index 2. Forward is recorded only when the action type is 2.
        if (includeQuotedText) {
            int quotePos = htmlBody.length();
            htmlBody.append(quotedText);
            MessageModification.putQuoteStartPos(cv, quotePos);
            MessageModification.putForward(cv, actionType == 2);
        } else {
            // explicitly set quote start to -1 for the case the hold quote
            // is removed by the user. This is necessary since MessageModification
            // doesn't modify the db value when a null(i.e. ContentValues.Remove)
            // value is provided.
            MessageModification.putQuoteStartPos(cv, -1);
        }
        // The same 0x20000 bit that isMessageWithoutRef tests, inverted: a clear bit means the
        // referenced message content is appended.
        boolean hasRefMessage =
                (message.flags & 0x20000) == 0;
        MessageModification.putAppendRefMessageContent(cv, hasRefMessage);
        // Edit-draft actions (type 3) and unknown actions get different draft types: 3 maps to -1
        // and -1 maps to 1 in toModificationType.
        MessageModification.putDraftType(cv, toModificationType(actionType));
        // A message with a source always stores an HTML body, plus a uimessage URI pointing at the
        // source as the reference id.
        if (message.sourceKey > 0) {
            // save the source message's id on the destination
            MessageModification
                    .putBodyHtml(cv, htmlBody.toString());

            Uri ref = EmailProvider.uiUri("uimessage", message.sourceKey);
            MessageModification.putRefMessageId(cv, ref.toString());
        } else {
            // HTML is chosen for eml actions, when rich text is supported, when the body came from
            // message.html, or when HTML is preferred and there is no plain text. Only in the
            // remaining case does the body go in as plain text.
            if (isRichFormatText || HnCustUtility.getInstance()
                    .checkRichFormatTextFlagSupported()
                    || (isHtmlBody == 1) || (HnUtility.isHtmlBodyPreferred()
                    && message.text == null)) {
                // html body for eml actions, rich text, html replies and messages without plain text
                MessageModification
                        .putBodyHtml(cv, htmlBody.toString());
            } else {
                MessageModification.putBody(cv, htmlBody.toString());
            }
        }

        if (HnUtility.isMeetingForwardSupported(context)) {
            // keep the original meeting info of the message
            if (!TextUtils.isEmpty(message.meetingInfo)) {
                MessageModification.putMeetingInfo(cv, message.meetingInfo);
            }
        }
        // The custom modification object also receives the meeting info, whether or not the
        // meeting-forward check above passed.
        HnCustMessageModification custMsgModification =
                HnCustUtils.createObj(HnCustMessageModification.class);
        custMsgModification.putMeetingInfo(cv, message.meetingInfo);
        MessageModification.putPriority(cv, message.priority);

        // Attachments travel two ways: serialized metadata under "attachments", and the open
        // descriptors built next, which go into the bundle under "opened_fds".
        cv.put("attachments", EmailContent.Attachment.serializeAttachments(localAttachments));

        Bundle originalFds = initializeAttachmentFds(context, localAttachments);

        MessageModification.putFlags(cv, message.flags);

        // _id is added only for a message that is already saved, so the provider can tell an
        // update from a new insert.
        if (message.isSaved()) {
            cv.put("_id", message.id);
        }
        if (HnUtility.isSmimeEnabled()) {
            cv.put("security", message.security);
        }

        ContentResolver resolver = context.getContentResolver();
        // A null bundle or one without "messageUri" leaves message.id unchanged.
        Bundle result = callSendOrSaveMethod(resolver, fullUri, isSend, cv, originalFds);
        // The id is the last path segment of the returned URI. A segment that is not a number sets
        // the id to -1, so the message counts as unsaved again.
        if (result != null && result.containsKey("messageUri")) {
            Uri messageUri = null;
            messageUri = result.getParcelable("messageUri");
            //If messageUri is not valid,will set mid = -1
            if (messageUri != null) {
                try {
                    message.id = Long.parseLong(messageUri.getLastPathSegment());
                } catch (NumberFormatException ex) {
                    LogUtils.e("ComposeUtil",
                            "messageUri = " + messageUri.toString());
                    message.id = -1;
                }
            }
        }
        long timeConsuming = System.currentTimeMillis() - startTime;
        LogUtils.d("ComposeUtil", "sendOrSaveMessage->consuming:" + timeConsuming + "ms;");
    }

    /**
     * Starts the multi-select email picker from a Fragment. A null fragment, a missing picker
     * activity or a refused permission are only logged, so the caller gets no signal that nothing
     * started. requestType is not read.
     */
    public static void startContactsActivityForFragment(Fragment fragment, int code,
                                                        int requestType) {
        Fragment activity = fragment;
        if (activity == null) {
            LogUtils.w("ComposeUtil", "startContactsActivityForResult->activity is null");
            return;
        }
        Intent intent = createContactsPickIntent();
        try {
            activity.startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("ComposeUtil",
                    "startContactsActivityForResult->Email address not found! e:"
                            + e.getMessage(), e);
        } catch (SecurityException e) {
            LogUtils.e("ComposeUtil",
                    "startContactsActivityForResult->Permission forbidden"
                            + e.getMessage());
        }
    }

    /**
     * Same as the Fragment variant, but returns true only when startActivityForResult returned
     * without throwing. It returns false for a null activity and for both caught exceptions.
     */
    public static boolean startContactsActivityForActivity(Activity act, int code, int requestType) {
        Activity activity = act;
        if (activity == null) {
            LogUtils.w("ComposeUtil", "startContactsActivityForResult->activity is null");
            return false;
        }
        Intent intent = createContactsPickIntent();
        try {
            activity.startActivityForResult(intent, code);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e("ComposeUtil",
                    "startContactsActivityForResult->Email address not found! e:"
                            + e.getMessage(), e);
        } catch (SecurityException e) {
            LogUtils.e("ComposeUtil",
                    "startContactsActivityForResult->Permission forbidden"
                            + e.getMessage());
        }
        return false;
    }

    /**
     * A null or empty list returns a zero-length array. Otherwise the output array has one entry
     * per address, in the same order.
     */
    private static String[] tokenizeAddresses(ArrayList<Address> addresses) {
        if (addresses != null && addresses.size() != 0) {
        } else {
            return new String[0];
        }
        int size = addresses.size();
        String[] addressArray = new String[size];
        for (int i = 0; i < size; i++) {
            Address address = addresses.get(i);
            // Rfc822Token joins the personal name and the address with an empty comment, giving
            // the usual name-and-angle-bracket form when a name is present.
            Rfc822Token tokenized = new Rfc822Token(address.getPersonal(),
                    address.getAddress(), "");
            addressArray[i] = tokenized.toString();
        }
        LogUtils.d("ComposeUtil", "tokenizeAddresses start size is %d, last size is %d",
                size, addresses.size());
        return addressArray;
    }

    /**
     * Null and empty input come back as they were, so callers never get an empty div.
     */
    public static String wrapAutoDirection(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return "<div dir=\"auto\">" + text + "</div>";
    }

    /**
     * Unlike wrapAutoDirection, this forces right-to-left through an inline style rather than
     * letting the browser detect the direction. Empty or null text is returned unchanged.
     */
    public static String wrapRtlDirection(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return "<div style=\"direction: rtl\">" + text + "</div>";
    }

    /**
     * Decides whether to set the 0x2000000 bit on msg.flags before sending. Cheap tests go first:
     * the server list and chat mode, then flag bits 2, 0x8000000 and 1. Only after those does it
     * query the provider for the source message's folder and attachments. The method changes msg
     * in place and returns nothing, and serverAddress must not be null.
     */
    public static void addMessageRefDirtyFlagIfNeeded(String serverAddress,
                                               Context context, EmailContent.Message msg,
                                                      List<Attachment> allAttachments) {
        String result = "addMessageRefDirtyFlagIfNeeded-->";
        // 0x2000000: smart forward is not supported for this message
        if (ComposeUtil.isTrustedServer(serverAddress) ||
                Preferences.getInstance(context).isConversationChatMode()) {
            msg.flags |= 0x2000000;
            result += "isNotSupportSmartSendServer(serverAddress)";
        } else if ((msg.flags & 2) != 0 ||
                0 != (msg.flags & 0x8000000) ||
                (0 != (msg.flags & 1))) {
            // The checks run in order and stop at the first one that sets the bit: no referenced
            // body, a dirty referenced body, a source outside a synced folder, and finally
            // mismatched attachments.
            if (isMessageWithoutRef(msg.flags)) {
                // 如果正文未保存下来，则不支持智能转发
                msg.flags |= 0x2000000;
                result += "isMessageWithoutRef --> msg.mFlags |= " +
                        "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ";
            } else if (isRefBodyDirty(msg)) {
                // 如果原始正文已经不标准，需要去掉，则不支持智能转发
                msg.flags |= 0x2000000;
                result += "isRefMessageBodyIsDirty --> msg.mFlags |= " +
                        "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ";
            } else if (!ComposeUtil.isSourceMessageFromSynced(context, msg.sourceKey)) {
                // 如果来自于非同步邮箱，则不支持智能转发
                msg.flags |= 0x2000000;
                result += "isSourceMessageFromSynced --> msg.mFlags |= " +
                        "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ";
            } else {
                int flag = msg.flags;
                // The attachment lookup is told "forward" only when bit 0x8000000 is clear and bit
                // 1 is set. This value is passed as isForward to restoreAttachmentsWithMessageId.
                boolean isForward = (flag & 0x8000000) == 0
                        && ((flag & 1) != 0);
                // The source message's stored attachments must all appear, by content URI, in
                // allAttachments. One missing entry is enough to set the bit.
                if (ComposeUtil.hasUnmatchedAttachments(context, allAttachments,
                        msg.sourceKey, isForward)) {
                    msg.flags |= 0x2000000;
                    LogUtils.w("ComposeUtil", result + "isRefAttachmentDirty --> msg.mFlags |= "
                            + "Message.FLAGS_NO_SUPPORTS_SMART_FORWARD; ");
                }
                // This branch returns early, so the summary warning below is skipped. It logs only
                // when the attachment check sets the bit.
                return;
            }
        } else {
            result += "msg.mFlags & " +
                    "Message.FLAG_TYPE_FORWARD == 0 and 0 == (msg.mFlags & " +
                    "Message.FLAG_TYPE_FORWARD)  and 0 == (msg.mFlags & " +
                    "Message.FLAG_TYPE_REPLY)";
        }
        LogUtils.w("ComposeUtil", result);
    }

    /**
     * A stored attachment with a null contentUri is never considered present, which makes
     * hasUnmatchedAttachments return true for it.
     */
    private static boolean isAttachmentInList(EmailContent.Attachment attachment,
                                              Attachment[] allAttachments) {
        final String attachmentContentUri = attachment.contentUri;
        if (attachmentContentUri == null) {
            return false;
        }

        for (Attachment newAttachment : allAttachments) {
            if (attachmentContentUri.equals(newAttachment.contentUri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the send (or save) method of a ContentProvider with the message in {@code values}.
     *
     * @param resolver        The {@link ContentResolver} to be used.
     * @param contentProvider The {@link Uri} of a content provider to call send/save in.
     * @param send            true if the message must be sent, otherwise it will be saved.
     * @param values          The message to send or save.
     * @param originalFds     An optional {@link Bundle} of open file handles to use instead of
     *                        opening the message attachments.
     * @return The {@link Bundle} returned by the provider.
     */
    private static Bundle callSendOrSaveMethod(final ContentResolver resolver,
                                               final Uri contentProvider, final boolean send, final ContentValues values,
                                               final Bundle originalFds) {
        // Copies ContentValues into a Bundle, because ContentResolver.call takes a Bundle. Only
        // String, Boolean, Integer and Long values are copied. Any other type is logged and left
        // out of the bundle.
        final Bundle bundle = new Bundle(values.size());
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            final Object value = entry.getValue();
            final String key = entry.getKey();
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else {
                LogUtils
                        .e("ComposeUtil", "Unexpected object type: %s", value.getClass()
                                .getName());
            }
        }

        // The descriptor bundle is nested under one key only when at least one attachment was
        // given. initializeAttachmentFds returns null for an empty list.
        if (originalFds != null) {
            bundle.putParcelable("opened_fds", originalFds);
        }
        // The same provider URI selects the provider and is also passed as the string argument.
        // The boolean picks one of two method names.
        return resolver.call(contentProvider, send ? "send_message" : "save_message",
                contentProvider.toString(), bundle);
    }

    /**
     * 调用更新附件标志的方法
     *
     * @param msgId         邮件ID。
     * @param haveAttachMent 邮件是否有附件。
     * @param context       上下文。
     */
    public static void updateAttachmentFlag(Context context, long msgId, boolean haveAttachMent) {
        // Returns without calling the provider when context is null. There is no return value, so
        // the caller cannot tell whether the flag was updated.
        if (context == null) {
            LogUtils.w("ComposeUtil",
                    "callUpdateAttachmentFlagMethod->context is null and return");
            return;
        }
        // The message id appears twice: as the last path segment of the uimessage URI and as the
        // string argument of the call.
        Uri fullUri = EmailProvider.uiUri("uimessage", msgId);
        Bundle args = new Bundle();
        args.putBoolean("hasAttachment", haveAttachMent);
        context.getContentResolver().call(fullUri, "updateAttachmentFlagMethod",
                String.valueOf(msgId), args);
    }

    public static void markSyncedMessageRead(Context context, EmailContent.Message msg) {
        // Runs only for a saved message (id not -1). It sets flagRead to 1 on the syncedMessage
        // URI and passes no selection.
        if (context != null && msg != null && msg.id != -1L) {
            ContentValues cv = new ContentValues();
            cv.put("flagRead", 1);
            Uri messageUri = EmailProvider.uiUri("syncedMessage", msg.id);
            context.getContentResolver().update(messageUri, cv, null, null);
        }
    }

    /**
     * Never throws. If building the subject fails, the fallback is simply the prefix, or nothing
     * for an empty prefix, followed by the old subject unchanged.
     */
    public static String constructReplyForwardSubject(String oldSubject, String replyFWDPrefix) {
        String result;
        try {
            result = constructReplyForwardSubjectInternal(oldSubject, replyFWDPrefix);
        } catch (Exception e) {
            LogUtils.w("ComposeUtil", "constructReplyForwardSubject->", e);
            //当出现异常时，直接采用未处理的回复转发的主题
            result = (TextUtils.isEmpty(replyFWDPrefix) ? "" : replyFWDPrefix) + oldSubject;
        }
        return result;
    }

    /**
     * Strips one leading prefix of up to three letters followed by ": ", then prepends the new
     * prefix to the normalized rest. For "Re: Hello": index 2 is ':' followed by a space, so
     * subjectStart is 2 and the rest is "Hello".
     */
    private static String constructReplyForwardSubjectInternal(String oldSubject,
                                                               String replyFWDPref) {
        int subjectStart = -1;
        String subject = oldSubject;
        // A null or empty old subject returns just the new prefix. No normalization runs and no
        // separator is added.
        if (subject == null || subject.length() == 0) {
            LogUtils.w("ComposeUtil",
                    "constructReplyForwardSubjectInternal->oldSubject is null or length==0");
            return replyFWDPref;
        }
        // Finds first colon within first 4 characters, returns -1 if not found
        final int subjectLength = subject.length();
        // Only the first four characters are scanned, so the colon must sit at index 3 or earlier:
        // three letters at most, as in "Fwd: ".
        final int limit = subjectLength >= 4 ? 4 : subjectLength;
        // Any non-letter before a valid ": " ends the scan with no prefix found. That includes a
        // colon not followed by a space, so "Re:" of length 3 keeps its text.
        for (int i = 0; i < limit; i++) {
            if (subject.charAt(i) == ':' && i + 1 < subjectLength
                    && subject.charAt(i + 1) == ' ') {
                subjectStart = i;
                break;
            } else if (!Character.isLetter(subject.charAt(i))) {
                LogUtils
                        .w("ComposeUtil",
                                "constructReplyForwardSubjectInternal->not letter char:"
                                        + subject.charAt(i));
                subjectStart = -1;
                break;
            }
            LogUtils.d("ComposeUtil", "constructReplyForwardSubjectInternal-> do nothing");
        }
        // A subject that is only the prefix, such as "Re: " of length 4, leaves nothing after
        // index 4 and becomes empty.
        if (subjectStart != -1) {
            if (subjectLength > subjectStart + 2) {
                subject = subject.substring(subjectStart + 2);
            } else {
                subject = "";
            }
        }
        subject = replyFWDPref + HnUtils.normalizeSubject(subject);
        return subject;
    }

    /**
     * Asks for a pick on the email-address data type of the contacts provider. The extra asks the
     * picker to allow several selections.
     */
    private static Intent createContactsPickIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.cursor.dir/email_v2");
        intent.putExtra("com.hihonor.community.action.MULTIPLE_PICK", true);
        return intent;
    }

    /**
     * Builds the WHERE clause from the id list and deletes those attachment rows. A null context
     * returns early, and any exception during the delete is logged and dropped.
     */
    public static void deleteAttachments(List<Long> list, Context context) {
        if (context == null) {
            LogUtils.w("ComposeUtil", "deleteAttachments return, context is null.");
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            String whereClause = SearchUtil.buildIdInClause(list, true);
            LogUtils
                    .d("ComposeUtil", "deleteAttachments->attachment delete, where:" + whereClause);
            resolver.delete(EmailContent.Attachment.CONTENT_URI, whereClause, null);
        } catch (IllegalStateException e) { // 捕获非法状态异常
            LogUtils.w("ComposeUtil", "deleteAttachments->", e);
        } catch (IllegalArgumentException e) { // 捕获非法参数异常
            LogUtils.w("ComposeUtil", "deleteAttachments->", e);
        } catch (SQLException e) {
            LogUtils.w("ComposeUtil", "deleteAttachments->", e);
        } catch (Exception e) {
            LogUtils.w("ComposeUtil", "deleteAttachments Unknown exception");
        }
    }

    /**
     * 删除邮件
     *
     * @param context 上下问。
     * @param message 所需要删除的邮件。
     */
    public static void deleteMessage(Context context, EmailContent.Message message) {
        // A null message is ignored. An unsaved message (id -1) needs no provider call.
        if (message == null) {
            return;
        }
        if (message.id != -1L) {
            ContentValues cv = new ContentValues();
            cv.put("_id", message.id);
            try {
                Uri messageUri = EmailProvider.uiUri("uimessage",
                        message.id);
                LogUtils.d("ComposeUtil", "deleteMessage->uimessage"
                        + " delete draft.mId:" + message.id);
                context.getContentResolver().delete(messageUri, null, null);
            } catch (IllegalStateException e) { // 捕获非法状态异常
                LogUtils.w("ComposeUtil", "deleteMessage->", e);
            } catch (IllegalArgumentException e) { // 捕获非法参数异常
                LogUtils.w("ComposeUtil", "deleteMessage->", e);
            } catch (SQLException e) {
                LogUtils.w("ComposeUtil", "deleteMessage->", e);
            } catch (Exception e) {
                LogUtils.w("ComposeUtil", "deleteMessage Unknown exception");
            }
            // Runs after the catches, so the id is reset to -1 even when the delete threw. The
            // object is then treated as unsaved either way.
            message.id = -1L;
        }
    }

    /**
     * Maps the four known compose intent actions to 0 to 3. Any other string, including null,
     * gives -1.
     */
    private static int getActionType(String action) {
        // -1 when the action is not reply, reply all, forward or edit draft.
        int messageType = -1;
        if ("com.android.email.intent.action.REPLY".equals(action)) {
            messageType = 0;
        } else if ("com.android.email.intent.action.REPLY_ALL".equals(action)) {
            messageType = 1;
        } else if ("com.android.email.intent.action.FORWARD".equals(action)) {
            messageType = 2;
        } else if ("com.android.email.intent.action.EDIT_DRAFT".equals(action)) {
            messageType = 3;
        }
        return messageType;
    }

    /**
     * Returns a parenthesised, comma-separated id list built from the URIs that contain strUri and
     * end in a numeric id, or null when none qualify. Note that getIdsFromUriList removes one null
     * entry from the caller's list.
     */
    public static String getContactsResultIds(ArrayList<Uri> uris, String strUri) {
        if (uris == null || uris.isEmpty() || TextUtils.isEmpty(strUri)) {
            LogUtils.w("ComposeUtil", "getContactsResultIds->param is null");
            return null;
        }
        LogUtils.d("ComposeUtil", "getContactsResultIds->collecting contacts");
        final String dataUri = strUri;
        final ArrayList<Uri> collections = uris;
        String dataStr = getIdsFromUriList(dataUri, collections);
        if (TextUtils.isEmpty(strUri) || TextUtils.isEmpty(dataStr)) {
            LogUtils.w("ComposeUtil", "getEmailAddressFromContacts->"
                    + "uri or ids is error,dataUri is "
                    + (TextUtils.isEmpty(strUri) ? " empty " : strUri)
                    + "ids is " + (TextUtils.isEmpty(dataStr) ? " empty " : dataStr));
            return null;
        }
        return dataStr;
    }

    /**
     * Prefers the multi-select URI list extra and falls back to the single intent data URI.
     * Returns null rather than an empty list when nothing usable is found.
     */
    public static ArrayList<Uri> getUrisFromIntent(Intent intent) {
        if (intent == null) {
            LogUtils.w("ComposeUtil", "getUriWithoutId->collects is empty");
            return null;
        }
        ArrayList<Uri> collectsArray = SafeIntent.getParcelableArrayListExtra(intent,
                "SelItemData_KeyValue");
        //when the array is null, we take the intent.getData() as one.
        if (collectsArray == null) {
            collectsArray = new ArrayList<>();
            Uri data = intent.getData();
            if (data != null) {
                collectsArray.add(data);
            }
        }
        // ArrayList.remove(Object) drops only the first match, so the loop repeats until every
        // null entry is gone.
        while (collectsArray.contains(null)) {
            collectsArray.remove(null);
        }
        if (collectsArray.size() == 0) {
            LogUtils.w("ComposeUtil", "getUriWithoutId->collects is empty after remove null");
            return null;
        }
        return collectsArray;
    }

    /**
     * Converts the action type from getActionType into the draft type stored with the message:
     * -1→1, 0→2, 1→3, 2→4. Any other value, such as 3 for edit draft, stays -1.
     */
    private static int toModificationType(int actionType) {
        int modType = -1;
        switch (actionType) {
            case -1:
                modType = 1;
                break;
            case 0:
                modType = 2;
                break;
            case 1:
                modType = 3;
                break;
            case 2:
                modType = 4;
                break;
            default:
                break;
        }
        return modType;
    }

    /**
     * 从路径中获取文件名称
     *
     * @param path 路径
     */
    public static String getFileNameFromPath(String path) {
        // Returns everything after the last '/'. "a/b.txt" gives "b.txt", a path without a slash
        // is returned whole, and "a/" gives "". Null or empty input gives "".
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty("/")) {
            return "";
        }
        String fileName = path;
        int lastSlash = fileName.lastIndexOf("/");
        if (lastSlash != -1) {
            fileName = fileName.substring(lastSlash + 1);
        }
        return fileName;
    }

    /**
     * Keeps only URIs whose string contains strUri and whose last segment parses as a long. For
     * two matching URIs ending in 5 and 7, the result is "(5,7)".
     */
    private static String getIdsFromUriList(String strUri, ArrayList<Uri> uriList) {
        if (uriList == null || uriList.size() == 0) {
            LogUtils.w("ComposeUtil", "getIdsFromUriList->"
                    + " list is null");
            return null;
        } else {
            // Removes at most one null. A second null would still be in the list when the loop
            // below reads it.
            uriList.remove(null);
        }
        if (0 == uriList.size()) {
            LogUtils.w("ComposeUtil", "getIdsFromUriList->"
                    + " list is zero");
            return null;
        }
        StringBuilder selsb = new StringBuilder("(");
        final String stringUrl = strUri;
        final ArrayList<Uri> uris = uriList;
        boolean idHas = false;
        int uriSize = uris.size();
        for (int i = 0; i < uriSize; ++i) {
            Uri viewUri = uris.get(i);
            if (!viewUri.toString().contains(stringUrl)) {
                LogUtils
                        .e("ComposeUtil",
                                "getPathWithoutId->has different path " + viewUri.toString());
                continue;
            }
            String id = getValidateIdFromUri(viewUri);
            if (TextUtils.isEmpty(id)) {
                LogUtils
                        .w("ComposeUtil", "getPathWithoutId->path without id in "
                                + viewUri.toString());
                continue;
            }
            selsb.append(id);
            selsb.append(",");
            idHas = true;
        }
        if (!idHas) {
            LogUtils.w("ComposeUtil", "getIdsFromUriList->"
                    + " has no id found");
            return null;
        } else {
            // Drops the trailing comma left by the last appended id before the closing parenthesis
            // is added.
            selsb.deleteCharAt(selsb.length() - 1);
        }
        selsb.append(")");

        return selsb.toString();
    }

    /**
     * 获取引用原文的信息头
     *
     * @param context 上下文
     * @param message 邮件
     */
    public static String getIntroText(Context context, EmailContent.Message message) {
        // Builds the plain-text header placed above quoted original text. It starts with two blank
        // lines and a banner, ends with one line separator, and puts each field on its own line.
        if (context == null || message == null) {
            LogUtils.w("ComposeUtil", "getIntroText-> context or message is null");
            return "";
        }
        // 处理正文中增加引用原文信息
        StringBuilder sb = new StringBuilder();
        // Each field line uses quoted_message_format_string with a label and a value, formatted in
        // Locale.ENGLISH so that format conversions do not depend on the device locale.
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());
        sb.append("-------- ").append(context
                .getString(R.string.quoted_message_info))
                .append(" --------");

        // from
        String quotedTextFormat = context.getString(R.string.quoted_message_format_string);
        String from = Address.fromHeaderToString(message.from);
        if (from == null) {
            from = "";
        }
        sb.append(System.lineSeparator());
        sb.append(String.format(Locale.ENGLISH, quotedTextFormat,
                context.getString(R.string.quoted_message_from), from));

        // date
        if (message.timeStamp > 0) {
            // The date line appears only for a positive timestamp. A message with no time simply
            // has no date row.
            CharSequence dateString = new FormattedDateBuilder(context).formatDateLong(message.timeStamp);
            sb.append(System.lineSeparator());
            sb.append(String.format(Locale.ENGLISH, quotedTextFormat,
                    context.getString(R.string.quoted_message_date), dateString));
        }
        // to
        String to = Address.fromHeaderToString(message.to);
        // To and Cc rows are left out when the header decodes to null. From and Subject are always
        // written, with an empty value when missing.
        if (to != null) {
            sb.append(System.lineSeparator());
            sb.append(String.format(Locale.ENGLISH, quotedTextFormat,
                    context.getString(R.string.quoted_message_to), to));
        }
        // cc
        String cc = Address.fromHeaderToString(message.cc);
        if (cc != null) {
            sb.append(System.lineSeparator());
            sb.append(String.format(Locale.ENGLISH, quotedTextFormat,
                    context.getString(R.string.quoted_message_cc), cc));
        }

        String subject = message.subject;
        if (subject == null) {
            subject = "";
        }
        sb.append(System.lineSeparator());
        sb.append(String.format(Locale.ENGLISH, quotedTextFormat,
                context.getString(R.string.quoted_message_subject),
                subject));

        sb.append(System.lineSeparator());
        return sb.toString();
    }

    /**
     * 包装邮件html内容
     *
     * @param result      邮件内容
     * @param introString 引用原信
     */
    public static String wrapQuotedHtml(String result, String introString) {
        // Wraps the converted body in a div with 1.5 line height and places introString inside a
        // blockquote after it. Only result has its newlines turned into br tags; introString is
        // inserted as given.
        String quotedText;
        String quoteText;
        quoteText = QuotedTextOperations.convertNewlinesToBr(result);
        StringBuilder sbRecord = new StringBuilder();
        String quottedhead = "<div style=\"line-height:1.5\">";
        sbRecord.append(introString);
        quotedText = quottedhead + quoteText + "<blockquote>" + sbRecord.toString() + "</blockquote></div>";
        return quotedText;
    }

    /**
     * Builds a SQL IN list of quoted, escaped strings. Two entries x and y give "('x','y')", and a
     * null entry becomes the quoted word null. Null or empty input returns null.
     */
    public static String getSelectionAddresses(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            LogUtils.w("ComposeUtil", "getSelectionAddresses->list is empty");
            return null;
        }
        StringBuilder selsb = new StringBuilder("(");
        int uriSize = list.size();
        boolean idHas = false;
        for (int i = 0; i < uriSize; ++i) {
            String address = list.get(i);
            // quote and escape the address for the SQL selection
            selsb.append(DatabaseUtils.sqlEscapeString(String.valueOf(address)));
            selsb.append(",");
            idHas = true;
        }
        if (!idHas) {
            LogUtils.w("ComposeUtil", "getIdsFromUriList->"
                    + " has no id found");
            return null;
        } else {
            selsb.deleteCharAt(selsb.length() - 1);
        }
        selsb.append(")");

        return selsb.toString();
    }

    /**
     * Removes the trailing numeric id from the first URI only. A URI ending in "/data/42" gives
     * the text before "/42". If the last segment is not a number, the whole URI string is
     * returned.
     */
    public static String getUriWithoutId(ArrayList<Uri> uriList) {
        if (uriList == null || uriList.isEmpty()) {
            LogUtils.w("ComposeUtil", "getUriWithoutId->uriList is null");
            return null;
        }
        final ArrayList<Uri> list = uriList;
        Uri uri = list.get(0);
        if (uri == null) {
            LogUtils.w("ComposeUtil", "getUriWithoutId->uri is null");
            return null;
        }
        String path = uri.toString();
        String id = getValidateIdFromUri(uri);
        if (TextUtils.isEmpty(id)) {
            LogUtils
                    .w("ComposeUtil", "getUriWithoutId->uri without id in " + uri.toString());
            return uri.toString();
        }
        // lastIndexOf of "/" plus the id finds the final occurrence, so an equal number earlier in
        // the path is left in place.
        path = path.substring(0, path.lastIndexOf("/" + id));
        return path;
    }

    /**
     * 从url中取得对应id
     *
     * @param uri url
     * @return id
     */
    private static String getValidateIdFromUri(Uri uri) {
        // Returns the last path segment only if Long.parseLong accepts it. Otherwise it returns
        // null, so callers receive the id as text and never as a number.
        if (uri == null) {
            LogUtils.w("ComposeUtil", "getValidateIdFromUri->uri is null!");
            return null;
        }
        String id = uri.getLastPathSegment();
        try {
            Long dataId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            LogUtils.e("ComposeUtil", "getValidateIdFromUri->ex: id is invalidate in "
                    + uri.toString(), e);
            return null;
        }
        return id;
    }

    /**
     * Opens every attachment that has a local URI read-only, and keys each descriptor by that URI
     * string. This lets sendOrSaveMessage pass already-open files to the provider.
     */
    private static Bundle initializeAttachmentFds(final Context context,
                                                  final List<EmailContent.Attachment> attachments) {
        // A null or empty list yields null rather than an empty Bundle, and sendOrSaveMessage then
        // adds no "opened_fds" entry.
        if (attachments == null || attachments.size() == 0) {
            return null;
        }
        final Bundle openedFds = new Bundle(attachments.size());
        ContentResolver cr = context.getContentResolver();
        // Null attachments and attachments without a local URI are skipped. A failed open is
        // logged and skipped too, so the bundle may hold fewer entries than the list.
        for (int i = 0, size = attachments.size(); i < size; i++) {
            EmailContent.Attachment attachment = attachments.get(i);
            if (attachment == null) {
                continue;
            }
            final String contentUri = attachment.getLocalUri();
            if (TextUtils.isEmpty(contentUri)) {
                // attachments without a uri are not opened here
                continue;
            }
            ParcelFileDescriptor pfd = null;
            try {
                pfd = cr.openFileDescriptor(Uri.parse(contentUri), "r");
            } catch (FileNotFoundException e) {
                LogUtils.e("ComposeUtil",
                        "initializeAttachmentFds->Exception attempting to open attachment"
                                + e.getMessage());
            } catch (IllegalStateException e) {
                LogUtils.e("ComposeUtil",
                        "initializeAttachmentFds->IllegalStateException: "
                                + "Only owner is able to interact"
                                + "with pending media.");
            } catch (SecurityException e) {
                LogUtils.e("ComposeUtil",
                        "initializeAttachmentFds->Security Exception attempting to open"
                                + " attachment" + e.getMessage());
            }
            if (pfd != null) {
                // If we managed to open the underlying fd, stash it
                // in our return Bundle.
                openedFds.putParcelable(contentUri, pfd);
            }
        }
        return openedFds;
    }

    /**
     * 检测路径是否为外部附件，检测结果：true->不为外部存储的附件；false->外部存储的附件(SD卡)
     * 
     * @param uri 文件路径
     * @return boolean 检测结果
     */
    public static boolean isFileAtDataDirectory(Uri uri) {
        // Only file-scheme URIs are checked. Content URIs and null both return false.
        if (uri == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        // The canonical path resolves symbolic links and ".." segments before the prefix
        // comparison with DATA_DIRECTORY.
        File file = new File(uri.getPath());
        String canonicalPath = "";
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            LogUtils.w("ComposeUtil", "isFileAtDataDirectory->IOException: " + e.toString());
        }
        return canonicalPath.startsWith(DATA_DIRECTORY);
    }

    /**
     * The 0x20000 bit read by three methods here: directly in this check, in isRefBodyDirty, and
     * as hasRefMessage in sendOrSaveMessage.
     */
    private static boolean isMessageWithoutRef(int flag) {
        return (flag & 0x20000) != 0;
    }

    /**
     * The feature switch is tested first, so the regex never runs while RTL support is off.
     */
    public static boolean containsRtlTextIfEnabled(String text) {
        return HnUtility.IS_RTL_ENABLED && containsRtlText(text);
    }

    /**
     * Lower-cases with Locale.ENGLISH so the result does not depend on the device locale, then
     * requires an exact match. A subdomain of a listed host does not match.
     */
    private static boolean isTrustedServer(String serverAddress) {
        String address = serverAddress.toLowerCase(Locale.ENGLISH);
        for (String trustedServer : TRUSTED_SERVERS) {
            if (trustedServer.equals(address)) {
                return true;
            }
        }
        return false;
    }
}
