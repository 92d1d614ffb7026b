/*
 * Builds one Search request over the mail store from the given text, optional source folder and
 * range, and stores the returned matches in a destination mailbox. buildRequestEntity rejects a
 * missing query before anything is sent. parseResponse hands the body to SearchParser and keeps
 * the total that T() returns afterwards.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.SearchParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Searches the server's mail store (Search command) and stores the results in a search mailbox.
 */
public class EasSearch extends EasOperation {
    private static final String TAG = "EasSearch";

    private final SearchParams searchParams;
    private final long destMailboxId;
    private final String range;
    private final boolean firstSearch;
    /**
     * Set only by parseResponse; it stays 0 if no response was parsed.
     */
    private int totalCount;

    public EasSearch(Context context, long accountId, SearchParams searchParams, long destMailboxId,
            String range, boolean firstSearch) {
        super(context, accountId);
        this.searchParams = searchParams;
        this.destMailboxId = destMailboxId;
        this.range = range;
        this.firstSearch = firstSearch;
    }

    /** The number of matches the server reported. */
    public int T() {
        return totalCount;
    }

    @Override
    protected String getCommand() {
        return "Search";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException, MessageInvalidException {
        // A null params object or null filter text throws MessageInvalidException, so no request
        // goes out.
        if (searchParams == null || searchParams.filter == null) {
            throw new MessageInvalidException("No search text");
        }
        final Mailbox source = Mailbox.restoreMailbox(context, searchParams.mailboxId);
        final Serializer s = new Serializer();
        s.start(Tags.SEARCH_SEARCH).start(Tags.SEARCH_STORE);
        s.data(Tags.SEARCH_NAME, "Mailbox");
        s.start(Tags.SEARCH_QUERY).start(Tags.SEARCH_AND);
        s.data(Tags.SYNC_CLASS, "Email");
        // A loaded folder with a server id limits the query to its collection; an unloadable
        // folder adds DeepTraversal instead; a folder without a server id gets neither.
        if (source != null && source.serverId != null) {
            s.data(Tags.SYNC_COLLECTION_ID, source.serverId);
        }
        s.data(Tags.SEARCH_FREE_TEXT, searchParams.filter);
        s.end().end();
        s.start(Tags.SEARCH_OPTIONS);
        // RebuildResults is sent only when firstSearch is set.
        if (firstSearch) {
            s.tag(Tags.SEARCH_REBUILD_RESULTS);
        }
        if (source == null) {
            s.tag(Tags.SEARCH_DEEP_TRAVERSAL);
        }
        s.data(Tags.SEARCH_RANGE, range);
        s.start(Tags.BASE_BODY_PREFERENCE).data(Tags.BASE_TYPE, "2")
                .data(Tags.BASE_TRUNCATION_SIZE, "20000").end();
        s.end().end().end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        final Mailbox dest = Mailbox.restoreMailbox(context, destMailboxId);
        // Without a body or a destination mailbox, nothing is stored and the result is still
        // RESULT_OK.
        if (in == null || dest == null) {
            return RESULT_OK;
        }
        final SearchParser parser = new SearchParser(context, context.getContentResolver(), in,
                dest, account);
        parser.parseResponse();
        totalCount = parser.getTotalCount();
        LogUtils.i(TAG, "search -> %d matches", totalCount);
        return RESULT_OK;
    }
}
