/*
 * Receives a search result delivered over Binder as shared memory, reads it as a JSON string,
 * turns it into a SearchResponse with Gson and passes it to resultListener. The region is released
 * on every path, with or without a listener and whether or not the read succeeds.
 */
package com.hihonor.searchservice.kit.callback;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.hihonor.searchservice.basic.kit.listener.SearchResultContent;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.listener.ISearchResultCallback$Stub;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

public class ISearchServiceCallback extends ISearchResultCallback$Stub {
    private SearchResultContent resultListener;

    @Override
    public void onSearchResult(SharedMemory content) {
        // Without a listener nobody needs the result, so the region is released at once and never
        // read.
        if (resultListener == null) {
            SharedMemoryTool.release(content);
            return;
        }
        try {
            String result = SharedMemoryTool.readString(content);
            SearchResponse response = GsonEx.getGson().fromJson(result, SearchResponse.class);
            resultListener.onSearchResult(response);
        } catch (ErrnoException e) {
            DSLog.error("ISearchServiceCallback", e.getMessage());
        } finally {
            SharedMemoryTool.release(content);
        }
    }
}
