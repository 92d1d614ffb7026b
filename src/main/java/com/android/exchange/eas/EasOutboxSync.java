/*
 * Sends one Outbox message to the server and deletes it on the device on success. The constructor
 * chooses a smart send only when smart send is wanted, the message is a reply or forward not
 * barred by FLAG_NO_SMART_FORWARD, and its source message with a server id and that message's
 * folder are found. getCommand, getContentType and buildRequestEntity choose raw MIME or a WBXML
 * wrapper by protocol version. buildRequestEntity writes the MIME to a cache file that
 * cleanupAfterSend deletes, and parseResponse and mapHttpError return RESULT_SMART_SEND_FAILED for
 * a failed smart send.
 */
package com.android.exchange.eas;

import android.content.ContentUris;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.SendMailParser;
import com.android.exchange.adapter.Serializer;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one message of the Outbox: SendMail, or SmartReply/SmartForward when the message answers
 * or forwards a message that the server holds. From protocol 14.0 the request is WBXML
 * (ComposeMail) with the MIME as opaque data, before that the raw MIME.
 */
public class EasOutboxSync extends EasOperation {
    private static final String TAG = "EasOutboxSync";
    /** The smart send failed; sending it again as a plain SendMail may work. */
    public static final int RESULT_SMART_SEND_FAILED = -101;

    /**
     * Tag codes: the page number shifted left six bits, or-ed with the tag's token in the low six
     * bits; for example, CLIENT_ID has 0x11 in its low bits.
     */
    private static final int COMPOSE_PAGE = 21 << 6;
    private static final int SEND_MAIL = COMPOSE_PAGE | 0x05;
    private static final int SMART_FORWARD = COMPOSE_PAGE | 0x06;
    private static final int SMART_REPLY = COMPOSE_PAGE | 0x07;
    private static final int SAVE_IN_SENT_ITEMS = COMPOSE_PAGE | 0x08;
    private static final int SOURCE = COMPOSE_PAGE | 0x0A;
    private static final int FOLDER_ID = COMPOSE_PAGE | 0x0B;
    private static final int ITEM_ID = COMPOSE_PAGE | 0x0C;
    private static final int MIME = COMPOSE_PAGE | 0x10;
    private static final int CLIENT_ID = COMPOSE_PAGE | 0x11;
    private static final int FLAG_TYPE_REPLY = 1;
    private static final int FLAG_TYPE_FORWARD = 2;
    /** No smart forward for this message (as ComposeUtil names it): compose took out an original's attachment. */
    private static final int FLAG_NO_SMART_FORWARD = 0x2000000;

    private final Message message;
    /**
     * Used only in the log line, as in "3 of 5".
     */
    private final int allCount;
    private final int position;
    /**
     * Non-null only for a smart send; isSmartSend tests it, and getCommand and buildRequestEntity
     * read its server id.
     */
    private Message source;
    private Mailbox sourceMailbox;
    /**
     * Kept between building and cleanup because the raw MIME entity streams from this file while
     * the request is sent.
     */
    private File mimeFile;

    public EasOutboxSync(Context context, Account account, Message message, boolean useSmartSend,
            int allCount, int position) {
        super(context, account);
        this.message = message;
        this.allCount = allCount;
        this.position = position;
        // The message answered or forwarded is kept with the body (sourceMessageKey).
        final EmailContent.Body body = message.sourceKey > 0 ? null
                : EmailContent.Body.restoreBodyWithMessageId(context, message.id);
        // A message with its own sourceKey above zero uses it and skips reading the body;
        // otherwise the body's key is used, and zero or less means there is no source.
        final long sourceKey = body != null ? body.sourceKey : message.sourceKey;
        if (useSmartSend && sourceKey > 0 && (message.flags & FLAG_NO_SMART_FORWARD) == 0
                && (message.flags & (FLAG_TYPE_REPLY | FLAG_TYPE_FORWARD)) != 0) {
            source = Message.restoreMessageWithId(context, sourceKey);
            if (source != null && source.serverId != null) {
                sourceMailbox = Mailbox.restoreMailbox(context, source.mailboxKey);
            }
            // source is dropped unless its folder was found, which also drops a source with no
            // server id, so isSmartSend means a source with a server id and its folder are both
            // known.
            if (sourceMailbox == null) {
                source = null;
            }
        }
    }

    private boolean isSmartSend() {
        return source != null;
    }

    private boolean isWbxml() {
        return getProtocolVersion2() >= 14.0;
    }

