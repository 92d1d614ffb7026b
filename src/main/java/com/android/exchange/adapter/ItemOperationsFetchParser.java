/*
 * Parses an Exchange ItemOperations response that carries a fetched message body, and stores the
 * result in the email provider. parse walks the top level and hands each Response to
 * parseResponse, which hands each Fetch to parseFetch. For each Fetch, parseFetch clears the long
 * id and server id fields, collects them, and lets parseProperties fill a Message through an
 * EmailSyncParser that reads from this parser's stream. parseProperties finds the local row,
 * builds body and message update operations, and adds them to a list, which parseFetch applies in
 * one batch. If that batch is too large to send, the message is marked loaded with a direct update
 * instead.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.TextUtilities;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ItemOperationsFetchParser extends Parser {
    private final Context context;
    private final Mailbox mailbox;
    private final Account account;
    /**
     * Set from the top-level status element in parse; here it is only logged.
     */
    private int status = 0;
    private String serverId = "";
    private String longId = "";
    /**
     * Shared by every instance; it caches the fetched message and adds security and
     * inline-attachment values to the message update.
     */
    private static HnItemOperationsFetchParserEx helperEx =
            HnItemOperationsFetchParserEx.getInstance();

    public ItemOperationsFetchParser(final Context context, final InputStream in,
                                     final Mailbox mailbox, final Account account)
                                    throws IOException {
        super(in);
        this.context = context;
        this.mailbox = mailbox;
        this.account = account;
    }

    /**
     * Parses a Fetch element and saves the fetched message data in one batch.
     *
     * @throws IOException
     */
    private void parseFetch() throws IOException {
        // Holds the local id returned by the last Properties element, so the too-large fallback
        // can still mark that message after the loop ends.
        String id = null;
        LogUtils.i("ItemOperationsFetchParser", "parseFetch->");
        longId = "";
        serverId = "";
        // Without a context there is no content resolver, so nothing is parsed or saved for this
        // Fetch.
        if (context == null) {
            LogUtils.e("ItemOperationsFetchParser", "parseFetch -> mContext == null");
            return;
        }
        // The sync parser is built on this parser, so it reads the Properties children from the
        // same stream and position.
        final EmailSyncParser emailSyncParser = new EmailSyncParser(this, context, context
                .getContentResolver(), mailbox, account);
        // Cleared before parsing so that a flag left over from an earlier Fetch cannot end this
        // loop early.
        SmimeUtilities.setBigFileSaving(false);
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        fetchLoop:
        while (nextTag(1286) != 3) {
            switch (this.tag) {
                case 1293: // ItemOperations status
                    LogUtils.d("ItemOperationsFetchParser", "parseFetch->ITEMS_STATUS:" + getValue());
                    break;
                // The long id and server id must arrive before Properties, because parseProperties
                // looks the message up with them. They live in fields, which are cleared at the
                // start of each Fetch.
                case 984: // long id
                    longId = getValue();
                    LogUtils.d("ItemOperationsFetchParser", "parseFetch->ITEMOPERATIONS_FETCH LONGID: " + longId);
                    break;
                case 13: // server id
                    serverId = getValue();
                    break;
                case 1291: // properties
                    LogUtils.i("ItemOperationsFetchParser", "parseFetch->parseProperties");
                    id = parseProperties(emailSyncParser, ops);
                    LogUtils.i("ItemOperationsFetchParser", "parseFetch->parseProperties,end");
                    // When the S/MIME code has switched to saving a big file, the rest of this
                    // Fetch is not read, and the operations gathered so far are applied below.
                    if (SmimeUtilities.isBigFileSaving()) {
                        break fetchLoop;
                    }
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // The batch is applied once per Fetch, even when the list is empty, for example when the
        // context was usable but account or mailbox was null.
        try {
            LogUtils.i("ItemOperationsFetchParser", "parseFetch->applyBatch start;");
            final ContentProviderResult[] operationResults =
                    context.getContentResolver().applyBatch("com.android.email.provider", ops);
            LogUtils.d("ItemOperationsFetchParser", "parseFetch->ITEMS_FETCH Save successfully for "
                    + ops.size() + " operations.");
            for (ContentProviderResult operationResult : operationResults) {
                LogUtils.d("ItemOperationsFetchParser", "parseFetch->ITEMS_FETCH Save successfully: "
                        + operationResult.toString());
            }
        } catch (TransactionTooLargeException e) {
            LogUtils.e("ItemOperationsFetchParser", "parseFetch->TransactionTooLargeException while saving "
                    + "results, set FLAG_LOADED_COMPLETE", e);
            // Falls back to a single small update, so the message is not left marked as partially
            // loaded.
            parseFetchTooLarge(id);
        } catch (RemoteException e) {
            LogUtils.e("ItemOperationsFetchParser", "parseFetch->RemoteException while saving search results.", e);
        } catch (OperationApplicationException e) {
            LogUtils.e("ItemOperationsFetchParser", "parseFetch->OperationApplicationException"
                            + " while saving search results.", e);
        }
    }

    /**
     * When the batch is too large, marks the message as completely loaded.
     *
     * @param id
     */
    private void parseFetchTooLarge(final String id) {
        // The update goes straight through the resolver rather than into the batch that failed,
        // and any failure is only logged.
        if (id != null && context != null) {
            try {
                final Uri updateUri =
                        Message.CONTENT_URI.buildUpon().appendPath(id).build();
                final ContentValues cv = new ContentValues();
                cv.put("flagLoaded", 1);
                context.getContentResolver().update(updateUri, cv, null, null);
            } catch (Exception e) {
                LogUtils.e("ItemOperationsFetchParser", "parseFetchTooLarge", e);
            }
            return;
        }
        LogUtils.e("ItemOperationsFetchParser", "parseFetchTooLarge id is null.");
    }

    /**
     * Returns the local message id as a string, null when no local row matched, or an empty string
     * when account or mailbox is missing.
     */
    private String parseProperties(final EmailSyncParser emailSyncParser,
                                   final ArrayList<ContentProviderOperation> ops)
                                   throws IOException {
        if (account == null || mailbox == null) {
            LogUtils.e("ItemOperationsFetchParser", " parseProperties -> get mId failed.");
            return "";
        }
        final Message msg = new Message();
        msg.accountKey = account.id;
        msg.mailboxKey = mailbox.id;
        // Starts as fully loaded; addData may change it, and the check below turns a partial mark
        // back into complete.
        msg.flagLoaded = 1;
        LogUtils.i("ItemOperationsFetchParser", "parseProperties->tag:" + this.tag);
        // These settings switch the sync parser into body-fetch mode, and pushing the current tag
        // lets addData read the Properties children as if it had opened that element.
        emailSyncParser.setInItemOperations(true);
        emailSyncParser.pushTag(this.tag);
        LogUtils.i("ItemOperationsFetchParser", "parseProperties->pushTag end:");
        emailSyncParser.setFetchingBody(true);
        try {
            emailSyncParser.addData(msg, this.tag);
        } catch (BFException e) {
            LogUtils.i("ItemOperationsFetchParser", "Smime save big file normal process");
        }
        popTag();
        if (msg.flagLoaded == 2) {
            // Mark a partially loaded message as complete
            msg.flagLoaded = 1;
        }
        final String id = getMessageId(emailSyncParser);
        // Runs before buildContentValues, so the cached message does not yet have the snippet made
        // from the fetched text.
        helperEx.storeCachedMessage(msg, context, id);
        // This must run before buildMessageUpdate, because it sets msg.snippet, which that update
        // writes.
        final ContentValues values = buildContentValues(msg);
        if (null != id) {
            // An id that cannot be parsed becomes -1, and then the local lookup below is expected
            // to find no row.
            msg.id = HnUtils.parseLongOrDefault(id, -1L);
            LogUtils.d("ItemOperationsFetchParser", "parseProperties->Fetched body successfully for "
                    + id + " with flag: " + msg.flagLoaded);
            // Update the body
            final String[] args = new String[]{id};
            // An empty value set is skipped, because an update with no columns has nothing to
            // write.
            if (values.size() > 0) {
                ops.add(ContentProviderOperation.newUpdate(Body.CONTENT_URI)
                        .withSelection("messageKey=?", args).withValues(values).build());
            }
            Message localMessage = Message.restoreMessageWithId(context, msg.id);
            if (localMessage != null) {
                // Merges the stored flags into the fetched ones, so the update written below keeps
                // flags that are already set locally.
                msg.flags |= localMessage.flags;
                buildMessageUpdate(ops, msg, id);
            } else {
                LogUtils.w("ItemOperationsFetchParser", "parseProperties->localMessage is null,msg.mId =" + msg.id);
            }
        }
        return id;
    }

    private void parseResponse() throws IOException {
        // Each Fetch child gets its own parseFetch call, and therefore its own batch.
        while (nextTag(1294) != 3) {
            switch (this.tag) {
                case 1286: // fetch
                    LogUtils.i("ItemOperationsFetchParser", "parseResponse->parseFetch");
                    parseFetch();
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void buildMessageUpdate(final ArrayList<ContentProviderOperation> ops,
                                    final Message msg, final String id) {
        // Mark the message loaded and update its snippet and flags
        if (msg.flagLoaded == 1) {
            final Uri updateUri =
                    Message.CONTENT_URI.buildUpon().appendPath(id).build();
            final ContentProviderOperation.Builder update =
                    ContentProviderOperation.newUpdate(updateUri)
                    .withValue("flagLoaded", 1)
                    .withValue("snippet", msg.snippet)
                    .withValue("flags", msg.flags);
            helperEx.updateSecurity(msg, update);
            // The helper receives the list as well as the builder, so it may add its own
            // operations before the message update is added.
            helperEx.updateInLineAttachments(context, account, msg, ops, update);
            ops.add(update.build());
        }
    }

    /**
     * Builds the body values of msg and sets its snippet if it has text or html content.
     *
     * @param msg
     * @return values.
     */
    private ContentValues buildContentValues(final Message msg) {
        final ContentValues values = new ContentValues();
        if (null != msg.text) {
            // Content under 50000 characters goes straight into the column; for example, a
            // 60000-character body is handed to Message.putLargeContent along with the name of a
            // bytes column.
            if (msg.text.length() < 50000) {
                values.put("textContent", msg.text);
            } else {
                Message.putLargeContent(msg.text, values,
                        "textContent", "textContentBytes");
            }
        }
        if (null != msg.html) {
            if (msg.html.length() < 50000) {
                values.put("htmlContent", msg.html);
            } else {
                Message.putLargeContent(msg.html, values,
                        "htmlContent", "htmlContentBytes");
            }
            LogUtils.i("ItemOperationsFetchParser", "parseProperties->msg.mHtml.length:"
                    + msg.html.length());
        }
        if (null != msg.textReply) {
            values.put("textReply", msg.textReply);
        }
        if (null != msg.htmlReply) {
            values.put("htmlReply", msg.htmlReply);
        }
        if (0 != msg.sourceKey) {
            values.put("sourceMessageKey",
                    msg.sourceKey);
        }
        if (null != msg.introText) {
            values.put("introText", msg.introText);
        }
        // Plain text is preferred for the snippet; HTML is used only when there is no text, and
        // when there is neither, msg.snippet keeps its old value.
        String snippet;
        if (null != msg.text) {
            //make text content to be snippet
            snippet = TextUtilities.makeSnippetFromPlainText(msg.text);
        } else if (null != msg.html) {
            //make html content to be snippet
            snippet = TextUtilities.makeSnippetFromHtmlText(msg.html);
        } else {
            LogUtils.d("ItemOperationsFetchParser", "Do nothing");
            return values;
        }
        msg.snippet = snippet;
        return values;
    }

    private String getMessageId(final EmailSyncParser emailSyncParser) {
        String id = null;
        Cursor cursor = null;
        // The long id is preferred when one was read in this Fetch; otherwise the lookup uses the
        // server id, which may be the empty string the fields were reset to.
        if (!TextUtils.isEmpty(longId)) {
            LogUtils.d("ItemOperationsFetchParser", "parseProperties->Fetched message of longId: " + longId);
            cursor = emailSyncParser.getLongIdCursor(longId, EmailContent.ID_PROJECTION);
        } else {
            cursor = emailSyncParser.getServerIdCursor(serverId, EmailContent.ID_PROJECTION);
        }
        try {
            // Only the first row is used, and its id column is read as a string; a SQLite error is
            // logged and leaves the result null.
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
        } catch (SQLiteException e) {
            LogUtils.e("ItemOperationsFetchParser", "getIdFromCursor: " + e.getClass().getName());
        } finally {
            // Closed in finally, so the cursor is released on success and on a SQLite error.
            cursor.close();
        }
        return id;
    }

    public boolean parse() throws IOException {
        // The stream must open with the ItemOperations element; anything else is rejected before
        // any parsing.
        if (nextTag(0) != 1285)
            throw new IOException();
        while (nextTag(0) != 1) {
            switch (this.tag) {
                case 1293: // ItemOperations status
                    status = getValueInt();
                    LogUtils.d("ItemOperationsFetchParser", "parse->ITEMS_STATUS status: " + status);
                    break;
                case 1294: // response
                    LogUtils.i("ItemOperationsFetchParser", "parse->parseResponse");
                    parseResponse();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        return false;
    }
}
