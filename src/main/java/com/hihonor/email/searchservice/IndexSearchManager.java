package com.hihonor.email.searchservice;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the system search index with the mails once the index form is in place. The work runs on
 * SearchThreadPool; "indexTask_flag" marks a started run and "index_success_flag" a finished one.
 */
public class IndexSearchManager {
    private static final String TAG = "IndexSearchManager";
    private static final String INDEX_NAME = "com.hihonor.email";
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
     * stored, so an empty result means the run succeeded; otherwise the task flag is cleared so
     * that a later call runs it again.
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
        } else {
            IndexPreferences.getInstance().setFlag("indexTask_flag", 0);
            LogUtils.w(TAG, "index failed for " + failed.size() + " of " + indexData.size());
        }
    }
}
