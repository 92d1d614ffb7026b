/*
 * Builds SQL selection strings and content URIs for mail search over a message database and a
 * separate body database, and also prepares IMAP search commands and filters remote results
 * against local messages. The main path starts at searchMessagesAcrossDb, which splits a
 * seven-field argument string on '\001' and passes the parsed values to buildSearchIdSelection.
 * That method first gathers ids of messages whose header columns match the query with LIKE, where
 * each test also tries the query's pinyin form. For some search types it then adds ids whose body
 * text matches, taken from messages with snippetCharNum equal to 200 that were not already
 * matched, and it can add every message of an extra mailbox. The collected ids come back as one
 * "_id in (...)" clause. Query errors are logged and give empty or partial id lists instead of
 * exceptions.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HanziToPinyin;
import com.hihonor.mail.utils.SearchHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search utility
 *
 */
public class SearchUtil {
    private static final String TAG = "SearchUtil";

    /**
     * Column list that is reachable only through getBodyProjection, which returns a clone so
     * callers cannot change this shared array.
     */
    private static final String[] bodyProjection = new String[]{"_id",
            "subject", "accountKey", "mailboxKey",
            "displayName", "snippet", "timeStamp"};

    /**
     * Projection for the Body table query; searchBodyIds reads index 1, so messageKey must stay
     * second.
     */
    private static final String[] messageKeyProjection = new String[]{
            "_id", "messageKey"};

    private SearchUtil() {

    }

    /**
     * <BR>
     * [Function]: split fields <BR>
     * [Parameter]: fields string separated by '\001' <BR>
     * [Return]: splited fields <BR>
     */
    private static String[] splitFields(String jsonStr) {
        // Input without any '\001' gives an empty array, which searchMessagesAcrossDb rejects.
        // String.split also drops trailing empty strings, so arguments whose last fields are empty
        // give fewer than seven fields.
        if (jsonStr != null && jsonStr.indexOf('\001') != -1) {
            return jsonStr.split(String.valueOf('\001'));
        }
        return new String[]{};
    }

