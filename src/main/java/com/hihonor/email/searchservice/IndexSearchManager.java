package com.hihonor.email.searchservice;

import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.CountRequest;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the system search index with the mails once the index form is in place, then keeps it in
 * line with them. The work runs on SearchThreadPool; "indexTask_flag" marks a started full run and
 * "index_success_flag" a finished one.
 */
public class IndexSearchManager {
    private static final String TAG = "IndexSearchManager";
    private static final String INDEX_NAME = "com.hihonor.email";
    // The message columns, and an item's fields, that change with its mail: the folder (in Trash an
    // item is not valid), read and star.
    private static final String[] STATE = {"mailboxKey", "flagRead", "flagFavorite"};
    private static final IndexSearchManager INSTANCE = new IndexSearchManager();

    private IndexSearchManager() {
    }

    public static IndexSearchManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a full indexing run when the form is ready and neither flag says a run was started or
     * done before.
     *
     * @param formReady whether the index form is set on the search service
     * @param indexFlags the task and success flags ORed together
     */
    public void updateIndexState(boolean formReady, int indexFlags) {
        LogUtils.i(TAG, "updateIndexState formReady:" + formReady + " flags:" + indexFlags);
        if (!formReady || indexFlags != 0) {
            return;
        }
        IndexPreferences.getInstance().setFlag("indexTask_flag", 1);
        SearchThreadPool.executor.submit(this::indexAllMessages);
    }

    /**
     * Sends every mail to the index. updateIndexData gives back the entries that were not
     * stored, so an empty result means the run succeeded, and from then on IndexInformManager keeps
     * the index in line; otherwise the task flag is cleared so that a later call runs it again.
     */
    void indexAllMessages() {
        Context context = HnUtils.getAppContext();
        List<String> messageIds = new ArrayList<>(IndexUtil.queryMessageIds(context));
        List<IndexData> indexData = IndexUtil.queryIndexData(context, messageIds);
        List<IndexData> failed = indexData.isEmpty() ? indexData
                : SearchServiceProxy.getInstance(context).updateIndexData(INDEX_NAME, indexData);
        if (failed.isEmpty()) {
            IndexPreferences.getInstance().setFlag("index_success_flag", 1);
            LogUtils.i(TAG, "indexed messages: " + indexData.size());
            IndexInformManager.getInstance().rescheduleCheck();
        } else {
            IndexPreferences.getInstance().setFlag("indexTask_flag", 0);
            LogUtils.w(TAG, "index failed for " + failed.size() + " of " + indexData.size());
        }
    }

    /**
     * Brings the index in line with the mails after a full run: sends the mails that the index lacks
     * or holds in another folder, read or star state, and deletes the documents of mails that are
     * gone. The index's items come from one search for as many documents as its count gives.
     */
    void indexChanges() {
        Context context = HnUtils.getAppContext();
        SearchServiceProxy proxy = SearchServiceProxy.getInstance(context);
        Query all = Query.create(qb -> qb.matchAll(match -> match));
        long total = proxy.count(CountRequest.create(b -> b.index(INDEX_NAME).query(all))).getTotal();
        SearchResponse indexed = proxy.search(SearchRequest.create(b -> b
                .setIndex(Arrays.asList(INDEX_NAME))
                .setSource(Arrays.asList("identifier", STATE[0], STATE[1], STATE[2]))
                .setQuery(all)
                .setSize((int) total)));
        if (!indexed.isSuccessful()) {
            LogUtils.w(TAG, "index not read");
            return;
        }
        Map<String, String> states = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {"_id", STATE[0], STATE[1], STATE[2]}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                states.put(cursor.getString(0), cursor.getString(1) + "," + cursor.getString(2) + ","
                        + cursor.getString(3));
            }
        }
        List<String> changed = new ArrayList<>();
        List<FieldValue> gone = new ArrayList<>();
        for (HitDoc hit : indexed.getHits()) {
            String identifier = hit.getDoc().getString("identifier");
            String state = states.remove(identifier);
            if (state == null) {
                gone.add(FieldValue.ofString(identifier));
            } else if (!state.equals(hit.getDoc().getString(STATE[0]) + "," + hit.getDoc().getString(STATE[1])
                    + "," + hit.getDoc().getString(STATE[2]))) {
                changed.add(identifier);
            }
        }
        changed.addAll(states.keySet());
        if (!changed.isEmpty()) {
            List<IndexData> failed = proxy.updateIndexData(INDEX_NAME, IndexUtil.queryIndexData(context, changed));
            LogUtils.i(TAG, "indexed new or changed messages: " + changed.size() + ", failed: " + failed.size());
        }
        if (!gone.isEmpty()) {
            boolean deleted = proxy.deleteByQuery(INDEX_NAME, Query.create(qb -> qb.terms(qt -> qt
                    .setField("identifier").addAllTerms(gone))));
            LogUtils.i(TAG, "deleted gone messages: " + gone.size() + ", " + deleted);
        }
    }
}
