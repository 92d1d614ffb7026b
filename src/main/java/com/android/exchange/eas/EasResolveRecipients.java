/*
 * Sends a ResolveRecipients request for a single address and reports 1 if ResolveRecipientsParser
 * accepts the response, or -99 if it does not. The request body holds the address and an options
 * element with the fixed values 2 and 1.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ResolveRecipientsParser;
import com.android.exchange.adapter.Serializer;
import com.android.mail.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;

public class EasResolveRecipients extends EasOperation {
    private String mRecipientAddress;

    public EasResolveRecipients(Context context, Account account, String recipientAddress) {
        super(context, account);
        this.mRecipientAddress = recipientAddress;
    }

    @Override // com.android.exchange.eas.EasOperation
    protected String getCommand() {
        return "ResolveRecipients";
    }

    @Override // com.android.exchange.eas.EasOperation
    protected HttpEntity buildRequestEntity() throws IOException {
        LogUtils.info("EasResolveRecipients", "go to ResolveRecipients");
        Serializer s = new Serializer();
        s.start(645);
        s.data(656, this.mRecipientAddress);
        s.start(655);
        s.data(657, "2");
        s.data(659, "1");
        s.end().end().done();
        return createByteEntity(s);
    }

    @Override // com.android.exchange.eas.EasOperation
    protected int parseResponse(EasResponse response) throws IOException {
        // The stream is parsed whatever the HTTP status; an IOException while reading it
        // propagates to the caller.
        boolean result = new ResolveRecipientsParser(this.context, response.getInputStream()).parseResponse();
        if (result) {
            LogUtils.info("EasResolveRecipients", "verify the contact's certificate user inputed");
        }
        return result ? 1 : -99;
    }
}