    /**
     * <BR>
     * [Function]: search body<BR>
     * [Parameter]: search content , messageKey in,database <BR>
     * [Return]:messgaekey list <BR>
     */
    private static List<Long> searchBodyIds(String searchStr, List<Long> messageKeyList,
                                            SQLiteDatabase bodyDatabase) {
        Cursor cursor = null;
        List<Long> messageKeyIdList = new ArrayList<>();
        // With no candidate messages there is nothing to look for in the body database, so no
        // query is run.
        if (messageKeyList == null || messageKeyList.size() == 0) {
            return messageKeyIdList;
        }
        String where = buildBodySelection(searchStr, messageKeyList);
        // An empty selection would put no WHERE condition on the Body query and match every row,
        // so the search stops here instead.
        if (TextUtils.isEmpty(where)) {
            return messageKeyIdList;
        }
        try {
            // search Body
            cursor = bodyDatabase.query("Body", messageKeyProjection, where, null, null,
                    null, null, null);
            // The value collected is messageKey rather than the Body row's _id, so the results can
            // be merged with ids from the Message table.
            while (cursor.moveToNext()) {
                // get messageKey
                messageKeyIdList.add(cursor.getLong(1));
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException ex) {
            // On an error the list keeps the rows read before the failure, which may be none.
            SearchHelper.logError(TAG, "searchBody->ex:" + ex.getMessage(), ex);
        } catch (Exception e) {
            SearchHelper.logWarning(TAG, "searchBody Unknown exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageKeyIdList;
    }

    /**
     * Runs a Message-table query with the given selection and arguments and returns the _id values
     * in cursor order; on an error it logs and returns the ids gathered so far.
     */
    private static List<Long> searchMessageIds(SQLiteDatabase messageDatabase, String where,
                                               String[] whereArgs) {
        List<Long> messageIdList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = messageDatabase.query("Message",
                    EmailContent.Message.ID_COLUMN_PROJECTION, where, whereArgs, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    messageIdList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException ex) {
            SearchHelper.logError(TAG, "searchDatabase->ex:" + ex.getMessage(), ex);
        } catch (Exception e) {
            SearchHelper.logWarning(TAG, "searchDatabase Unknown exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageIdList;
    }

    /**
     * <BR>
     * [Function]: search IDs form mail and body db<BR>
     * [Parameter]: query search params <BR>
     * [Return]: sertch IDs <BR>
     */
    public static String buildSearchIdSelection(String query, long accountKey, long currentMailboxId,
                                                long extraMailboxId, boolean searchAllFolders, int searchType, SQLiteDatabase messageDatabase,
                                                SQLiteDatabase backDatabase) {
        // Starts as an IN list with no ids, so a search with no hits still yields a selection that
        // matches nothing rather than an empty one that matches everything.
        String searchIds = emptyIdSelection();
        List<Long> matchedMessageKeyList = searchMatchedMessageIds(query, accountKey,
                currentMailboxId, searchType, messageDatabase);
        // search type 0 and 11 also search the body table
        if ((searchType == 0)
                || (searchType == 11)) {
            // The candidate list passed to the body search excludes ids already matched by
            // headers, so this step only adds new ids.
            List<Long> bodyIdList = searchBodyIds(query, searchNonmatchedMessageIds(query,
                    accountKey, currentMailboxId, matchedMessageKeyList, messageDatabase),
                    backDatabase);
            if (bodyIdList != null && bodyIdList.size() > 0) {
                SearchHelper.logInfo(TAG, "SearchUtil->matchedBodyIds size:" + bodyIdList.size());
            }

            matchedMessageKeyList.addAll(bodyIdList);
        }
        // add all messages of the extra mailbox
        if (searchAllFolders) {
            // Messages of extraMailboxId are added without testing the query and can repeat ids
            // already in the list; an IN list with repeated values still matches each row once.
            matchedMessageKeyList.addAll(searchMailboxMessageIds(extraMailboxId, messageDatabase));
        }

        if (matchedMessageKeyList.size() > 0) {
            // Example: ids [5, 9] give "_id in (5,9 ) ".
            searchIds = buildIdInClause(matchedMessageKeyList, true);
        }
        return searchIds;
    }

    /**
     * <BR>
     * [Function]: search key in Message DB and Body DB<BR>
     * [Parameter]: query search params <BR>
     * [Return]: sertch key <BR>
     */
    public static String searchMessagesAcrossDb(String searchArgs, SQLiteDatabase messageDatabase,
                                                SQLiteDatabase backDatabase) {
        String searchIds = emptyIdSelection();
        // Field layout used below: index 1 query, 2 account id, 3 current mailbox, 4 extra
        // mailbox, 5 search-all-folders flag, 6 search type; index 0 is not read here.
        String[] queryFields = SearchUtil.splitFields(searchArgs);
        if (queryFields == null || queryFields.length != 7) {
            return searchIds;
        }

        String query = queryFields[1];
        int searchType = 0;

        try {
            long accountId = Long.parseLong(queryFields[2]);
            long currentMailboxId = Long.parseLong(queryFields[3]);
            long extraMailboxId = Long.parseLong(queryFields[4]);
            // Boolean.parseBoolean gives true only for "true" in any letter case and never throws,
            // so only the numeric fields can end in the catch.
            boolean searchAllFolder = Boolean.parseBoolean(queryFields[5]);
            searchType = Integer.parseInt(queryFields[6]);
            searchIds = buildSearchIdSelection(query, accountId, currentMailboxId, extraMailboxId,
                    searchAllFolder, searchType, messageDatabase, backDatabase);
        } catch (NumberFormatException e) {
            // A malformed number skips the search, and searchIds stays the IN list with no ids.
            LogUtils.w(TAG, "searchMessagesAcrossDb->NumberFormatException " + e.getMessage());
        }
        return searchIds;
    }

    /**
     * <BR>
     * [Function]: search matched message ids
     * [Parameter]: query and fitler params <BR>
     * [Return]: sertch ids <BR>
     */
    private static List<Long> searchMatchedMessageIds(String query, long accountKey,
                                                      long mailboxKey, int searchType, SQLiteDatabase messageDatabase) {
        String where = SearchUtil.buildSearchSelection(accountKey, query, mailboxKey, searchType);
        // Types 10 and 11 have no mailbox clause in their selection, so no arguments are bound.
        // Other types get the arguments that fill any '?' placeholders in the mailbox clause.
        return searchMessageIds(messageDatabase, where, (searchType != 10) && (searchType != 11)
                ? buildMailboxSelectionArgs(accountKey, mailboxKey) : null);
    }

    /**
     * <BR>
     * [Function]: search nonmatched message ids
     * [Parameter]: params <BR>
     * [Return]: sertch ids <BR>
     */
    private static List<Long> searchNonmatchedMessageIds(String query, long accountKey,
                                                         long mailboxKey, List<Long> selectionList, SQLiteDatabase messageDatabase) {
        List<Long> messageIdList = new ArrayList<>();
        // The selection limits results to the mailbox, requires snippetCharNum = 200 and excludes
        // the ids already matched. Unlike the matched search, the mailbox limit applies here for
        // every search type.
        String where = buildNonmatchedSelection(query, accountKey, mailboxKey, selectionList);
        Cursor cursor = null;
        try {
            cursor = messageDatabase.query("Message",
                    EmailContent.Message.ID_COLUMN_PROJECTION, where,
                    buildMailboxSelectionArgs(accountKey, mailboxKey), null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    messageIdList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException ex) {
            SearchHelper.logError(TAG, "searchNonmatchedMessages->ex:" + ex.getMessage(), ex);
        } catch (Exception e) {
            SearchHelper.logWarning(TAG, "searchNonmatchedMessages Unknown exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageIdList;
    }

    /**
     * <BR>
     * [Function]: search mailbox ids
     * [Parameter]: query and fitler params <BR>
     * [Return]: sertch ids <BR>
     */
    private static List<Long> searchMailboxMessageIds(long mailboxId, SQLiteDatabase messageDatabase) {
        // The numeric id is joined straight into the selection, so no arguments are bound.
        String where = "mailboxKey=" + mailboxId;
        return searchMessageIds(messageDatabase, where, null);
    }

    /**
     * <BR>
     * [Function]: escape like string
     * [Parameter]: raw string <BR>
     * [Return]: escaped string <BR>
     */
    private static String escapeLikeText(String rawStr) {
        // Uses '/' as the LIKE escape character, and the '/' replacement must run first so the
        // slashes added later are not doubled. Single quotes are doubled to fit the SQL string
        // literal. Example: 50%_a'b becomes 50/%/_a''b.
        return rawStr.replace("/", "//").replace("'", "''").replace("[", "/[")
                .replace("]", "/]").replace("%", "/%").replace("&", "/&")
                .replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /**
     * <BR>
     * [Function]: build global search detail uri </BR>
     * [Parameter]: account id message id, mailbox id
     * [Return]: global serch detail uri </BR>
     */
    public static String buildGlobalSearchDetailUri(long account, long mailbox, long message) {
        // Appends the type and the three ids to the fixed detail URI through buildMessageUri.
        return buildMessageUri("content://com.android.email.provider/globalsearchDetail", account,
                mailbox, message);
    }

    /**
     * <BR>
     * [Function]: build global search ui uri </BR> [Parameter]: Uri, global search key [Return]:
     * ui uri </BR>
     */
    public static Uri buildGlobalSearchUri(Uri uri, String globalSearchKey) {
        // The limit falls back to "50" when the caller's parameter is missing or not an integer.
        // Integer.parseInt(null) throws NumberFormatException, so a missing limit ends in the
        // first catch.
        String limit = "50";
        try {
            // Parsing and then turning the number back into a string normalizes the value, for
            // example "+20" becomes "20".
            limit = String.valueOf(Integer.parseInt(uri.getQueryParameter("limit")));
        } catch (NumberFormatException | UnsupportedOperationException e) {
            LogUtils.e(TAG, "query->get limit ex:-globalsearch-", e);
        } catch (Exception e) {
            LogUtils.e(TAG, "query->get limit other exception:-globalsearch-");
        }

        Uri.Builder builder = Uri.parse("content://com.android.email.provider/globalSearch").buildUpon();
        builder.appendQueryParameter("limit", limit);
        builder.appendQueryParameter("globalSearchKey", globalSearchKey);
        return builder.build();
    }

    /**
     * <BR>
     * [Function]: build messageUri with type, account, mailbox and message parameters.
     * [Return]: the messageUri string.<BR>
     */
    public static String buildMessageUri(String messageUri, long account, long mailbox, long message) {
        // Appends type, account_id, mailbox_id and message_id in that order; for example, ids 1,
        // 2, 3 give account_id=1&mailbox_id=2&message_id=3 after the type.
        Uri.Builder builder = Uri.parse(messageUri).buildUpon();
        builder.appendQueryParameter("type", "vnd.android.cursor.dir/email-message");
        builder.appendQueryParameter("account_id", String.valueOf(account));
        builder.appendQueryParameter("mailbox_id", String.valueOf(mailbox));
        builder.appendQueryParameter("message_id", String.valueOf(message));
        messageUri = builder.build().toString();
        return messageUri;
    }

    /**
     * <BR>
     * [Function]: build mailbox selection string
     * [Parameter]: account id, mailbox id
     * [Return]: mailbox filter string <BR>
     */
    public static String buildMailboxSelection(long accountKey, long mailboxKey) {
        // There are three cases. For the account key 1152921504606846976L, only the keys in
        // isSpecialMailboxKey get a clause from EmailContent, and any other mailbox gives "",
        // meaning no mailbox limit. For other accounts, keys -4, -3 and -18 are handed to
        // EmailContent. Every other key becomes a plain mailboxKey equality.
        String where = "";
        if (accountKey == 1152921504606846976L) {
            if (isSpecialMailboxKey(mailboxKey)){
                String flagClause = EmailContent.Message.buildMailboxKeySelection(accountKey,
                        mailboxKey);
                where += flagClause;
            }
        } else if (mailboxKey == -4L
                || mailboxKey == -3L
                || mailboxKey == -18L) {
            String flagClause = EmailContent.Message.buildMailboxKeySelection(accountKey,
                    mailboxKey);
            where += flagClause;
        } else {
            where += "mailboxKey = " + mailboxKey + " ";
        }
        return where;
    }

    /**
     * The arguments of the placeholders that buildMailboxSelection takes from
     * EmailContent.Message.buildMailboxKeySelection; null where it has none.
     */
    private static String[] buildMailboxSelectionArgs(long accountKey, long mailboxKey) {
        // Rebuilds the selection from the same inputs to test for '?', so the arguments match the
        // selection text. A plain equality or an empty clause gives null arguments.
        return buildMailboxSelection(accountKey, mailboxKey).contains("?")
                ? EmailContent.Message.buildMailboxKeySelectionArgs(accountKey, mailboxKey) : null;
    }

    /**
     * fragment AND logic
     */
    private static String joinAndConditions(ArrayList<String> clauses) {
        // A null or empty list gives "", which a query treats as no WHERE condition.
        if (clauses == null || clauses.size() == 0) {
            return "";
        }

        int size = clauses.size();
        StringBuilder andCaluse = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String currentClause = clauses.get(i);
            if (i > 0) {
                andCaluse.append(" AND ");
            }

            // Each clause is wrapped in parentheses so an OR-joined clause keeps its grouping
            // under AND. Example: "a OR b" and "mailboxKey = 3 " give " ( a OR b )  AND  (
            // mailboxKey = 3  ) ".
            andCaluse.append(" ( ");
            andCaluse.append(currentClause);
            andCaluse.append(" ) ");
        }
        return andCaluse.toString();
    }

    /**
     * <BR>
     * [Function]: build body part selection string
     * [Parameter]: query string, message keys
     * [Return]: body selection string <BR>
     */
    private static String buildBodySelection(String query, List<Long> selectionList) {
        // An empty query or an empty candidate list gives "", which searchBodyIds takes to mean
        // there is nothing to search.
        if (TextUtils.isEmpty(query) || selectionList == null || 
                selectionList.size() == 0) {
            return "";
        }
        
        // Example: keys [4, 7] and query hi give "messageKey in (4,7 )  AND " followed by the LIKE
        // group on searchContent.
        String where = buildInClause(selectionList, true,
                        "messageKey") + " AND ";
        
        String searchContentClause = buildLikeClause(
                "searchContent", query);
        where += searchContentClause;
        return where;
    }

    /**
     * <BR>
     * [Function]: build equal string
     * [Parameter]: column name, value <BR>
     * [Return]: string of equals <BR>
     */
    private static String buildEqualsClause(String columnName, int value) {
        // Pads the column and value with spaces. The only caller here uses it for snippetCharNum =
        // 200.
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append(columnName);
        builder.append("  =  ");
        builder.append(value);
        builder.append(" ");
        return builder.toString();
    }

    /**
     * <BR>
     * [Function]: build global search ui mailbox uri </BR>
     * [Parameter]: account id, mailbox id
     * [Return]: ui mailbox uri </BR>
     */
    public static Uri buildGlobalSearchMailboxUri(long accountKey, long mailboxKey) {
        String defaultGobalMail = "content://com.android.email.provider/globalSearch/";
        // The account key becomes a path segment, while the mailbox id goes in a query parameter.
        defaultGobalMail = defaultGobalMail + accountKey;
        Uri.Builder builder = Uri.parse(defaultGobalMail).buildUpon();
        builder.appendQueryParameter("mailbox_id",
                String.valueOf(mailboxKey));
        return builder.build();
    }

    /**
     * <BR>
     * [Function]: query highlight columns
     * [Parameter]: search key
     * [Return]: highlight columns string <BR>
     */
    public static String buildHighlightClause(String search) {
        // Produces two projection expressions in SQLite's like(pattern, value, escape) function
        // form, with '/' as the escape. The first tests displayName against the escaped query and
        // is named hasHighlight. The second does the same with the query's pinyin and is named
        // hasHighlightPinYin. The text begins without a comma, so the caller must place it
        // correctly in a column list.
        StringBuilder baseSearch = new StringBuilder();
        baseSearch.append("  LIKE ");
        baseSearch.append("('%").append(escapeLikeText(search)).append("%'");
        baseSearch.append(",").append("displayName");
        baseSearch.append(", '/')");
        // high light return parmeter
        baseSearch.append(" as hasHighlight ");
        baseSearch.append(",");

        baseSearch.append("  LIKE ");
        baseSearch.append("('%")
                .append(escapeLikeText(HanziToPinyin.getInstance().toPinyin(search)))
                .append("%'");
        baseSearch.append(",").append("displayName");
        baseSearch.append(", '/')");
        // pinyin high light return parmeter
        baseSearch.append(" as hasHighlightPinYin ");
        return baseSearch.toString();
    }

    /**
     * <BR>
     * [Function]: build selection string
     * [Parameter]: list in the matched items
     * [Return]: a string as selection part of sql. <BR>
     */
    public static String buildIdInClause(List<Long> messageIdList, boolean bIn) {
        // Example: [1, 2] with bIn true gives "_id in (1,2 ) ", and with bIn false gives "_id not
        // in (1,2 ) ".
        return buildInClause(messageIdList,
                bIn, "_id");
    }

    /**
     * <BR>
     * [Function]: build in string
     * [Parameter]: In params<BR>
     * [Return]: in string<BR>
     */
    public static String buildInClause(List<Long> messageIdList, boolean bIn,
                                       String columnId) {
        // A null or empty list gives "" instead of an empty IN list, so callers such as
        // buildNonmatchedSelection can test for it and leave the clause out.
        if (messageIdList == null || messageIdList.size() == 0) {
            return "";
        }
        String strId = columnId;
        String strIn = " in (";
        if (!bIn) {
            strIn = " not " + strIn;
        }
        strId = strId + strIn;
        StringBuffer buff = new StringBuffer();
        buff.append(strId);

        int size = messageIdList.size();
        // Ids are joined with commas and no spaces, with no comma after the last one.
        for (int i = 0; i < size; ++i) {
            buff.append(messageIdList.get(i));
            if (i != size - 1) {
                buff.append(",");
            }
        }
        buff.append(" ) ");
        return buff.toString();
    }

    /**
     * Type 2 tests fromList, type 3 tests toList, ccList and bccList, and type 1 tests subject.
     * Types 0, 10 and 11 test all five header columns plus snippet. Any other type adds no clause
     * and gives "". The clauses are joined with OR, and each is already parenthesized by
     * buildLikeClause.
     */
    private static String buildKeySelection(String query, int searchType) {
        ArrayList<String> keyList = new ArrayList<>();
        if (searchType == 2) {//search from
            keyList.add(buildLikeClause("fromList", query));
        } else if (searchType == 3) {//search to
            keyList.add(buildLikeClause("toList", query));
            keyList.add(buildLikeClause("ccList", query));
            keyList.add(buildLikeClause(
                    "bccList", query));
        } else if (searchType == 1) {//search subject
            keyList.add(buildLikeClause("subject", query));
        } else if (searchType == 0
                || searchType == 11
                || searchType == 10) {
            addAllFieldClauses(keyList, query);
            keyList.add(buildLikeClause("snippet", query));
        } else {
            LogUtils.i(TAG, "constructKeySelection other type ");
        }
        return joinWithSeparator(keyList, " OR ");
    }
    
    /**
     *  build like clause
     */
    public static String buildLikeClause(String columnName, String query) {
        // An empty query gives null. Otherwise the result is a parenthesized OR of two LIKE tests
        // on the column, one with the escaped query and one with its escaped HanziToPinyin form.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String escapeLikeQuery = escapeLikeText(query);
        String escapeFlag = "";
        // The ESCAPE clause is added only when escaping changed the text. For example, a_b gives
        // "LIKE '%a/_b%'  escape '/'", while ab gets no escape clause.
        if (!query.equals(escapeLikeQuery)) {
            escapeFlag = " escape '/' ";
        }
        StringBuilder strSelection = new StringBuilder();
        strSelection.append(" ( ");

        // querry builder for current word
        // like  '%query%'
        strSelection.append(columnName).append(" LIKE ").append("'%").append(escapeLikeQuery)
                .append("%' ");
        // escape string
        strSelection.append(escapeFlag);

        // querry builder for pinyin word
        String pinyin = HanziToPinyin.getInstance().toPinyin(query);
        String escapeLikePinyin = escapeLikeText(pinyin);
        String pinyinEscape = "";
        // The pinyin form gets its own escape decision because its escaped text can differ from
        // the query's.
        if (!pinyin.equals(escapeLikePinyin)) {
            pinyinEscape = " escape '/' ";
        }

        // querry builder for  pinyin work
        // like  '%query%
        strSelection.append(" OR  ");
        strSelection.append(columnName).append(" LIKE ").append("'%").append(escapeLikePinyin)
                .append("%' ");

        // escape string
        strSelection.append(pinyinEscape);
        strSelection.append(" ) ");

        return strSelection.toString();
    }
    
    /**
     * constructSearchSelection
     */
    private static String buildSearchSelection(long accountKey, String query,
                                               long mailboxKey, int searchType) {
        // Joins the key clause and the mailbox clause with AND and leaves out whichever is empty.
        // Types 10 and 11 get no mailbox limit.
        ArrayList<String> clauseList = new ArrayList<>();
        String keyClause = buildKeySelection(query, searchType);
        if (!keyClause.isEmpty()) {
            clauseList.add(keyClause);
        }
        if ((searchType != 10) &&
                (searchType != 11)) {
            String mailboxClause = buildMailboxSelection(accountKey, mailboxKey);
            if (!mailboxClause.isEmpty()) {
                clauseList.add(mailboxClause);
            }
        }
        return joinAndConditions(clauseList);
    }

    /**
     * Adds the five header-column tests; buildKeySelection adds snippet after them.
     */
    private static void addAllFieldClauses(ArrayList<String> keyList, String query) {
        keyList.add(buildLikeClause("fromList", query));
        keyList.add(buildLikeClause("toList", query));
        keyList.add(buildLikeClause("ccList", query));
        keyList.add(buildLikeClause("bccList", query));
        keyList.add(buildLikeClause("subject", query));
    }

    /**
     * SQLite accepts an IN list with no values, and it matches no row. This is the result when
     * nothing is found or the arguments are invalid.
     */
    public static String emptyIdSelection() {
        return "_id in () ";
    }

    /**
     * <BR>
     * [Function]: build nonmatched sql
     * [Parameter]: query and fitler params <BR>
     * [Return]: selection string <BR>
     */
    private static String buildNonmatchedSelection(String query, long accountKey, long mailboxKey,
                                                   List<Long> selectionList) {
        // Example: mailbox clause "mailboxKey = 3 " and matched ids [5] give, apart from spacing,
        // mailboxKey = 3 AND snippetCharNum = 200 AND _id not in (5).
        String whereClause = buildMailboxSelection(accountKey, mailboxKey);
        String isFullClause = buildEqualsClause("snippetCharNum",
                200);
        // When the mailbox clause is empty, no AND is added, so the selection does not start with
        // one.
        if (!TextUtils.isEmpty(whereClause)) {
            whereClause += " AND ";
        }
        whereClause += isFullClause + " ";
        // With no matched ids, the not-in clause is "" and is left out rather than written as an
        // empty list.
        String keepIdClause = buildIdInClause(selectionList, false);
        if (!keepIdClause.isEmpty()) {
            whereClause += " AND ";
            whereClause += keepIdClause + " ";
        }
        return whereClause;
    }

    /**
     * A null list gives "". Elements are appended as they are, with the separator only between
     * them.
     */
    private static String joinWithSeparator(ArrayList<String> clauses, String separator) {
        String conditions = "";
        if (clauses != null) {
            int size = clauses.size();
            StringBuilder andBuilder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                String currentClause = clauses.get(i);
                if (i > 0) {
                    andBuilder.append(separator);
                }
                andBuilder.append(currentClause);
            }
            conditions = andBuilder.toString();
        }
        return conditions;
    }

    /**
     * <BR>
     * [Function]: Fill Imap Commands to remote <BR>
     * [Parameter]: commands,query string,charset <BR>
     */
    public static void fillImapSearchCommands(List<String> commands, String query, String charset) {

        // Invalid arguments add nothing to the list.
        if (commands == null || TextUtils.isEmpty(query) || TextUtils.isEmpty(charset)) {
            SearchHelper.logWarning(TAG, "fillImapCommands->parameters are null.");
            return;
        }

        String query2 = "";
        try {
            // The "{n}" form announces an IMAP literal, where n is the query's byte length in the
            // given charset, not its character count. For example, two characters of three UTF-8
            // bytes each give "{6}". With an unsupported charset, query2 stays "".
            query2 = "{" + query.getBytes(charset).length + "}";
        } catch (UnsupportedEncodingException ex) {
            SearchHelper.logError(TAG, "fillImapCommands->ex:" + ex.getMessage(), ex);
        }
        // The search type comes from SearchHelper, not from a parameter.
        int searchType = SearchHelper.getSearchType();
        if (searchType == 1) {
            commands.add("UID SEARCH CHARSET " + charset + " SUBJECT " + query2);
        } else if (searchType == 2) {
            commands.add("UID SEARCH CHARSET " + charset + " FROM " + query2);
        } else if (searchType == 3) {
            commands.add("UID SEARCH CHARSET " + charset + " TO " + query2);
        } else {
            // each following line starts with the literal query the previous line announced
            commands.add("UID SEARCH CHARSET " + charset + " OR FROM " + query2);
            commands.add(query + " (OR TO " + query2);
            commands.add(query + " (OR SUBJECT " + query2);
            commands.add(query + " BODY " + query2);
            // The closing "))" balances the two "(OR" groups opened above, so the criteria read OR
            // FROM, TO, SUBJECT, BODY.
            query += "))";
        }

        // In every branch the last command is the raw query text, which supplies the literal that
        // the previous command announced. Example for type 1: "UID SEARCH CHARSET UTF-8 SUBJECT
        // {5}" followed by hello.
        commands.add(query);
    }

    /**
     * <BR>
     * [Function]: filter remote messages using local content<BR>
     * [Parameter]: context <BR>
     * [Return]: messages list not contained local<BR>
     */
    public static Message[] filterMessages(Context context, long accountId,
                                           Message[] remoteMessages, long mailboxId) {
        // Returns null, not an empty array, for invalid input, so callers must handle both.
        if (mailboxId <= 0 || remoteMessages == null || remoteMessages.length == 0) {
            SearchHelper.logWarning(TAG, "filterMessages->mailboxId <=0:" + mailboxId
                    + " or remoteMessages is null.");
            return null;
        }

        // Local ids are loaded once, and then each remote uid is checked against the list with a
        // linear contains.
        List<String> localMessageSyncserverIdList = getSyncServerIds(context, accountId, mailboxId);
        List<Message> extraMessageList = new ArrayList<>();
        int size = remoteMessages.length;
        for (int i = 0; i < size; i++) {
            if (!containsServerId(remoteMessages[i].getUid(),
                    localMessageSyncserverIdList)) {
                extraMessageList.add(remoteMessages[i]);
            }
        }
        // toArray with an empty array creates a Message[] of the right size. If every remote
        // message is already local, the result is empty.
        Message[] messageList = new Message[]{};
        messageList = (Message[]) extraMessageList.toArray(messageList);
        return messageList;
    }

    /**
     * @return the bodyProjection
     */
    public static String[] getBodyProjection() {
        return bodyProjection.clone();
    }

    /**
     * <BR>
     * [Function]: get sync server ids of local messages in the mailbox <BR>
     * [Parameter]: context, accountId ,mailboxId<BR>
     * [Return]: sync server ids of messages which reside in mailboxId<BR>
     */
    private static List<String> getSyncServerIds(Context context, long accountId, long mailboxId) {
        List<String> syncserverIdList = new ArrayList<>();
        String[] projection = new String[] {
                "syncServerId"
        };
        String selection = "accountKey=? AND mailboxKey=?";
        String[] selectionArgs = new String[] { String.valueOf(accountId),
                String.valueOf(mailboxId) };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, projection,
                    selection, selectionArgs, null);

            // If the cursor is null or lacks the column, the index stays -1 and the loop is
            // skipped, so no null cursor is used and the list comes back empty.
            int syncServerIdIndex = -1;
            if (cursor != null) {
                syncServerIdIndex = cursor
                        .getColumnIndex("syncServerId");
            }

            if (syncServerIdIndex != -1) {
                while (cursor.moveToNext()) {
                    syncserverIdList.add(cursor.getString(syncServerIdIndex));
                }
            }
        } catch (IllegalStateException | IllegalArgumentException | SQLException ex) {
            SearchHelper.logError(TAG, "getSyncServerIds->ex:" + ex.getMessage(), ex);
        } catch (Exception ex) {
            SearchHelper.logWarning(TAG, "getSyncServerIds Unknown exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return syncserverIdList;
    }

    /**
     * Checks if mailboxKey is special ones
     */
    private static boolean isSpecialMailboxKey(long mailboxKey) {
        // Lists nine keys, which apply only in the special-account branch of
        // buildMailboxSelection. The other branch checks just -4, -3 and -18.
        return (mailboxKey == -2L
                || mailboxKey == -3L
                || mailboxKey == -4L
                || mailboxKey == -5L
                || mailboxKey == -6L
                || mailboxKey == -17L
                || mailboxKey == -8L
                || mailboxKey == -7L
                || mailboxKey == -18L);
    }

    public static boolean isValidSearchArgs(String searchArgs) {
        // Runs the same '\001' test and seven-field count that searchMessagesAcrossDb needs, so
        // callers can check arguments before searching.
        return !TextUtils.isEmpty(searchArgs) && searchArgs.indexOf('\001') != -1 &&
                searchArgs.split(String.valueOf('\001')).length == 7;
    }

    /**
     * <BR>
     * [Function]: check if remote server id is in local syncServerId list<BR>
     * [Parameter]: remoteMsg serverId ,local server ids <BR>
     * [Return]:  true existed, false not<BR>
     */
    private static boolean containsServerId(String uid, List<String> localUids) {
        // A null list counts as not contained; otherwise List.contains compares with equals.
        boolean result = false;
        if (localUids != null) {
            result = localUids.contains(uid);
        }
        return result;
    }

    public static boolean isGlobalSearchMailbox(long mailboxID) {
        // True only for -17 and -18, both of which are also in isSpecialMailboxKey.
        return mailboxID == -17L
                || mailboxID == -18L;
    }
}
