/*
 * Reads mail items from a Sync response into Message objects and provider operations; through the
 * second constructor it also reads message properties inside other responses. parseResponses sorts
 * the server's Commands into three queues: new messages, server ids to delete, and flag updates.
 * parseCollection handles the answers to the client's own Fetch, Add and Change. addData fills one
 * Message from its properties, using helpers for the body, attachments, flag and meeting request.
 * commitChanges applies deletes, inserts and updates in that order in one batch and then empties
 * the queues, so a fetched item replaces its old row.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.PackedString;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.exchange.utility.EasUtils;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Parses the Sync response of a mail folder (and the message properties in ItemOperations and
 * Search responses) into messages, and applies them to the provider.
 */
public class EmailSyncParser extends AbstractSyncParser {
    private static final String TAG = "EmailSyncParser";
    /**
     * Server ids are matched only within this mailbox.
     */
    private static final String WHERE_SERVER_ID_AND_MAILBOX = "syncServerId=? and mailboxKey=?";

    /** A flag change of a draft reported by the server. */
    public static class DraftChange {
        public long messageId = -1;
        public Boolean flagRead;
        public Boolean flagFavorite;
        public Integer flags;
    }

    /**
     * Messages built by addParser and by Fetch responses, saved by commitChanges.
     */
    private final ArrayList<Message> newMessages = new ArrayList<>();
    /**
     * Server ids whose rows commitChanges deletes before any insert. Fetch responses add here too,
     * so the old row gives way to the fetched one.
     */
    private final ArrayList<String> deletedIds = new ArrayList<>();
    /**
     * Flag updates built by changeParser, applied after the inserts.
     */
    private final ArrayList<ContentProviderOperation> changeOps = new ArrayList<>();
    /**
     * Server ids reported in Add and Change responses. commitChanges does not clear this list, so
     * it grows over the life of the parser.
     */
    private final ArrayList<String> serverIds = new ArrayList<>();
    private boolean inItemOperations;
    /**
     * When set, bodyParser marks even a truncated body as loaded (flagLoaded 1).
     */
    private boolean fetchingBody;
    private final HnEmailSyncParserSmimeEx smimeEx = HnEmailSyncParserSmimeEx.getInstance();

    public EmailSyncParser(Context context, ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account) throws IOException {
        super(context, resolver, in, mailbox, account);
    }

    /**
     * Works on a parser already in use, so message properties inside another response can be read
     * with the same addData.
     */
    public EmailSyncParser(Parser parser, Context context, ContentResolver resolver,
            Mailbox mailbox, Account account) throws IOException {
        super(parser, context, resolver, mailbox, account);
    }

    public boolean parse() throws IOException, com.android.exchange.CommandStatusException {
        return parseSyncResponse();
    }

    /** Server ids of the items that the server answered for (Add and Change responses). */
    public ArrayList<String> getServerIds() {
        // Returns the list itself, not a copy.
        return serverIds;
    }

    public void setInItemOperations(boolean value) {
        inItemOperations = value;
    }

    public void setFetchingBody(boolean value) {
        fetchingBody = value;
    }

    public Cursor getServerIdCursor(String serverId, String[] projection) {
        // The caller owns the returned cursor and must close it.
        return resolver.query(Message.CONTENT_URI, projection, WHERE_SERVER_ID_AND_MAILBOX,
                new String[] {serverId, Long.toString(mailbox.id)}, null);
    }

    public Cursor getLongIdCursor(String longId, String[] projection) {
        // Matches on protocolSearchInfo alone, across all mailboxes and accounts.
        return resolver.query(Message.CONTENT_URI, projection, "protocolSearchInfo=?",
                new String[] {longId}, null);
    }

    public Cursor queryAccountMessages(long accountId, String[] projection) {
        // Rows come sorted by _id.
        return resolver.query(Message.CONTENT_URI, projection, "accountKey=?",
                new String[] {Long.toString(accountId)}, "_id");
    }

