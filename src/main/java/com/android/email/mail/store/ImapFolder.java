/*
 * Represents one IMAP mailbox and runs the per-folder commands on it. open takes a connection from
 * ImapStore, SELECTs or EXAMINEs the mailbox and records the message count. Search, flag, copy,
 * expunge, append and fetch then require it open through checkOpen, while exists, create and
 * delete borrow a pooled connection when none is held. A network error closes and drops the held
 * connection through ioError, while a command the server refuses leaves it usable. fetch sends one
 * UID FETCH built from a FetchProfile and hands each matching response to applyFetch, which sets
 * flags, headers and bodies. Through parseBodyStructure or numberParts it also tags each leaf part
 * with its IMAP part number, so a later fetch can load only that part.
 */
package com.android.email.mail.store;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.store.imap.ImapConstants;
import com.android.email.mail.store.imap.ImapElement;
import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.emailcommon.internet.BinaryTempFileBody;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeHeader;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * A folder (mailbox) on an IMAP server. While open it holds one connection of its store; messages
 * are addressed by UID.
 */
public class ImapFolder extends Folder {
    private static final String TAG = "ImapFolder";
    /**
     * Lists the five flags applyFetch clears before applying a FLAGS list, so a flag removed on
     * the server is removed here too.
     */
    private static final Flag[] PERMANENT_FLAGS = {Flag.DELETED, Flag.SEEN, Flag.FLAGGED,
            Flag.ANSWERED, Flag.DRAFT};

    private final ImapStore store;
    private final String name;
    private ImapConnection connection;
    private OpenMode mode;
    /**
     * -1 means unknown: it is reset on each open until EXISTS is read, and again on close.
     */
    private int messageCount = -1;
    private Mailbox mailbox;
    /** False while the folder loads an attachment, which then reports its progress. */
    private boolean skipSync = true;
    /**
     * Only toString reads it.
     */
    private long attachmentId = -1;
    /**
     * Serves as the progress target for fetch when fetch's own listener argument is null.
     */
    private MessageRetrievalListener retrievalListener;

    ImapFolder(ImapStore store, String name) {
        this.store = store;
        this.name = name;
    }

