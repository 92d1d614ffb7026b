/*
 * Sends one ResolveRecipients request for every address in mRecipients, with a start and end time
 * window. The reply becomes a map from recipient to status string, which callers read through
 * getRecipientStatuses after the operation runs. parseResponse fills the map from
 * RecipientStatusQueryParser. If the HTTP status is not 200 or parsing reports failure, it puts
 * the fixed value 1111 for every recipient instead.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.RecipientStatusQueryParser;
import com.android.exchange.adapter.Serializer;
import com.android.mail.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;

public class EasRecipientStatusQuery extends EasOperation {
    private String mEndTime;
    /**
     * Starts empty; success replaces it with the parser's map, so a reference taken before the run
     * may not be the final map.
     */
    private HashMap<String, String> mRecipientStatuses = new HashMap<>();
    private String[] mRecipients;
    private String mStartTime;

    public EasRecipientStatusQuery(Context context, Account account, String[] recipients, String startTime, String endTime) {
        super(context, account);
        // Cloned so later changes to the caller's array leave the request unchanged; a null array
        // throws NullPointerException here.
        this.mRecipients = (String[]) recipients.clone();
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    public HashMap<String, String> getRecipientStatuses() {
        // Returns the live map, not a copy.
        return this.mRecipientStatuses;
    }

    @Override // com.android.exchange.eas.EasOperation
    protected String getCommand() {
        return "ResolveRecipients";
    }

    @Override // com.android.exchange.eas.EasOperation
    protected HttpEntity buildRequestEntity() throws IOException {
        Serializer s = new Serializer();
        s.start(645);
        // One element per recipient, in array order; an empty array sends only the time window.
        for (String recipient : this.mRecipients) {
            s.data(656, recipient);
        }
        s.start(655).start(662);
        s.data(663, this.mStartTime);
        s.data(664, this.mEndTime);
        // Ends the inner time-window element; the next line ends the options and root elements.
        s.end();
        s.end().end().done();
        return createByteEntity(s);
    }

    @Override // com.android.exchange.eas.EasOperation
    protected int parseResponse(EasResponse response) {
        if (response.getStatus() == 200) {
            InputStream content = response.getInputStream();
            try {
                RecipientStatusQueryParser parser = new RecipientStatusQueryParser(content);
                if (parser.parseQueryResponse()) {
                    this.mRecipientStatuses = parser.getStatuses();
                } else {
                    LogUtils.infoIfEnabled("EasRecipientStatusQuery", "Failure to get the recipient status");
                    for (String inquiredRecipient : this.mRecipients) {
                        this.mRecipientStatuses.put(inquiredRecipient, "1111");
                    }
                }
            } catch (IOException e) {
                // An IOException is only logged; the map keeps its earlier contents, and the
                // stream is still closed below.
                LogUtils.error("EasRecipientStatusQuery", "IOException while getting recipient status");
            } catch (Throwable th) {
                // Any other throwable closes the stream first and then propagates unchanged.
                if (content != null) {
                    try {
                        content.close();
                    } catch (IOException e2) {
                        LogUtils.error("EasRecipientStatusQuery", "Failed to close EasResponse in recipient status");
                    }
                }
                throw th;
            }
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e3) {
                    LogUtils.error("EasRecipientStatusQuery", "Failed to close EasResponse in recipient status");
                }
            }
        } else {
            LogUtils.infoIfEnabled("EasRecipientStatusQuery", "Failure to get the recipient status");
            for (String inquiredRecipient2 : this.mRecipients) {
                this.mRecipientStatuses.put(inquiredRecipient2, "1111");
            }
        }
        // Returns 1 whatever happened, so callers see failures only through the map's values.
        return 1;
    }
}