    /** Reads the properties of one message up to the end of endingTag. */
    public void addData(Message msg, int endingTag) throws IOException {
        // Attachments are gathered here and set on the message only if any were read.
        final ArrayList<Attachment> atts = new ArrayList<>();
        PackedString.Builder meeting = null;
        while (nextTag(endingTag) != END) {
            // Each tag overwrites its field, so a repeated tag keeps the last value; unknown tags
            // are skipped whole.
            switch (tag) {
                case Tags.EMAIL_TO:
                    msg.to = Address.pack(Address.parse(getValue()));
                    break;
                case Tags.EMAIL_CC:
                    msg.cc = Address.pack(Address.parse(getValue()));
                    break;
                case Tags.EMAIL2_BCC:
                    msg.bcc = Address.pack(Address.parse(getValue()));
                    break;
                case Tags.EMAIL_FROM: {
                    final Address[] from = Address.parse(getValue());
                    // The display name comes from the first parsed sender and is left as it was
                    // when none parse.
                    if (from != null && from.length > 0) {
                        msg.displayName = from[0].toFriendly();
                    }
                    msg.from = Address.pack(from);
                    break;
                }
                case Tags.EMAIL_REPLY_TO:
                    msg.replyTo = Address.pack(Address.parse(getValue()));
                    break;
                case Tags.EMAIL_DATE_RECEIVED:
                    try {
                        // A date that fails to parse is logged and leaves timeStamp unchanged.
                        msg.timeStamp = Utility.parseEmailDateTimeToMillis(getValue());
                    } catch (ParseException e) {
                        LogUtils.w(TAG, "Bad DateReceived");
                    }
                    break;
                case Tags.EMAIL_SUBJECT:
                    msg.subject = getValue();
                    break;
                case Tags.EMAIL_READ:
                    // Only 1 counts as read; any other number means unread.
                    msg.flagRead = getValueInt() == 1;
                    break;
                case Tags.EMAIL_IMPORTANCE:
                    // EAS Importance 2 high, 1 normal, 0 low; the app's priority 1 high, 3 normal, 5 low
                    msg.priority = 5 - 2 * getValueInt();
                    break;
                case Tags.EMAIL_FLAG:
                    msg.flagFavorite = flagParser();
                    break;
                case Tags.BASE_BODY:
                    bodyParser(msg);
                    break;
                case Tags.EMAIL_BODY:
                    // A body in this tag counts as fully loaded, with no truncation check.
                    msg.text = getValue();
                    msg.flagLoaded = 1;
                    break;
                case Tags.BASE_ATTACHMENTS:
                case Tags.EMAIL_ATTACHMENTS:
                    attachmentsParser(atts, tag);
                    break;
                case Tags.EMAIL_MESSAGE_CLASS:
                    // A cancelled meeting carries the flag that its readers check (8).
                    if ("IPM.Schedule.Meeting.Canceled".equals(getValue())) {
                        msg.flags |= 8;
                    }
                    break;
                case Tags.EMAIL_MEETING_REQUEST:
                    meeting = meetingRequestParser();
                    break;
                default:
                    skipTag();
            }
        }
        // The snippet prefers plain text: with both text and html it comes from text, and with
        // neither it stays unset.
        if (msg.text != null) {
            msg.snippet = TextUtilities.makeSnippetFromPlainText(msg.text);
        } else if (msg.html != null) {
            msg.snippet = TextUtilities.makeSnippetFromHtmlText(msg.html);
        }
        if (meeting != null) {
            // TITLE is added after the loop, so the subject is known whatever order the tags came
            // in.
            meeting.put("TITLE", msg.subject);
            msg.meetingInfo = meeting.toString();
        }
        if (!atts.isEmpty()) {
            msg.attachments = atts;
            msg.flagAttachment = true;
            // An S/MIME item: its signature or enveloped data comes as the item's attachment.
            for (Attachment att : atts) {
                // Each attachment name is passed to the S/MIME helper, which may set the message's
                // security from it.
                smimeEx.setSecurityByAttName(msg, account, att.fileName);
            }
        }
    }

    /**
     * The meeting of an invitation, under the keys that the readers of a message's meetingInfo use
     * (the invite and calendar card views, EventViewer, the proposal of a new time).
     */
    private PackedString.Builder meetingRequestParser() throws IOException {
        // Keeps each meeting property as the raw string received; only AllDayEvent is turned into
        // "1" or null.
        final PackedString.Builder meeting = new PackedString.Builder();
        while (nextTag(Tags.EMAIL_MEETING_REQUEST) != END) {
            switch (tag) {
                case Tags.EMAIL_START_TIME:
                    meeting.put("DTSTART", getValue());
                    break;
                case Tags.EMAIL_END_TIME:
                    meeting.put("DTEND", getValue());
                    break;
                case Tags.EMAIL_LOCATION:
                    meeting.put("LOC", getValue());
                    break;
                case Tags.EMAIL_ORGANIZER:
                    meeting.put("ORGMAIL", getValue());
                    break;
                case Tags.EMAIL_GLOBAL_OBJID:
                    meeting.put("UID", getValue());
                    break;
                case Tags.EMAIL_ALL_DAY_EVENT:
                    meeting.put("ALLDAY", getValueInt() == 1 ? "1" : null);
                    break;
                default:
                    skipTag();
            }
        }
        return meeting;
    }

    /**
     * Returns true only when the last FlagStatus read is 2; a Flag with no status gives false.
     */
    private boolean flagParser() throws IOException {
        boolean state = false;
        while (nextTag(Tags.EMAIL_FLAG) != END) {
            if (tag == Tags.EMAIL_FLAG_STATUS) {
                state = getValueInt() == 2;
            } else {
                skipTag();
            }
        }
        return state;
    }

