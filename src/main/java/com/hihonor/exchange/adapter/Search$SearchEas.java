/*
 * Runs an Exchange server search page by page. Progress for each filter string lives in a static
 * map shared by all instances. Counters, page size and the last finished position are static
 * fields of Search, guarded by Search.searchLock. When a filter's position is 0, a run records the
 * mailbox type, collects the local message ids that match, fetches the first page and stores the
 * server's total; further pages follow only while that total exceeds the limit. Every path returns
 * 0.
 */
package com.hihonor.exchange.adapter;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.eas.EasSearch;

import java.util.HashMap;

class Search$SearchEas {
    /**
     * Keyed by SearchParams.filter, so every search with the same filter text shares one progress
     * record across instances and calls.
     */
    private static HashMap<String, Search$SearchInfo> sSearchInfoHashMap = new HashMap();
    private long mAccountId;
    private Context mContext;
    private long mSearchMailboxId;
    private SearchParams mSearchParams;

    Search$SearchEas(Context context, long accountId, SearchParams searchParams, long searchMailboxId) {
        this.mContext = context;
        this.mAccountId = accountId;
        this.mSearchParams = searchParams;
        this.mSearchMailboxId = searchMailboxId;
    }

    private String constructRange(int start, int count) {
        // Inclusive range: start 25 with count 25 gives "25-49".
        String range = start + "-" + ((count + start) - 1);
        LogUtils.i("Search -> eassearch->", "constructRange->range:" + range);
        return range;
    }

    private Search$SearchInfo getOrCreateSearchInfo() {
        Search$SearchInfo searchInfo = sSearchInfoHashMap.get(this.mSearchParams.filter);
        if (searchInfo == null) {
            sSearchInfoHashMap.put(this.mSearchParams.filter, new Search$SearchInfo());
            searchInfo = sSearchInfoHashMap.get(this.mSearchParams.filter);
        } else if (this.mSearchParams.offset == 0) {
            searchInfo.setCurrentPos(0);
            searchInfo.setTotalNum(0);
        }
        return searchInfo;
    }

    private void resetDownloadState() {
        synchronized (Search.searchLock) {
            Search.currentDownloadCounter = 0;
            // Runs on every call, so the download counter restarts at 0 even when resuming from a
            // saved position.
            Search.maxDownloadNum = this.mSearchParams.limit;
            Search.everyRequestNum = this.mSearchParams.limit;
            Search.setFinishDownloadPos(-1);
        }
    }

    private void updateMailboxType() {
        synchronized (Search.searchLock) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(this.mContext, this.mSearchParams.mailboxId);
            if (mailbox != null) {
                Search.mailboxType = mailbox.type;
            }
        }
    }

    private int searchByParam(boolean firstSearch, String range) {
        LogUtils.i("Search -> eassearch->", "SearchByParam-> range: " + range);
        EasSearch easSearch = new EasSearch(this.mContext, this.mAccountId, this.mSearchParams, this.mSearchMailboxId, range, firstSearch);
        LogUtils.i("Search -> eassearch->", "SearchByParam->EasSearch.performOperation() return :" + easSearch.performOperation());
        // The value of performOperation is only logged; the caller stores T() as the server's
        // total match count.
        return easSearch.T();
    }

    public int searchAndDownloadMessages() {
        if (Account.restoreAccountWithId(this.mContext, this.mAccountId) == null || this.mSearchParams == null) {
            LogUtils.w("Search -> eassearch->", "SearchAndDownloadMessages ->account or mSearchParams is null");
            return 0;
        }
        Search$SearchInfo searchInfo = getOrCreateSearchInfo();
        int result = 0;
        resetDownloadState();
        if (searchInfo.getCurrentPos() == 0) {
            updateMailboxType();
            LogUtils.i("Search -> eassearch->", "SearchAndDownloadMessages->first search: sCurrentDownloadCounter:" + Search.currentDownloadCounter + " ;sMaxDownloadNum:" + Search.maxDownloadNum + " ;sEveryRequestNum:" + Search.everyRequestNum + " ;sFinishDownloadPos:" + Search.finishDownloadPos);
            synchronized (Search.searchLock) {
                Search.searchResultIds = Search.getMessageIdsForSearch(this.mSearchParams, this.mAccountId, this.mContext);
            }
            // With limit 25, the first range is "0-24" and the position then becomes 25.
            result = searchByParam(true, constructRange(searchInfo.currentPos, Search.everyRequestNum));
            LogUtils.i("Search -> eassearch->", "SearchAndDownloadMessages->return totalNum:" + result);
            // A non-positive reply keeps the earlier total, which is 0 for a new or rewound
            // record.
            if (result <= 0) {
                result = searchInfo.totalNum;
            }
            searchInfo.totalNum = result;
            searchInfo.currentPos += Search.everyRequestNum;
        } else {
            LogUtils.i("Search -> eassearch->", "SearchAndDownloadMessages->not first search: mCurrentPos:" + searchInfo.currentPos);
        }
        int emptyResultCount = 0;
        // When the total is no larger than the limit, the first page already covered it, so no
        // further requests are sent.
        if (searchInfo.totalNum > Search.maxDownloadNum) {
            // Request further ranges until enough messages are downloaded; give up after three empty responses.
            do {
                if (Search.currentDownloadCounter >= Search.maxDownloadNum || searchInfo.totalNum < searchInfo.currentPos + 1) {
                    return 0;
                }
                result = searchByParam(false, constructRange(searchInfo.currentPos, Search.everyRequestNum));
                int currentPos = searchInfo.currentPos;
                // When a download has reported the last index it finished, the position moves just
                // past that index; otherwise it moves a full page. For example, with total 60 and
                // limit 25, the ranges are 25-49 and then 50-74, after which 60 < 76 ends the
                // loop.
                if (Search.finishDownloadPos == -1) {
                    searchInfo.currentPos = currentPos + Search.everyRequestNum;
                } else {
                    searchInfo.currentPos = currentPos + (Search.finishDownloadPos + 1);
                }
                if (result == 0) {
                    emptyResultCount++;
                }
            } while (emptyResultCount <= 2);
            // Setting the position to the total makes the next call for this filter with a nonzero
            // offset stop at once in the check above.
            searchInfo.currentPos = searchInfo.totalNum;
            LogUtils.i("Search -> eassearch->", "SearchAndDownloadMessages->totalNum is alway 0, we won't search anymore");
        }
        return 0;
    }
}
