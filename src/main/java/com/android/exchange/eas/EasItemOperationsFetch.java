/*
 * Builds a request to fetch one message, sends it under the command name from getCommand, and
 * hands the reply to a parser that stores the result. The message is identified either by its
 * search long id or by its mailbox and server ids. Body options depend on the account's protocol
 * version. parseResponse turns the HTTP status and any parse failure into an integer result, with
 * 0 meaning success.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.Eas;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.ItemOperationsFetchParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * Performs an ItemOperations fetch of a single message. This part just performs the fetch; the
 * parser takes care of storing the result.
 */
public class EasItemOperationsFetch extends EasOperation {

    /**
     * buildRequestEntity calls setEntry on this helper and uses the boolean it returns to choose
     * between a MIME option and the HTML body-preference block.
     */
    private HnEasItemOperationsFetchEx itemOperationsFetchEx = HnEasItemOperationsFetchEx.getInstance();

    // Mailbox and message that the fetch will act upon.
    private final Mailbox mailbox;
    private final EmailContent.Message message;

    public EasItemOperationsFetch(Context context, Account account, Mailbox mailbox,
                                  EmailContent.Message message) {
        super(context, account);

        this.mailbox = mailbox;
        this.message = message;
    }

    @Override
    protected String getCommand() {
        return "ItemOperations";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer itemOperations = new Serializer();
        // ItemOperations, Fetch, Store
        itemOperations.start(1285)
                .start(1286)
                .data(1287, "Mailbox");
        // Holds a readable summary of the chosen identifiers and options for the final log line
        // only; nothing in it is sent to the server.
        final StringBuilder itemfetchParser = new StringBuilder();
        // We can either fetch by a message's long id or by the collection and server id.
        if (!TextUtils.isEmpty(message.protocolSearchInfo)) {
            // A non-empty protocolSearchInfo is enough to identify the message, so in this branch
            // no mailbox or server id is written.
            final String longId = message.protocolSearchInfo;
            LogUtils.d("EasItemOperationsFetch", "fetchMessage->Fetch remote searched message: " + longId);
            itemOperations.data(984, longId);
            itemfetchParser.append("SEARCH_LONG_ID:").append(longId).append(";");
        } else {
            LogUtils.d("EasItemOperationsFetch", "fetchMessage->Fetch local messages");
            // Fetch by the collection and server ids.
            itemOperations.data(18, mailbox.serverId)
                    .data(13, message.serverId);
            itemfetchParser.append("SYNC_COLLECTION_ID:").append(mailbox.serverId).append(";");
            itemfetchParser.append("SYNC_SERVER_ID:").append(message.serverId).append(";");
        }
        // Options
        itemOperations.start(1288);
        // If the version parses to 12.1, the first branch runs; if it parses to 2.5, the else
        // branch runs and writes no body option element at all.
        final double protocolVersionDouble = Eas.parseProtocolVersion(account.protocolVersion);
        if (protocolVersionDouble >= 12.0) {
            // Add the MIME fetch option when it applies to this message
            boolean mimeEnable = itemOperationsFetchEx.setEntry(itemOperations, message.getMimeOption());
            // When setEntry returns true, the body-preference block is skipped, so the request
            // never carries both options.
            if(mimeEnable){
                LogUtils.i("EasItemOperationsFetch", "mime enable,create the mime request.");
            } else {
                // Body preference with body type 2 (HTML).
                LogUtils.i("EasItemOperationsFetch", "getRequestEntity->protocolVersionDouble>=SUPPORTED_PROTOCOL_EX2007_DOUBLE");
                itemOperations.start(1093);
                itemOperations.data(1094, "2");
                itemOperations.end();
                LogUtils.d("EasItemOperationsFetch", "fetchMessage->Add Sync commands options for EX2007");
                itemfetchParser.append("BASE_TRUNCATION_SIZE:none");
            }
        } else {
            itemfetchParser.append("SYNC_TRUNCATION:none");
        }

        // This closes the options element opened before the version check. The next line closes
        // the two outer elements opened at the start, then done finishes the serializer before its
        // bytes become the entity.
        itemOperations.end();
        itemOperations.end().end().done();

        LogUtils.i("EasItemOperationsFetch", "itemfetchParser-> " + itemfetchParser.toString());
        return createByteEntity(itemOperations);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        // Stays 0 on success, including an OK reply with no input stream, which is only logged.
        int res = 0;
        final int status = response.getStatus();
        if (status == HttpStatus.SC_OK) {
            LogUtils.d("EasItemOperationsFetch", "handleResponse->Fetch response ok");
            final InputStream is = response.getInputStream();
            if (is != null) {
                // Any exception from parsing is caught and becomes result 32 instead of being
                // thrown. The finally block closes the stream on both paths, though an IOException
                // from close itself still leaves the method.
                try{
                    new ItemOperationsFetchParser(getContext(), is, mailbox, this.account).parse();
                    LogUtils.i("EasItemOperationsFetch", "handleResponse->parse end");
                } catch (Exception ex){
                    LogUtils.w("EasItemOperationsFetch", "handleResponse->ex: ", ex);
                    res = 32;
                } finally {
                    LogUtils.i("EasItemOperationsFetch", "handleResponse->parse finally");
                    is.close();
                    LogUtils.i("EasItemOperationsFetch", "handleResponse close input stream ->parse finally");
                }
            } else {
                LogUtils.d("EasItemOperationsFetch", "fetchMessage->Empty input stream in sync command response");
            }
        } else {
            LogUtils.d("EasItemOperationsFetch", "fetchMessage->Sync response error: " + status);
            // A protocol-version error is tested first, then folder-sync-needed. Any other non-OK
            // status gets the same code as a parse failure.
            if (EasResponse.isProtocolVersionError(status)) {
                res = 23;
            } else if (EasResponse.isFolderSyncNeeded(status)) {
                res = 22;
            } else {
                res = 32;
            }
        }
        LogUtils.i("EasItemOperationsFetch", "handleResponse->return ,res:" + res);
        return res;
    }

}
