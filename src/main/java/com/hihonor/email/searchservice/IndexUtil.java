package com.hihonor.email.searchservice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TextUtilities;
import com.hihonor.searchservice.common.transport.EmailItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Global search index tool class.
 */
public class IndexUtil {
    private static final String TABLE_MESSAGE = "Message";

    private static final String TABLE_BODY = "Body";

    private static final String TABLE_ATTACHMENT = "Attachment";

    private static final String[] tableNames = {TABLE_MESSAGE, TABLE_BODY, TABLE_ATTACHMENT};

    private static final String[] messageColumns = {
            TABLE_MESSAGE + "._id as id",
            TABLE_MESSAGE + ".subject",
            TABLE_MESSAGE + ".snippet",
            TABLE_MESSAGE + ".timeStamp",
            TABLE_MESSAGE + ".flagAttachment",
            TABLE_MESSAGE + ".syncData",
            TABLE_MESSAGE + ".flagRead",
            TABLE_MESSAGE + ".flagSeen",
            TABLE_MESSAGE + ".flagFavorite",
            TABLE_MESSAGE + ".accountKey",
            TABLE_MESSAGE + ".fromList",
            TABLE_MESSAGE + ".ccList",
            TABLE_MESSAGE + ".toList",
            TABLE_MESSAGE + ".flagLoaded",
            TABLE_MESSAGE + ".bccList",
            TABLE_MESSAGE + ".mailboxKey",
            TABLE_MESSAGE + ".flagAllAttachmentInline",
            TABLE_MESSAGE + ".attachmentSize",
            TABLE_MESSAGE + ".referencesIds",
            TABLE_MESSAGE + ".aggregationId",
            TABLE_MESSAGE + ".emailPriority",
            TABLE_MESSAGE + ".security",
            TABLE_MESSAGE + ".chatId",
            TABLE_MESSAGE + ".displayName",
            TABLE_MESSAGE + ".subtitleSubject",
            TABLE_MESSAGE + ".flags",
            TABLE_BODY + ".messageKey",
            TABLE_BODY + ".textContent",
            TABLE_BODY + ".htmlContent",
            "Mailbox.type"};

    private static final String[] attachmentColumns = {
            TABLE_ATTACHMENT + ".messageKey as messageKey",
            TABLE_ATTACHMENT + ".fileName as fileName"};

    // mailbox types whose messages were written by the user
    private static final List<Integer> senderTypes =
            Arrays.asList(3, 4, 5);

    private static final String uri = "com.android.email.provider";
    private static final String mailUri = "com.hihonor.email";
    private static final String syncDataForSearch = "synDataForSearch";
    private static final String attachment = "attachment";
    private static final String mailDetailName = "globalsearchDetail";
    private static final String mailClickedName = "com.android.email.GLOBAL_SEARCH_CLICKED";
    private static final String mailTypeValue = "vnd.android.cursor.item/email-message";
    private static final String CONTENT = "content://";
    private static final int MAX_PAGE_SIZE = 100;

