/*
 * Issues a Search request for the Calendar class with a text query and a date range, and keeps the
 * single matched value the parser returns. Callers read that value through getSearchResult after
 * the run. A non-200 reply gives -99. A 200 reply gives 1 even when parsing fails, and the result
 * then stays null.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.SearchCalParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class EasSearchCal extends EasOperation {
    /**
     * Passed to SearchCalParser together with the response stream; it is not written into the
     * request.
     */
    private String mAccountId;
    private String mDateRange;
    /**
     * Null until a 200 response parses successfully.
     */
    private String mSearchResult;
    private String mSearchText;

    protected EasSearchCal(Context context, Account account, String accountId, String dateRange, String searchText) {
        super(context, account);
        this.mAccountId = accountId;
        this.mDateRange = dateRange;
        this.mSearchText = searchText;
    }

    public String getSearchResult() {
        return this.mSearchResult;
    }

    @Override // com.android.exchange.eas.EasOperation
    protected String getCommand() {
        return "Search";
    }

    @Override // com.android.exchange.eas.EasOperation
    protected HttpEntity buildRequestEntity() {
        try {
            Serializer serializer = new Serializer();
            serializer.start(965).start(967);
            serializer.data(968, "Mailbox");
            serializer.start(969);
            serializer.start(979);
            serializer.data(16, "Calendar");
            serializer.data(18, this.mSearchText);
            serializer.data(981, this.mDateRange);
            // Ends the two innermost elements; the next line ends the two outer ones and finishes
            // the document.
            serializer.end().end();
            serializer.end().end().done();
            return createByteEntity(serializer);
        } catch (IOException e) {
            LogUtils.e("EasSearchCal", "IOException while trying to send calendar search request to server");
            return null;
        } catch (IllegalArgumentException e2) {
            LogUtils.e("EasSearchCal", "IllegalArgumentException while trying to send calendar search request to server");
            return null;
        } catch (IllegalStateException e3) {
            LogUtils.e("EasSearchCal", "IllegalStateException while trying to send calendar search request to server");
            return null;
        }
    }

    @Override // com.android.exchange.eas.EasOperation
    protected int parseResponse(EasResponse response) throws IOException {
        int status = response.getStatus();
        if (status == 200) {
            InputStream responseInputStream = response.getInputStream();
            try {
                SearchCalParser parser = new SearchCalParser(responseInputStream, this.mAccountId);
                if (parser.parseResponse()) {
                    this.mSearchResult = parser.getMatchedValue();
                } else {
                    LogUtils.e("EasSearchCal", "Failure to parse Cal Search Result");
                }
                // The value is returned after the finally block closes the stream; an error while
                // closing is only logged.
                return 1;
            } finally {
                if (responseInputStream != null) {
                    try {
                        responseInputStream.close();
                    } catch (IOException e2) {
                        LogUtils.w("EasSearchCal", "inputStream close happen exception");
                    }
                }
            }
        } else {
            LogUtils.d("EasSearchCal", "Calendar search is failed returned %d", Integer.valueOf(status));
            return -99;
        }
    }
}