    void setMailbox(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    Mailbox getMailbox() {
        return mailbox;
    }

    public void setSkipSync(boolean skipSync) {
        this.skipSync = skipSync;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setRetrievalListener(MessageRetrievalListener listener) {
        this.retrievalListener = listener;
    }

    @Override
    public String getServerId() {
        return name;
    }

    private String quotedName() {
        // The store encodes the name first and it is then quoted, so a name with spaces or quotes
        // goes out as one argument.
        return ImapConnection.quote(ImapStore.encodeFolderName(name));
    }

    @Override
    public synchronized void open(OpenMode mode) throws MessagingException {
        // Reopening in the same mode does nothing; a different mode reissues SELECT or EXAMINE on
        // the connection already held.
        if (isOpen() && this.mode == mode) {
            return;
        }
        if (connection == null) {
            connection = store.getConnection();
        }
        try {
            // READ_WRITE uses SELECT; any other mode uses EXAMINE, which opens the mailbox
            // read-only on the server.
            List<ImapResponse> responses = connection.executeSimpleCommand(
                    (mode == OpenMode.READ_WRITE ? ImapConstants.SELECT : ImapConstants.EXAMINE)
                            + " " + quotedName());
            messageCount = -1;
            this.mode = mode;
            for (ImapResponse response : responses) {
                if (response.isDataResponse(1, ImapConstants.EXISTS)) {
                    // A line such as * 23 EXISTS parses with 23 at index 0 and EXISTS at index 1,
                    // giving messageCount 23.
                    messageCount = response.getString(0).getNumberOrZero();
                } else if (response.isTagged()
                        && response.getResponseCodeOrEmpty().is(ImapConstants.READ_ONLY)) {
                    // A READ-ONLY code on the tagged reply means the server did not grant write
                    // access, so READ_ONLY is recorded even after a SELECT.
                    this.mode = OpenMode.READ_ONLY;
                }
            }
            // With no EXISTS line the count stays -1 and this throws, while the folder keeps
            // holding the connection.
            if (messageCount == -1) {
                throw new MessagingException("Did not find message count during select");
            }
        } catch (IOException e) {
            throw ioError(e);
        } catch (ImapConnection.ImapException e) {
            // A refused SELECT leaves the session healthy, so its connection goes back to the pool
            // rather than being closed.
            store.poolConnection(connection);
            connection = null;
            throw new MessagingException("Could not open folder " + name + ": " + e.getMessage());
        }
    }

    private MessagingException ioError(IOException e) {
        LogUtils.d(TAG, "IO error in %s: %s", name, e.toString());
        // After a network error the stream state is unknown, so the connection is closed and
        // forgotten rather than pooled; the next open takes a fresh one.
        if (connection != null) {
            connection.close();
            connection = null;
        }
        return new MessagingException(MessagingException.IOERROR, e.toString(), e);
    }

    private ImapConnection checkOpen() throws MessagingException {
        if (!isOpen()) {
            throw new MessagingException("Folder " + name + " is not open.");
        }
        return connection;
    }

    @Override
    public synchronized void close(boolean expunge) {
        if (connection == null) {
            return;
        }
        // Expunge needs write access, so it runs only for a READ_WRITE open; its failure is only
        // logged, so the connection is still returned.
        if (expunge && mode == OpenMode.READ_WRITE) {
            try {
                expunge();
            } catch (MessagingException e) {
                LogUtils.w(TAG, "close->expunge: %s", e.toString());
            }
        }
        messageCount = -1;
        // Returning the connection makes isOpen false; mode keeps its old value, but open compares
        // it only while open.
        store.poolConnection(connection);
        connection = null;
    }

    @Override
    public boolean isOpen() {
        return connection != null && connection.isOpen();
    }

    @Override
    public boolean exists() throws MessagingException {
        // Works whether the folder is open or closed: with no held connection one is borrowed, and
        // the finally hands it back to the store.
        ImapConnection conn = connection != null ? connection : store.getConnection();
        try {
            // STATUS is only a probe here: an OK means the mailbox exists, and a NO or BAD means
            // it does not.
            conn.executeSimpleCommand(ImapConstants.STATUS + " " + quotedName() + " ("
                    + ImapConstants.UIDVALIDITY + ")");
            return true;
        } catch (ImapConnection.ImapException e) {
            return false;
        } catch (IOException e) {
            conn.close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            if (conn != connection) {
                store.poolConnection(conn);
            }
        }
    }

    @Override
    public int getMessageCount() {
        return messageCount;
    }

    /** The UIDs a UID SEARCH with the given criteria finds, in server order. */
    public String[] searchForUids(String criteria) throws MessagingException {
        ImapConnection conn = checkOpen();
        try {
            ArrayList<String> uids = new ArrayList<>();
            for (ImapResponse response : conn.executeSimpleCommand(
                    ImapConstants.UID_SEARCH + " " + criteria)) {
                if (response.isDataResponse(0, ImapConstants.SEARCH)) {
                    for (int i = 1; i < response.size(); i++) {
                        String uid = response.getString(i).getString();
                        // Example: * SEARCH 4 7 9 gives {"4", "7", "9"}, since index 0 is the
                        // keyword and empty strings are dropped; no match yields an empty array.
                        if (!TextUtils.isEmpty(uid)) {
                            uids.add(uid);
                        }
                    }
                }
            }
            return uids.toArray(new String[0]);
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public Message getMessage(String uid) throws MessagingException {
        // The search runs for the one UID and the result must match exactly; with no such message
        // this returns null.
        for (String found : searchForUids("UID " + uid)) {
            if (found.equals(uid)) {
                return new ImapMessage(uid, this);
            }
        }
        return null;
    }

    /** Messages with sequence numbers start..end (1-based), as UIDs. */
    @Override
    public Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException {
        // Sequence numbers start at 1, so 0 or a reversed range is rejected before any command is
        // sent.
        if (start < 1 || end < start) {
            throw new MessagingException(String.format(Locale.US, "Invalid range: %d %d", start, end));
        }
        // The range goes to the search as a sequence set, so start 1 and end 20 search 1:20 and
        // return the UIDs of the first twenty messages.
        return getMessages(searchForUids(start + ":" + end), listener);
    }

    /** Messages with the given UIDs, or all messages when uids is null. */
    @Override
    public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException {
        // null asks for every message not marked deleted; an empty array gives an empty result
        // with no server call.
        if (uids == null) {
            uids = searchForUids("NOT DELETED");
        }
        Message[] messages = new Message[uids.length];
        for (int i = 0; i < uids.length; i++) {
            // Only shells holding the UID are built here; their contents come later through fetch.
            messages[i] = new ImapMessage(uids[i], this);
            if (listener != null) {
                listener.messageRetrieved(messages[i]);
            }
        }
        return messages;
    }

    @Override
    public Message createMessage(String uid) {
        return new ImapMessage(uid, this);
    }

    private static String uidList(Message[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Message message : messages) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Example: UIDs 12, 15 and 20 become 12,15,20 for a UID set.
            sb.append(message.getUid());
        }
        return sb.toString();
    }

    private static String flagList(Flag[] flags) {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : flags) {
            String imapFlag = null;
            switch (flag) {
                case SEEN:
                    imapFlag = ImapConstants.FLAG_SEEN;
                    break;
                case DELETED:
                    imapFlag = ImapConstants.FLAG_DELETED;
                    break;
                case FLAGGED:
                    imapFlag = ImapConstants.FLAG_FLAGGED;
                    break;
                case ANSWERED:
                    imapFlag = ImapConstants.FLAG_ANSWERED;
                    break;
                case DRAFT:
                    imapFlag = ImapConstants.FLAG_DRAFT;
                    break;
                default:
                    break;
            }
            // A flag with no IMAP counterpart yields nothing and is skipped, leaving no empty word
            // or extra space.
            if (imapFlag != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(imapFlag);
            }
        }
        return sb.toString();
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException {
        // An empty array returns before the open check, because a UID STORE needs at least one
        // UID.
        if (messages.length == 0) {
            return;
        }
        ImapConnection conn = checkOpen();
        try {
            // Adds (+) or removes (-) the listed flags on all given UIDs in one command; .SILENT
            // asks the server not to echo the new flags back.
            conn.executeSimpleCommand(String.format(Locale.US, "%s %s %sFLAGS.SILENT (%s)",
                    ImapConstants.UID_STORE, uidList(messages), value ? "+" : "-",
                    flagList(flags)));
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    /** Copies the messages into another folder of the same server. */
    public void copyMessages(Message[] messages, Folder folder) throws MessagingException {
        if (messages.length == 0) {
            return;
        }
        ImapConnection conn = checkOpen();
        try {
            // The destination is named the same way as this folder, encoded and quoted; only a UID
            // COPY is sent, so it must be on the same server.
            conn.executeSimpleCommand(ImapConstants.UID_COPY + " " + uidList(messages) + " "
                    + ImapConnection.quote(ImapStore.encodeFolderName(folder.getServerId())));
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    @Override
    public Message[] expunge() throws MessagingException {
        ImapConnection conn = checkOpen();
        try {
            conn.executeSimpleCommand(ImapConstants.EXPUNGE);
        } catch (IOException e) {
            throw ioError(e);
        }
        // Removed messages are not reported, so the result is always an empty array.
        return new Message[0];
    }

    /** Makes the folder on the server; false when the server refuses (e.g. it exists). */
    public boolean create() throws MessagingException {
        return folderCommand(ImapConstants.CREATE);
    }

    @Override
    public boolean delete(boolean recurse) throws MessagingException {
        return folderCommand(ImapConstants.DELETE);
    }

    /** Runs CREATE or DELETE on this folder; false when the server refuses. */
    private boolean folderCommand(String command) throws MessagingException {
        // Uses the same borrow-and-return pattern as exists.
        ImapConnection conn = connection != null ? connection : store.getConnection();
        try {
            conn.executeSimpleCommand(command + " " + quotedName());
            return true;
        } catch (ImapConnection.ImapException e) {
            // A refusal is logged and reported as false; only network errors throw, after the
            // connection in use is closed.
            LogUtils.w(TAG, "%s %s: %s", command, name, e.getMessage());
            return false;
        } catch (IOException e) {
            conn.close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            if (conn != connection) {
                store.poolConnection(conn);
            }
        }
    }

    /**
     * Uploads the messages with their flags. Each message gets the UID the server gave it
     * (APPENDUID), or the one found by its Message-ID, when either is known.
     */
    @Override
    public void appendMessages(Message[] messages) throws MessagingException {
        ImapConnection conn = checkOpen();
        try {
            for (Message message : messages) {
                // Each message goes out as its own APPEND, with the whole message as a literal and
                // its flags set in the same command.
                byte[] data = ImapStore.toBytes(message);
                String flags = flagList(message.getFlags());
                List<ImapResponse> responses = conn.executeWithLiteral(ImapConstants.APPEND + " "
                        + quotedName() + " (" + flags + ")", data);
                String uid = null;
                ImapResponse last = responses.get(responses.size() - 1);
                if (last.getResponseCodeOrEmpty().is(ImapConstants.APPENDUID)) {
                    // From a tagged OK carrying [APPENDUID 38505 3955], element 1 is that code
                    // list and its element 2, 3955, is the new UID.
                    uid = last.getList(1).getString(2).getString();
                }
                if (TextUtils.isEmpty(uid) && !TextUtils.isEmpty(message.getMessageId())) {
                    // Without APPENDUID the UID is looked up by the Message-ID header; if several
                    // messages match, the last one listed is taken.
                    String[] found = searchForUids("HEADER MESSAGE-ID "
                            + ImapConnection.quote(message.getMessageId()));
                    if (found.length > 0) {
                        uid = found[found.length - 1];
                    }
                }
                // When neither way finds a UID, the message keeps the UID it had.
                if (!TextUtils.isEmpty(uid)) {
                    message.setUid(uid);
                }
            }
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    /**
     * Fetches what the profile asks for. For a part in the profile (an attachment, known by the
     * part number in its X-Android-Attachment-StoreData header) only that part of the first
     * message is loaded, decoded, into the part's body.
     */
    @Override
    public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException {
        if (messages == null || messages.length == 0) {
            return;
        }
        ImapConnection conn = checkOpen();
        // Responses name messages by UID, so this map finds the message each FETCH response
        // belongs to; messages sharing a UID collapse to the last one.
        HashMap<String, Message> byUid = new HashMap<>();
        for (Message message : messages) {
            byUid.put(message.getUid(), message);
        }
        // UID is always requested first, so every response can be matched; the linked set keeps
        // the insertion order and drops repeats.
        LinkedHashSet<String> items = new LinkedHashSet<>();
        items.add(ImapConstants.UID);
        if (fp.contains(FetchProfile.Item.FLAGS)) {
            items.add(ImapConstants.FLAGS);
        }
        if (fp.contains(FetchProfile.Item.ENVELOPE)) {
            items.add(ImapConstants.INTERNALDATE);
            items.add(ImapConstants.RFC822_SIZE);
            items.add(ImapConstants.FETCH_FIELD_HEADERS);
        }
        if (fp.contains(FetchProfile.Item.STRUCTURE)) {
            items.add(ImapConstants.BODYSTRUCTURE);
        }
        if (fp.contains(FetchProfile.Item.BODY_SANE)) {
            items.add(ImapConstants.FETCH_FIELD_BODY_PEEK_SANE);
        }
        if (fp.contains(FetchProfile.Item.BODY)) {
            items.add(ImapConstants.BODY_PEEK + "[]");
        }
        Part fetchPart = fp.getFirstPart();
        String partId = null;
        if (fetchPart != null) {
            String[] storeData = fetchPart.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
            // A part can only be loaded by its part number, and a part without the store-data
            // header has none, so the fetch stops before anything is sent.
            if (storeData == null || TextUtils.isEmpty(storeData[0])) {
                throw new MessagingException("No part number to load");
            }
            partId = storeData[0];
            // Example: a part tagged 2.1 adds a peek item for section [2.1], which applyFetch
            // later looks up under the key BODY[2.1].
            items.add(ImapConstants.BODY_PEEK + "[" + partId + "]");
        }
        MessageRetrievalListener progress = listener != null ? listener : retrievalListener;
        try {
            // The whole request is one command: UIDs 12 and 15 with FLAGS requested become one UID
            // FETCH of 12,15 asking for UID and FLAGS.
            String tag = conn.sendCommand(String.format(Locale.US, "%s %s (%s)",
                    ImapConstants.UID_FETCH, uidList(messages), TextUtils.join(" ", items)), null);
            // Responses are read one at a time rather than through readUntilTagged, so each
            // message is applied and reported as soon as its data arrives.
            while (true) {
                ImapResponse response = conn.readResponse();
                if (response.isTagged() && tag.equals(response.getTag())) {
                    // Only this command's tagged reply ends the loop; a NO or BAD throws with the
                    // server text, even though some messages may already have been applied.
                    if (!response.isOk()) {
                        throw new MessagingException(
                                response.getStatusResponseTextOrEmpty().getString());
                    }
                    break;
                }
                // Untagged responses other than FETCH are skipped, as are FETCH responses for UIDs
                // that were not asked for.
                if (!response.isDataResponse(1, ImapConstants.FETCH)) {
                    continue;
                }
                ImapList fetchList = response.getList(2);
                Message message = byUid.get(fetchList.getKeyedStringOrEmpty(ImapConstants.UID)
                        .getString());
                if (message == null) {
                    continue;
                }
                applyFetch(message, fetchList, fetchPart, partId);
                // Attachment progress is reported as 100 for each matching response, and only when
                // skipSync is false and a part was requested.
                if (!skipSync && progress != null && fetchPart != null) {
                    progress.loadAttachmentProgress(100);
                }
                if (listener != null) {
                    listener.messageRetrieved(message);
                }
            }
        } catch (IOException e) {
            throw ioError(e);
        }
    }

    private void applyFetch(Message message, ImapList fetchList, Part fetchPart, String partId)
            throws IOException, MessagingException {
        ImapMessage imapMessage = message instanceof ImapMessage ? (ImapMessage) message : null;
        ImapList flags = fetchList.getKeyedListOrEmpty(ImapConstants.FLAGS);
        // Flags change only when the response carries FLAGS; then all five known flags are cleared
        // and the listed ones set, so the message mirrors the server.
        if (fetchList.getKeyedElementOrNull(ImapConstants.FLAGS, false) != null
                && imapMessage != null) {
            for (Flag flag : PERMANENT_FLAGS) {
                imapMessage.setFlagInternal(flag, false);
            }
            for (int i = 0; i < flags.size(); i++) {
                ImapString flag = flags.getString(i);
                if (flag.is(ImapConstants.FLAG_SEEN)) {
                    imapMessage.setFlagInternal(Flag.SEEN, true);
                } else if (flag.is(ImapConstants.FLAG_DELETED)) {
                    imapMessage.setFlagInternal(Flag.DELETED, true);
                } else if (flag.is(ImapConstants.FLAG_FLAGGED)) {
                    imapMessage.setFlagInternal(Flag.FLAGGED, true);
                } else if (flag.is(ImapConstants.FLAG_ANSWERED)) {
                    imapMessage.setFlagInternal(Flag.ANSWERED, true);
                } else if (flag.is(ImapConstants.FLAG_DRAFT)) {
                    imapMessage.setFlagInternal(Flag.DRAFT, true);
                }
            }
        }
        ImapList structure = fetchList.getKeyedListOrEmpty(ImapConstants.BODYSTRUCTURE);
        if (imapMessage != null) {
            // Fetched headers are parsed into the message before any full body.
            ImapString header = fetchList.getKeyedStringOrEmpty("BODY[HEADER", true);
            if (!header.isEmpty()) {
                imapMessage.parseFrom(header.getAsStream());
            }
            ImapString whole = fetchList.getKeyedStringOrEmpty("BODY[]", true);
            if (!whole.isEmpty()) {
                // A full body is parsed as a whole message, and its parts are then numbered from
                // the structure fetched with it, starting at TEXT, so top-level parts become 1, 2
                // and so on.
                imapMessage.parseFrom(whole.getAsStream());
                numberParts(imapMessage, "TEXT", structure);
            }
            ImapString size = fetchList.getKeyedStringOrEmpty(ImapConstants.RFC822_SIZE);
            if (!size.isEmpty()) {
                // The server's RFC822 size replaces the message size only when the response
                // carries one.
                imapMessage.setSize(size.getNumberOrZero());
            }
        }
        ImapString internalDate = fetchList.getKeyedStringOrEmpty(ImapConstants.INTERNALDATE);
        if (!internalDate.isEmpty()) {
            message.setInternalDate(internalDate.getDateOrNull());
        }
        // fetched with a body, the structure gave the body's parts their sizes (numberParts)
        if (!structure.isEmpty() && fetchList.getKeyedStringOrEmpty("BODY[]", true).isEmpty()) {
            // Without a body, the structure alone builds the part tree, with bodies left empty
            // until fetched.
            parseBodyStructure(structure, message, "TEXT");
        }
        // Only a response that carries the part fills it: an unsolicited FETCH of the message (its flags, changed by
        // another session meanwhile) does not empty it.
        if (fetchPart != null && fetchList.getKeyedElementOrNull("BODY[" + partId + "]", false) != null) {
            ImapString body = fetchList.getKeyedStringOrEmpty("BODY[" + partId + "]");
            String[] encoding = fetchPart.getHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING);
            String transferEncoding = encoding != null && encoding.length > 0 ? encoding[0] : null;
            // The raw section is decoded into a temporary body by the part's own
            // Content-Transfer-Encoding; with no such header, null is passed as the encoding.
            fetchPart.setBody(MimeUtility.decodeToTempBody(body.getAsStream(), transferEncoding));
        }
    }

    /**
     * Gives each leaf part of a fetched message its part number (as store data, the way
     * parseBodyStructure names it) and its size, so that its attachments load later: the server's, from the
     * part's BODYSTRUCTURE (bs) fetched with a body cut at its start, else the decoded one.
     */
    private static void numberParts(Part part, String id, ImapList bs) throws MessagingException {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            // Example: under TEXT, children become 1 and 2; under 2 they become 2.1 and 2.2; under
            // 2.TEXT, the body of a message attached as part 2, the TEXT suffix is dropped, so its
            // children are also 2.1 and 2.2.
            String prefix = "TEXT".equals(id) ? "" : id.endsWith(".TEXT") ? id.substring(0, id.length() - 4) : id + ".";
            for (int i = 0; i < ((Multipart) body).getCount(); i++) {
                numberParts(((Multipart) body).getBodyPart(i), prefix + (i + 1), bs.getList(i));
            }
        } else if (body instanceof Message) {
            // An attached message's own structure sits at index 8 of its part's list.
            numberParts((Message) body, id + ".TEXT", bs.getList(8));
        } else {
            // The server's size is at index 6; when it reads as 0, as with no structure list, the
            // decoded temp body's size is used instead.
            int size = bs.getString(6).getNumberOrZero();
            if (part instanceof MimeBodyPart && body instanceof BinaryTempFileBody) {
                ((MimeBodyPart) part).setSize(size > 0 ? size : (int) ((BinaryTempFileBody) body).getSize());
            }
            part.setHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, id);
        }
    }

    /**
     * Builds the part tree of a BODYSTRUCTURE: multiparts become MimeMultiparts, leaves get
     * headers (type, encoding, disposition, id, size) and their part number as store data, with
     * no body until fetched.
     */
    private static void parseBodyStructure(ImapList bs, Part part, String id)
            throws MessagingException {
        // A list at index 0 marks a multipart: its children are lists, and the first element after
        // them that is not a list is the subtype.
        if (bs.getElementOrNone(0) != null && bs.getElementOrNone(0).isList()) {
            MimeMultipart multipart = new MimeMultipart();
            int i = 0;
            for (; i < bs.size(); i++) {
                ImapElement element = bs.getElementOrNone(i);
                if (!element.isList()) {
                    break;
                }
                MimeBodyPart bodyPart = new MimeBodyPart();
                parseBodyStructure((ImapList) element, bodyPart,
                        "TEXT".equals(id) ? Integer.toString(i + 1) : id + "." + (i + 1));
                multipart.addBodyPart(bodyPart);
            }
            multipart.setSubType(bs.getString(i).getString().toLowerCase(Locale.US));
            part.setBody(multipart);
            return;
        }
        String mimeType = (bs.getString(0).getString() + "/" + bs.getString(1).getString())
                .toLowerCase(Locale.US);
        StringBuilder contentType = new StringBuilder(mimeType);
        ImapList params = bs.getList(2);
        // Parameters come as name/value pairs, so ("charset" "utf-8") appends ;\n charset="utf-8"
        // to text/plain; an odd leftover name is ignored.
        for (int i = 1; i < params.size(); i += 2) {
            contentType.append(String.format(";\n %s=\"%s\"", params.getString(i - 1).getString(),
                    params.getString(i).getString()));
        }
        part.setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType.toString());
        ImapString cid = bs.getString(3);
        // NIL means there is no Content-ID, so no header is set.
        if (!cid.isEmpty() && !cid.is(ImapConstants.NIL)) {
            part.setHeader(MimeHeader.HEADER_CONTENT_ID, cid.getString());
        }
        String encoding = bs.getString(5).getString();
        if (!encoding.isEmpty() && !encoding.equalsIgnoreCase(ImapConstants.NIL)) {
            part.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, encoding);
        }
        int size = bs.getString(6).getNumberOrZero();
        // text parts carry a line count at 7, message/rfc822 parts three more fields
        int extension = mimeType.startsWith("text/") ? 9 : mimeType.equals("message/rfc822") ? 11 : 8;
        // The disposition sits at the extension index, e.g. 8 for image/png; an absent list leaves
        // the part without a Content-Disposition header.
        ImapList disposition = bs.getList(extension);
        if (!disposition.isEmpty()) {
            StringBuilder dispositionValue = new StringBuilder(
                    disposition.getString(0).getString().toLowerCase(Locale.US));
            ImapList dispositionParams = disposition.getList(1);
            for (int i = 1; i < dispositionParams.size(); i += 2) {
                dispositionValue.append(String.format(";\n %s=\"%s\"",
                        dispositionParams.getString(i - 1).getString().toLowerCase(Locale.US),
                        dispositionParams.getString(i).getString()));
            }
            // A disposition without a size gets the structure's size: attachment with filename
            // a.pdf and size 5000 ends with ;\n size=5000.
            if (MimeUtility.getHeaderParameter(dispositionValue.toString(), "size") == null) {
                dispositionValue.append(";\n size=").append(size);
            }
            part.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, dispositionValue.toString());
        }
        if (part instanceof MimeBodyPart) {
            ((MimeBodyPart) part).setSize(size);
        }
        // Stores the part number as a header, so fetch can later load just this part by it.
        part.setHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, id);
    }

    @Override
    public boolean equals(Object o) {
        // Folders are equal by server name alone, whatever store they belong to.
        return o instanceof ImapFolder && ((ImapFolder) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + (attachmentId != -1 ? " (attachment " + attachmentId + ")" : "");
    }
}