    private static String buildClickIntentUri(Cursor cursor) {
        String accountKey = cursor.getString(cursor.getColumnIndexOrThrow("accountKey"));
        String mailboxKey = cursor.getString(cursor.getColumnIndexOrThrow("mailboxKey"));
        String messageId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        Uri uri = buildDetailUri(CONTENT + IndexUtil.uri + "/" + mailDetailName, accountKey, mailboxKey,
                messageId);
        Intent intent = new Intent(mailClickedName);
        intent.setDataAndType(uri, mailTypeValue);
        intent.setPackage(mailUri);
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    private static Uri buildDetailUri(String uri, String accountKey, String mailboxKey,
                                      String messageKey) {
        return Uri.parse(uri).buildUpon().appendQueryParameter("type", mailTypeValue)
                .appendQueryParameter("account_id", accountKey)
                .appendQueryParameter("mailbox_id", mailboxKey)
                .appendQueryParameter("message_id", messageKey)
                .build();
    }

    public static int hasRows(Cursor cursor) {
        return (cursor != null && cursor.getCount() > 0) ? 1 : 0;
    }

    /**
     * Join the list values with ",".
     *
     * @param argArray input values
     * @return values joined with "," into a string, or " " for an empty list
     */
    public static String joinWithComma(List<String> argArray) {
        StringBuilder builder = new StringBuilder();
        if (argArray.size() <= 1) {
            if (argArray.size() == 1) {
                builder.append("");
            } else {
                return " ";
            }
        } else {
            for (int i = 0; i < argArray.size() - 1; i++) {
                builder.append(argArray.get(i)).append(",");
            }
        }
        builder.append(argArray.get(argArray.size() - 1));
        return builder.toString();
    }

    /**
     * Build index data object.
     *
     * @param context    application context
     * @param cursor     db cursor
     * @param msgKey2Att attachment file names by message id
     * @param mailType   email mailbox type
     * @return search index object
     */
    public static IndexData buildIndexData(Context context, Cursor cursor,
                                           Map<String, Set<String>> msgKey2Att, int mailType) {
        EmailItem emailItem = new EmailItem();
        String searchContent = buildSearchContent(context, cursor);
        String messageId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        String mailUri = IndexUtil.mailUri;
        emailItem.C(messageId)
                .A(mailUri)
                .B(mailUri)
                .x(IndexSchemaType.EMAIL.c())
                .E(cursor.getString(cursor.getColumnIndexOrThrow("displayName")))
                .D(cursor.getString(cursor.getColumnIndexOrThrow("subject")))
                .z(searchContent)
                .F(buildClickIntentUri(cursor))
                .y(cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp")));
        String[][] fromLists = parseAddressColumn(cursor, "fromList");
        String[][] toLists = parseAddressColumn(cursor, "toList");
        String[][] bccLists = parseAddressColumn(cursor, "bccList");
        String[][] ccLists = parseAddressColumn(cursor, "ccList");
        emailItem.O(fromLists[0]).P(fromLists[1])
                .Q(toLists[0]).R(toLists[1]).J(bccLists[0]).K(bccLists[1])
                .L(ccLists[0]).M(ccLists[1])
                .G(mailType != 6).N(getMailDirection(mailType));

        if (msgKey2Att.containsKey(messageId)) {
            emailItem.I(msgKey2Att.get(messageId).toArray(new String[0]));
        } else {
            emailItem.I(new String[0]);
        }

        emailItem.v("senderEmailLower", fromLists[0]);
        emailItem.r("flags",
                cursor.getInt(cursor.getColumnIndexOrThrow("flags")));
        emailItem.t("snippet",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("snippet"))));
        emailItem.r("flagAttachment",
                cursor.getInt(cursor.getColumnIndexOrThrow("flagAttachment")));


        emailItem.t("accountKey",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("accountKey"))));
        emailItem.t("syncData",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("syncData"))));
        emailItem.r("flagSeen",
                cursor.getInt(cursor.getColumnIndexOrThrow("flagSeen")));
        emailItem.t("flagRead",
                cursor.getString(cursor.getColumnIndexOrThrow("flagRead")));
        emailItem.t("flagFavorite",
                cursor.getString(cursor.getColumnIndexOrThrow("flagFavorite")));
        emailItem.t("flagLoaded",
                cursor.getString(cursor.getColumnIndexOrThrow("flagLoaded")));
        emailItem.t("mailboxKey",
                cursor.getString(cursor.getColumnIndexOrThrow("mailboxKey")));
        emailItem.t("flagAllAttachmentInline",
                cursor.getString(cursor.getColumnIndexOrThrow("flagAllAttachmentInline")));

        emailItem.t("aggregationId",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("aggregationId"))));

        emailItem.t("referencesIds",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("referencesIds"))));
        emailItem.t("security",
                cursor.getString(cursor.getColumnIndexOrThrow("security")));

        emailItem.t("emailPriority",
                cursor.getString(cursor.getColumnIndexOrThrow("emailPriority")));

        emailItem.t("chatId",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("chatId"))));

        emailItem.t("subtitleSubject",
                nullToEmpty(cursor.getString(cursor.getColumnIndexOrThrow("subtitleSubject"))));
        emailItem.r("mailbox_type", mailType);
        return emailItem;
    }

    private static String[][] splitPairs(String st, String regex1, String regex2, int index1,
                                         int index2) {
        String[] addrArray = st.split(regex1);
        String[][] addrResult = new String[2][addrArray.length];
        for (int i = 0; i < addrArray.length; i++) {
            String[] addr = addrArray[i].split(regex2);
            if (addr.length >= 1) {
                if (index1 == 0) {
                    addrResult[index1][i] = addr[0];
                } else {
                    addrResult[index1][i] = addr[0].replace("\"", "");
                }

            }
            if (addr.length > 1) {
                if (index2 == 1) {
                    addrResult[index2][i] = addr[1];
                } else {
                    addrResult[index2][i] = addr[1].replace(">", "");
                }
            }
        }
        return addrResult;
    }

    private static Map<String, Set<String>> buildAttachmentMap(Cursor cursor) {
        Map<String, Set<String>> msgKey2Att = new HashMap<>();
        if (hasRows(cursor) == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return msgKey2Att;
        }
        try {
            while (cursor.moveToNext()) {
                String msgKey =
                        cursor.getString(cursor.getColumnIndexOrThrow("messageKey"));
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                if (!TextUtils.isEmpty(fileName)) {
                    msgKey2Att.computeIfAbsent(msgKey, key -> newFileNameSet()).add(fileName);
                }
            }
        } finally {
            cursor.close();
        }
        return msgKey2Att;
    }

    private static Set<String> newFileNameSet() {
        return new HashSet<>();
    }

    /**
     * Query index data from the email provider.
     *
     * @param context    application context
     * @param messageIds messageId arrays
     * @return indexes of data collection
     */
    public static List<IndexData> queryIndexData(Context context,
                                                 List<String> messageIds) {
        List<IndexData> indexDatas = new ArrayList<>();
        Uri syncDataForSearch = Uri.parse(CONTENT + IndexUtil.uri + "/" + IndexUtil.syncDataForSearch);
        Uri attachmentUri = Uri.parse(CONTENT + uri + "/" + IndexUtil.attachment);
        List<List<String>> pagesList = partition(messageIds, MAX_PAGE_SIZE);
        for (int page = 0; page < pagesList.size(); page++) {
            String selection = null;
            String[] selectionArgs = null;
            if (messageIds != null) {
                selectionArgs = new String[]{joinWithComma(pagesList.get(page))};
                selection =
                        TABLE_ATTACHMENT + ".messageKey" + " IN (?)"
                                .replace("?", selectionArgs[0]);
            }
            Cursor query = null;
            try {
                query = context.getContentResolver().query(syncDataForSearch, null, null,
                        selectionArgs, null);
                Map<String, Set<String>> attachmentMap = buildAttachmentMap(
                        context.getContentResolver().query(attachmentUri, attachmentColumns,
                                selection, null, null));
                if (hasRows(query) == 1) {
                    LogUtils.i("IndexUtil", "cursor count:%d", query.getCount());
                    while (query.moveToNext()) {
                        int mailType = query.getInt(query.getColumnIndexOrThrow("type"));
                        indexDatas.add(IndexUtil.buildIndexData(context, query, attachmentMap, mailType));
                    }
                }

            } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
                LogUtils.e("IndexUtil", "getDataFromDb exception,data size = " + messageIds.size()
                        + ";page = " + page);
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
        return indexDatas;
    }

    private static List<List<String>> partition(List<String> list, int pageSize) {
        List<List<String>> lists = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i += pageSize) {
            int size = Math.min(i + pageSize, list.size());
            lists.add(new ArrayList<>(list.subList(i, size)));
        }
        return lists;
    }

    /**
     * get mailDirection of email item.
     *
     * @param mailBoxType mailBoxType of email mailbox.
     * @return mailDirection.
     */
    public static String getMailDirection(int mailBoxType) {
        if (senderTypes.contains(mailBoxType)) {
            return "sender";
        } else {
            return "receiver";
        }
    }

    public static String[] getMessageColumns() {
        return IndexUtil.messageColumns.clone();
    }

    public static String[] getTableNames() {
        return IndexUtil.tableNames.clone();
    }

    /**
     * Query message id set.
     *
     * @return messageId set
     */
    public static Set<String> queryMessageIds(Context context) {
        Set<String> messages = new HashSet<>();
        Uri messageUri = Uri.parse(CONTENT + IndexUtil.uri + "/message");
        Cursor query = null;
        try {
            query = context.getContentResolver()
                    .query(messageUri, new String[]{"_id"}, null,
                            null, null);
            if (hasRows(query) == 1) {
                LogUtils.i("IndexUtil", "message count:%d", query.getCount());
                while (query.moveToNext()) {
                    messages.add(query.getString(0));
                }
            }

        } finally {
            if (query != null) {
                query.close();
            }
        }
        return messages;
    }

    private static String buildSearchContent(Context context, Cursor cursor) {
        long messageId =
                cursor.getLong(cursor.getColumnIndexOrThrow("messageKey"));
        String htmlContent =
                cursor.getString(cursor.getColumnIndexOrThrow("htmlContent"));
        String textContent =
                cursor.getString(cursor.getColumnIndexOrThrow("textContent"));
        if (EmailContent.Body.isContentElsewhere(context, htmlContent, textContent, messageId)) {
            htmlContent = EmailContent.Body.restoreBodyHtmlWithMessageId(context, messageId);
            textContent = EmailContent.Body.restoreBodyTextWithMessageId(context, messageId);
        }
        String basicSearchBodyStr = "";
        try {
            if (textContent != null) {
                basicSearchBodyStr = TextUtilities.trimSnippet(textContent);
            } else if (htmlContent != null) {
                basicSearchBodyStr = TextUtilities.trimSnippet(TextUtilities.htmlToText(htmlContent));
            }
        } catch (PatternSyntaxException ex) {
            LogUtils.w("IndexUtil", "setSearchContent->PatternSyntaxException ex:"
                    + ex.getMessage(), ex);
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.w("IndexUtil", "setSearchContent->IndexOutOfBoundsException ex:"
                    + ex.getMessage(), ex);
        } catch (ClassCastException ex) {
            LogUtils.w("IndexUtil", "setSearchContent->ClassCastException ex:" + ex.getMessage(), ex);
        }
        return basicSearchBodyStr;
    }

    private static String[][] parseAddressColumn(Cursor cursor, String columnName) {
        String toArea = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        if (TextUtils.isEmpty(toArea)) {
            return new String[2][0];
        } else if (toArea.contains("\u0002")) {
            return splitPairs(toArea, "\u0001", "\u0002", 0, 1);
        } else {
            return splitPairs(toArea, ">,", " <", 1, 0);
        }
    }

    private static String nullToEmpty(String raw) {
        return TextUtils.isEmpty(raw) ? "" : raw;
    }

    /**
     * determine the string is a number.
     *
     * @param str ：string
     * @return ：boolean
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(str).matches();
    }
}