    @Override
    protected String getCommand() {
        // Forward wins when both flags are set. Before 14.0 the options go in the URL:
        // SaveInSent=T and, for a smart send, the encoded item and folder ids.
        String cmd = !isSmartSend() ? "SendMail"
                : (message.flags & FLAG_TYPE_FORWARD) != 0 ? "SmartForward" : "SmartReply";
        if (!isWbxml()) {
            cmd += "&SaveInSent=T";
            if (isSmartSend()) {
                cmd += "&ItemId=" + android.net.Uri.encode(source.serverId) + "&CollectionId="
                        + android.net.Uri.encode(sourceMailbox.serverId);
            }
        }
        return cmd;
    }

    @Override
    protected String getContentType() {
        return isWbxml() ? super.getContentType() : "message/rfc822";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException, MessageInvalidException {
        // Written to a file first so the length is known before the entity is made; the request is
        // not chunked.
        mimeFile = File.createTempFile("eas_outbox", ".eml", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(mimeFile)) {
            Rfc822Output.writeTo(context, message, out, isSmartSend(), true, null, null);
        } catch (MessagingException e) {
            throw new MessageInvalidException("Cannot write message: " + e.getMessage());
        }
        final long length = mimeFile.length();
        LogUtils.i(TAG, "sending message %d (%d of %d), %d bytes", message.id, position, allCount,
                length);
        if (!isWbxml()) {
            return new InputStreamEntity(new FileInputStream(mimeFile), length);
        }
        final int root = !isSmartSend() ? SEND_MAIL
                : (message.flags & FLAG_TYPE_FORWARD) != 0 ? SMART_FORWARD : SMART_REPLY;
        final Serializer s = new Serializer();
        // A client id from System.nanoTime, so repeated sends carry different ids.
        s.start(root).data(CLIENT_ID, "SendMail-" + System.nanoTime());
        // An empty tag whose presence asks the server to keep a sent copy.
        s.tag(SAVE_IN_SENT_ITEMS);
        if (isSmartSend()) {
            s.start(SOURCE).data(FOLDER_ID, sourceMailbox.serverId)
                    .data(ITEM_ID, source.serverId).end();
        }
        s.start(MIME);
        try (InputStream in = new FileInputStream(mimeFile)) {
            // The whole MIME file goes in as opaque data of its own length.
            s.opaque(in, (int) length);
        }
        s.end().end().done();
        return createByteEntity(s);
    }

    @Override
    protected boolean isChunkedRequest() {
        return false;
    }

    @Override
    protected void cleanupAfterSend() {
        if (mimeFile != null) {
            mimeFile.delete();
            mimeFile = null;
        }
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        // Bodies before 14.0 and empty bodies are not parsed and count as success.
        if (isWbxml() && !response.isEmpty()) {
            final InputStream in = response.getInputStream();
            if (in != null) {
                try {
                    final int root = !isSmartSend() ? SEND_MAIL
                            : (message.flags & FLAG_TYPE_FORWARD) != 0 ? SMART_FORWARD : SMART_REPLY;
                    final SendMailParser parser = new SendMailParser(in, root);
                    parser.parseMailResponse();
                    final int status = parser.getStatus();
                    // Status 0 or 1 pass; for example, status 150 gives RESULT_SMART_SEND_FAILED
                    // on a SmartReply and RESULT_OTHER_FAILURE on SendMail.
                    if (status != 0 && status != 1) {
                        LogUtils.w(TAG, "send failed with status %d", status);
                        return isSmartSend() ? RESULT_SMART_SEND_FAILED : RESULT_OTHER_FAILURE;
                    }
                } catch (Parser.EmptyStreamException e) {
                    // An empty body means success.
                }
            }
        }
        // The server keeps the sent copy, so the message leaves the Outbox; its recipients are
        // remembered for address completion.
        RecipientAddressesTask.startAddressTask(context, message, Mailbox.TYPE_SENT);
        // Removes the message by id once the server has it.
        context.getContentResolver().delete(
                ContentUris.withAppendedId(Message.CONTENT_URI, message.id), null, null);
        return RESULT_OK;
    }

    @Override
    protected int mapHttpError(int httpStatus) {
        // Only server errors (5xx) on a smart send map to the retry code; for example, 500 on
        // SmartForward gives RESULT_SMART_SEND_FAILED, while 403 gives RESULT_OTHER_FAILURE.
        return isSmartSend() && httpStatus >= 500 ? RESULT_SMART_SEND_FAILED : RESULT_OTHER_FAILURE;
    }
}