    private void bodyParser(Message msg) throws IOException {
        // Defaults to type 1 and an empty body, so a Body without Type is kept as plain text and
        // one without Data gives an empty string.
        String bodyType = "1";
        String body = "";
        boolean truncated = false;
        while (nextTag(Tags.BASE_BODY) != END) {
            switch (tag) {
                case Tags.BASE_TYPE:
                    bodyType = getValue();
                    break;
                case Tags.BASE_DATA:
                    body = getValue();
                    break;
                case Tags.BASE_TRUNCATED:
                    truncated = "1".equals(getValue());
                    break;
                default:
                    skipTag();
            }
        }
        // Type 2 goes to html, 4 to the S/MIME handler, and any other type to text.
        if ("2".equals(bodyType)) {
            msg.html = body;
        } else if ("4".equals(bodyType)) {
            // The whole MIME message, asked for an S/MIME message: kept for the view to decode.
            try {
                // The MIME text is parsed from its bytes, and the same bytes are passed on with
                // the parsed message.
                smimeEx.mimeBodyParser(new MimeMessage(new ByteArrayInputStream(body.getBytes())), msg,
                        body.getBytes(), null);
            } catch (MessagingException e) {
                // A MIME parse failure is rethrown as IOException, which ends the parse.
                throw new IOException(e);
            }
        } else {
            msg.text = body;
        }
        // 2 marks a partly loaded body. Truncated true with fetchingBody false gives 2; any other
        // combination gives 1.
        msg.flagLoaded = truncated && !fetchingBody ? 2 : 1;
    }

    private void attachmentsParser(ArrayList<Attachment> atts, int endTag)
            throws IOException {
        while (nextTag(endTag) != END) {
            // Accepts both the BASE_ and EMAIL_ form of each attachment tag.
            if (tag == Tags.BASE_ATTACHMENT || tag == Tags.EMAIL_ATTACHMENT) {
                final Attachment att = new Attachment();
                att.accountKey = account.id;
                // The attachment's own tag is kept because nextTag overwrites tag, and the inner
                // loop must stop at this attachment's end.
                final int attTag = tag;
                while (nextTag(attTag) != END) {
                    switch (tag) {
                        case Tags.BASE_DISPLAY_NAME:
                        case Tags.EMAIL_ATT_NAME:
                            att.fileName = getValue();
                            break;
                        case Tags.BASE_FILE_REFERENCE:
                        case Tags.EMAIL_ATT0ID:
                            // The model's location column is numeric, so the server's file
                            // reference (needed to fetch the data later) is kept in content.
                            att.content = getValue();
                            att.encoding = "base64";
                            break;
                        case Tags.BASE_ESTIMATED_DATA_SIZE:
                        case Tags.EMAIL_ATT_SIZE:
                            // Surrounding spaces are trimmed. Text that is still not a number
                            // throws NumberFormatException out of the parse.
                            att.size = Long.parseLong(getValue().trim());
                            break;
                        case Tags.BASE_CONTENT_ID:
                            att.contentId = getValue();
                            break;
                        default:
                            skipTag();
                    }
                }
                // Without a MIME type, the file name's extension is looked up: report.pdf gives
                // pdf and MimeTypeMap's type for it. An unknown extension leaves null.
                if (att.mimeType == null && att.fileName != null) {
                    att.mimeType = android.webkit.MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(
                                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(att.fileName));
                }
                atts.add(att);
            } else {
                skipTag();
            }
        }
    }

    /**
     * Every Add yields a queued message, even one without a ServerId. flagLoaded starts at 1, and
     * bodyParser may set it to 2.
     */
    private void addParser() throws IOException {
        final Message msg = new Message();
        msg.accountKey = account.id;
        msg.mailboxKey = mailbox.id;
        msg.flagLoaded = 1;
        while (nextTag(Tags.SYNC_ADD) != END) {
            switch (tag) {
                case Tags.SYNC_SERVER_ID:
                    msg.serverId = getValue();
                    break;
                case Tags.SYNC_APPLICATION_DATA:
                    addData(msg, Tags.SYNC_APPLICATION_DATA);
                    break;
                default:
                    skipTag();
            }
        }
        newMessages.add(msg);
    }

