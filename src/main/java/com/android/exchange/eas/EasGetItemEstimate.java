/*
 * Sends a GetItemEstimate request for one mailbox and returns the server's item count estimate, or
 * -1 when the response is not HTTP 200, has no body or fails to parse. buildRequestEntity combines
 * the email filter from EasSyncMail, the mailbox's sync key and server id, and the protocol
 * version from the base class. The order and nesting of the request elements depend on that
 * version. getSyncKey may write "0" back into the shared Mailbox object.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.GetItemEstimateParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class EasGetItemEstimate extends EasOperation {
    private final Mailbox mailbox;

    public EasGetItemEstimate(Context context, Account account, Mailbox mailbox) {
        super(context, account);
        this.mailbox = mailbox;
    }

    /**
     * Constant item type; it is only written into the request for protocol versions below 12.
     */
    private String getItemType() {
        return "Email";
    }

    /**
     * A null sync key is replaced by "0" and stored on the mailbox, so later readers of the same
     * Mailbox object also see "0".
     */
    private String getSyncKey() {
        if (this.mailbox == null) {
            return null;
        }
        if (this.mailbox.syncKey == null) {
            this.mailbox.syncKey = "0";
        }
        return this.mailbox.syncKey;
    }

    @Override
    protected String getCommand() {
        return "GetItemEstimate";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        String filter = EasSyncMail.getEmailFilter(this.account, this.mailbox);
        Serializer s = new Serializer();
        String syncKey = getSyncKey();
        boolean isProtocol12x = true;
        LogUtils.d("EasGetItemEstimate", "getRequestEntity->sending " + getItemType() + " syncKey: " + syncKey + " ;filter:" + filter + ";mMailbox.mServerId:" + this.mailbox.serverId + "; getProtocolVersion2():" + getProtocolVersion2());
        s.start(389).start(391);
        s.start(392);
        // Example: version 12.1 sets neither flag, so the 12.x branch runs; 14.0 takes the
        // nested-filter branch; 2.5 takes the before-12 branch.
        boolean isProtocol14OrLater = getProtocolVersion2() >= 14.0d;
        boolean isBeforeProtocol12 = getProtocolVersion2() < 12.0d;
        if (isProtocol14OrLater || isBeforeProtocol12) {
            isProtocol12x = false;
        }
        // The elements and their order depend on the protocol version
        if (isProtocol12x) {
            // 12.x order is server id, filter, sync key, with no wrapper around the filter.
            s.data(394, this.mailbox.serverId);
            s.data(24, filter);
            s.data(11, syncKey);
        } else {
            if (isBeforeProtocol12) {
                // Only pre-12 requests carry the item type, and they put the sync key before the
                // server id.
                s.data(393, getItemType());
                s.data(11, syncKey);
                s.data(394, this.mailbox.serverId);
                s.data(24, filter);
            } else {
                s.data(11, syncKey);
                s.data(394, this.mailbox.serverId);
                // From 14 on, the filter is wrapped in its own element 23, closed by the end just
                // below it.
                s.start(23);
                s.data(24, filter);
                s.end();
            }
        }
        // These three ends close 392, 391 and 389 in reverse order of their starts; done must
        // follow before the bytes are taken.
        s.end();
        s.end();
        s.end();
        s.done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        if (response.getStatus() == 200) {
            LogUtils.d("EasGetItemEstimate", "handleResponse->Fetch response ok");
            InputStream is = response.getInputStream();
            if (is != null) {
                try {
                    GetItemEstimateParser p = new GetItemEstimateParser(is);
                    p.parse();
                    int estimate = p.getEstimate();
                    LogUtils.i("EasGetItemEstimate", "handleResponse->parse end, estimate:" + estimate);
                    return estimate;
                } catch (Exception e) {
                    LogUtils.w("EasGetItemEstimate", "handleResponse->ex: ", e);
                } finally {
                    is.close();
                    LogUtils.i("EasGetItemEstimate", "handleResponse->parse finally.");
                }
            } else {
                LogUtils.w("EasGetItemEstimate", "handleResponse->Empty input stream in sync command response");
            }
        }
        LogUtils.i("EasGetItemEstimate", "handleResponse->return ,-1.");
        return -1;
    }
}
