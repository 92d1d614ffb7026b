package com.hihonor.exchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;

import java.util.ArrayList;
import java.util.List;

public class Search {
    private static final String[] timeStampColumns = new String[]{"timeStamp"};
    static final Object searchLock = new Object();
    static List<Long> searchResultIds = new ArrayList();
    static int finishDownloadPos = -1;
    static int everyRequestNum = 25;
    static int currentDownloadCounter = 0;
    static int maxDownloadNum = 0;
    static int mailboxType = 0;

    // Special selection string that the provider interprets as a search query.
    private static String buildSearchSelection(long accountId, SearchParams searchParams, boolean selectionFlag, int selectionValue) {
        return "search_message\u0001" + searchParams.filter + '\u0001' + accountId + '\u0001' + searchParams.mailboxId + '\u0001' + searchParams.searchType + '\u0001' + selectionFlag + '\u0001' + selectionValue;
    }

    public static void incrementDownloadCounter() {
        currentDownloadCounter++;
    }

    public static int getCurrentDownloadCounter() {
        return currentDownloadCounter;
    }

    static List<Long> getMessageIdsForSearch(SearchParams searchParams, long accountId, Context context) {
        return queryMessageIds(buildSearchSelection(accountId, searchParams, false, 0), context);
    }

    private static List<Long> queryMessageIds(String selection, Context context) {
        List<Long> results = new ArrayList();
        if (context == null) {
            return results;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[]{"_id"}, selection, null, "timeStamp DESC ");
            if (cursor.moveToFirst()) {
                do {
                    results.add(Long.valueOf(cursor.getLong(0)));
                } while (cursor.moveToNext());
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        cursor.close();
        return results;
    }

    public static String getMailboxName(long mailboxId, Context context) {
        if (mailboxId <= 0) {
            return "";
        }
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        return mailbox != null ? mailbox.displayName : "";
    }

    public static int getMailboxType() {
        return mailboxType;
    }

    public static int getMaxDownloadNum() {
        return maxDownloadNum;
    }

    public static boolean isMessageInSearchResults(long id) {
        boolean listContainsId;
        synchronized (searchLock) {
            listContainsId = listContainsId(id, searchResultIds);
        }
        return listContainsId;
    }

    private static boolean listContainsId(long id, List<Long> list) {
        return list.contains(Long.valueOf(id));
    }

    public static int searchMessagesOnServer(Context context, long accountId, SearchParams searchParams, long searchMailboxId) {
        int result = 0;
        try {
            result = new Search$SearchEas(context, accountId, searchParams, searchMailboxId).searchAndDownloadMessages();
            Bundle bundle = new Bundle();
            bundle.putLong("searchMailBoxId", searchMailboxId);
            bundle.putLong("sourceMailBoxId", searchParams.mailboxId);
            context.getContentResolver().call(EmailContent.Message.CONTENT_URI, "UpdateAggregationIdOnSearchOnServer", null, bundle);
        } catch (IllegalArgumentException e) {
            LogUtils.e("Search -> eassearch->", "searchMessages->IllegalArgumentException " + e.toString());
        } catch (Exception e) {
            LogUtils.w("Search -> eassearch->", "searchMessages Unknown exception " + e.getClass());
        }
        return result;
    }

    /** Sort type of the results: the type of the searched mailbox (5, sent, sorts by recipient). */
    public static int getSortType() {
        return mailboxType;
    }

    /**
     * Whether a server result from this sender is kept out of the local results. No sender filter
     * exists for server search, so none is.
     */
    public static boolean isFiltered(String displayName) {
        return false;
    }

    public static int getResultCount() {
        return currentDownloadCounter;
    }

    public static int getMaxResultCount() {
        return maxDownloadNum;
    }

    public static void increaseResultCount() {
        incrementDownloadCounter();
    }

    public static void setLastResultIndex(int index) {
        setFinishDownloadPos(index);
    }

    public static synchronized void setFinishDownloadPos(int position) {
        finishDownloadPos = position;
    }
}