    /**
     * Only Read and Flag changes are kept; other changed properties are skipped. Nothing is queued
     * without a ServerId or without at least one of the two values.
     */
    private void changeParser() throws IOException {
        String serverId = null;
        final ContentValues cv = new ContentValues();
        while (nextTag(Tags.SYNC_CHANGE) != END) {
            if (tag == Tags.SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == Tags.SYNC_APPLICATION_DATA) {
                while (nextTag(Tags.SYNC_APPLICATION_DATA) != END) {
                    if (tag == Tags.EMAIL_READ) {
                        cv.put("flagRead", getValueInt() == 1);
                    } else if (tag == Tags.EMAIL_FLAG) {
                        cv.put("flagFavorite", flagParser());
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        if (serverId != null && cv.size() > 0) {
            changeOps.add(ContentProviderOperation.newUpdate(Message.CONTENT_URI)
                    .withSelection(WHERE_SERVER_ID_AND_MAILBOX,
                            new String[] {serverId, Long.toString(mailbox.id)})
                    .withValues(cv).build());
        }
    }

    /**
     * Collects every ServerId under a Delete or SoftDelete; both are treated alike.
     */
    private void deleteParser(int endTag) throws IOException {
        while (nextTag(endTag) != END) {
            if (tag == Tags.SYNC_SERVER_ID) {
                deletedIds.add(getValue());
            } else {
                skipTag();
            }
        }
    }

    /** The Commands of a collection: Add, Change, Delete, SoftDelete. */
    @Override
    public void parseResponses() throws IOException {
        while (nextTag(Tags.SYNC_COMMANDS) != END) {
            if (tag == Tags.SYNC_ADD) {
                addParser();
            } else if (tag == Tags.SYNC_CHANGE) {
                changeParser();
            } else if (tag == Tags.SYNC_DELETE || tag == Tags.SYNC_SOFT_DELETE) {
                deleteParser(tag);
            } else {
                skipTag();
            }
        }
    }

    /** The Responses of a collection: the server's answer to our own Add/Change/Fetch. */
    @Override
    public void parseCollection() throws IOException {
        // Fetch answers carry full messages; Add and Change answers report only server ids and a
        // status.
        while (nextTag(Tags.SYNC_RESPONSES) != END) {
            final int responseTag = tag;
            if (responseTag == Tags.SYNC_FETCH) {
                final Message msg = new Message();
                msg.accountKey = account.id;
                msg.mailboxKey = mailbox.id;
                while (nextTag(responseTag) != END) {
                    if (tag == Tags.SYNC_SERVER_ID) {
                        msg.serverId = getValue();
                    } else if (tag == Tags.SYNC_APPLICATION_DATA) {
                        addData(msg, Tags.SYNC_APPLICATION_DATA);
                    } else {
                        skipTag();
                    }
                }
                if (msg.serverId != null) {
                    // Queuing the id for deletion as well makes commitChanges drop any existing
                    // row before saving the fetched one. A Fetch without a ServerId is dropped.
                    deletedIds.add(msg.serverId);
                    newMessages.add(msg);
                }
            } else if (responseTag == Tags.SYNC_ADD || responseTag == Tags.SYNC_CHANGE) {
                while (nextTag(responseTag) != END) {
                    if (tag == Tags.SYNC_SERVER_ID) {
                        serverIds.add(getValue());
                    } else if (tag == Tags.SYNC_STATUS) {
                        final int status = getValueInt();
                        if (status != 1) {
                            // A status other than 1 is only logged; the server id is kept either
                            // way.
                            LogUtils.w(TAG, "Response status %d", status);
                        }
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
    }

    @Override
    public void commitChanges() throws RemoteException, OperationApplicationException {
        // Deletes go first so a replaced message's old row is gone before its new row is inserted;
        // flag updates go last.
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (String serverId : deletedIds) {
            ops.add(ContentProviderOperation.newDelete(Message.CONTENT_URI)
                    .withSelection(WHERE_SERVER_ID_AND_MAILBOX,
                            new String[] {serverId, Long.toString(mailbox.id)}).build());
        }
        for (Message msg : newMessages) {
            // Sort fields and the latest recipient are computed before the save operations are
            // built from the message.
            EasUtils.buildSortValueAndLatestRecipient(context, msg);
            msg.addSaveOps(ops);
        }
        ops.addAll(changeOps);
        if (!ops.isEmpty()) {
            // All changes go in one batch. If it throws, the queues keep their contents and the
            // exception propagates.
            resolver.applyBatch(EmailContent.AUTHORITY, ops);
        }
        // Runs after the batch, while newMessages still holds the saved messages; the queues are
        // cleared only afterwards.
        smimeEx.postCommit(this, newMessages, context);
        LogUtils.i(TAG, "commitChanges -> %d added, %d deleted, %d changed", newMessages.size(),
                deletedIds.size(), changeOps.size());
        newMessages.clear();
        deletedIds.clear();
        changeOps.clear();
    }

    @Override
    protected void resetAndDeleteData() {
        // Removes every message of this mailbox, whatever its account.
        resolver.delete(Message.CONTENT_URI, "mailboxKey=?",
                new String[] {Long.toString(mailbox.id)});
    }
}
