/*
 * Serves a POP3 account as one INBOX folder, shared by every caller of getFolder whatever name
 * they pass. Opening the folder connects and reads the greeting, moves to TLS with STLS when it
 * can, then signs in with USER and PASS and reads the message count from STAT. A UIDL listing is
 * read once per session into three maps that turn a message's UIDL into the session number that
 * LIST, TOP, RETR and DELE need. fetch and load parse TOP or RETR text into Pop3Message objects.
 * Setting DELETED sends DELE, which the server applies only when close sends QUIT.
 */
package com.android.email.mail.store;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Store;
import com.android.email.mail.transport.MailTransport;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A POP3 account's server. It has one folder, the INBOX, whose messages are known by their UIDL.
 */
public class Pop3Store extends Store {
    private static final String TAG = "Pop3Store";
    private static final String INBOX = "INBOX";

    /**
     * Created on first use inside the synchronized getFolder, then handed out for every name.
     */
    private Pop3Folder inbox;

    public Pop3Store(Context context, Account account) {
        super(context, account);
    }

    @Override
    public synchronized Folder getFolder(String name) {
        // The name is ignored: every request gets the same folder.
        if (inbox == null) {
            inbox = new Pop3Folder();
        }
        return inbox;
    }

    @Override
    public Folder[] getFolders() {
        return new Folder[] {getFolder(INBOX)};
    }

    @Override
    public Bundle checkSettings() throws MessagingException {
        Bundle bundle = new Bundle();
        // checkSettings uses a folder of its own rather than the shared inbox, and closes it even
        // when opening failed; close sends QUIT only if the folder is open.
        Pop3Folder folder = new Pop3Folder();
        try {
            folder.open(Folder.OpenMode.READ_WRITE);
            bundle.putInt("validate_result_code", -1);
        } catch (MessagingException e) {
            LogUtils.w(TAG, "checkSettings: %s", e.toString());
            bundle.putInt("validate_result_code", e.getExceptionType());
            bundle.putString("validate_error_message", e.getMessage());
        } finally {
            folder.close(false);
        }
        return bundle;
    }

    /** POP3 has no Sent folder on the server: sent mail is filed in the local Sent mailbox. */
    @Override
    public boolean isConnectionReady() {
        // No connection is made here; readiness is always reported.
        return true;
    }

    @Override
    public void closeConnections() {
        // Nothing to close if getFolder was never called.
        if (inbox != null) {
            inbox.close(false);
        }
    }

    /**
     * The POP3 INBOX. Opening it signs in and reads the message count; closing it says QUIT,
     * which makes the server carry out the deletions asked for in between.
     */
    public class Pop3Folder extends Folder {
        /**
         * Null whenever the folder is closed; isOpen depends on it.
         */
        private MailTransport transport;
        /**
         * Taken from STAT at open and kept after close.
         */
        private int messageCount;
        /**
         * Filled together by indexMessages: UIDL to message, session number to message, and
         * message back to number.
         */
        private final HashMap<String, Pop3Message> uidToMessage = new HashMap<>();
        private final HashMap<Integer, Pop3Message> numberToMessage = new HashMap<>();
        private final HashMap<Pop3Message, Integer> messageToNumber = new HashMap<>();

        Pop3Folder() {
        }

        @Override
        public String getServerId() {
            return INBOX;
        }

        @Override
        public synchronized void open(OpenMode mode) throws MessagingException {
            // An open folder is left as it is: no second sign-in, and the index is kept.
            if (isOpen()) {
                return;
            }
            transport = new MailTransport("POP3", hostAuth);
            transport.open();
            try {
                // A null command sends nothing and just reads the greeting, which must start with
                // +OK.
                executeSimpleCommand(null);
                if (transport.canTryTlsSecurity()) {
                    executeSimpleCommand("STLS");
                    // Moves the connection to TLS after STLS, so the credentials below go over the
                    // encrypted channel.
                    transport.reopenTls();
                }
                try {
                    executeSimpleCommand("USER " + hostAuth.login, "USER " + hostAuth.login);
                    // The second argument is the text used in place of the command where it is
                    // logged, so the password shows as "***".
                    executeSimpleCommand("PASS " + hostAuth.password, "PASS ***");
                } catch (MessagingException e) {
                    // Any non-OK answer to USER or PASS becomes an authentication failure with
                    // code 5.
                    throw new AuthenticationFailedException(5, e.getMessage());
                }
                String stat = executeSimpleCommand("STAT");
                String[] parts = stat.split(" ");
                // For example, "+OK 3 1200" gives parts[1] = "3", so messageCount is 3; a bare
                // "+OK" gives 0.
                messageCount = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                // Message numbers belong to one session, so the maps are cleared and the next
                // lookup reads UIDL again.
                uidToMessage.clear();
                numberToMessage.clear();
                messageToNumber.clear();
            } catch (IOException | NumberFormatException e) {
                closeTransport();
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            } catch (MessagingException e) {
                closeTransport();
                throw e;
            }
        }

        private void closeTransport() {
            if (transport != null) {
                transport.close();
                transport = null;
            }
        }

        @Override
        public synchronized void close(boolean expunge) {
            if (isOpen()) {
                try {
                    // QUIT is what makes the server carry out pending DELEs; a failure is only
                    // logged because the transport is closed next either way.
                    executeSimpleCommand("QUIT");
                } catch (IOException | MessagingException e) {
                    LogUtils.d(TAG, "close: %s", e.toString());
                }
            }
            closeTransport();
        }

        @Override
        public boolean isOpen() {
            return transport != null && transport.isOpen();
        }

        @Override
        public boolean exists() {
            return true;
        }

        @Override
        public int getMessageCount() {
            return messageCount;
        }

        private String executeSimpleCommand(String command) throws IOException, MessagingException {
            return executeSimpleCommand(command, null);
        }

        /** Sends the command (none: reads the greeting) and returns the +OK line. */
        private String executeSimpleCommand(String command, String sensitive)
                throws IOException, MessagingException {
            if (command != null) {
                // The sensitive text, if any, goes along with the command for logging.
                transport.writeLine(command, sensitive);
            }
            String response = transport.readLine();
            // An "-ERR ..." line becomes a MessagingException carrying the server's text.
            if (!response.startsWith("+OK")) {
                throw new MessagingException(response);
            }
            return response;
        }

        /** The lines of a multi-line answer up to ".", dot-unstuffed, as bytes with CRLF. */
        private byte[] readMultiLine() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true) {
                String line = transport.readLine();
                // A lone "." ends the answer; a line beginning ".." loses one dot, so "..x"
                // becomes ".x".
                if (line.equals(".")) {
                    break;
                }
                if (line.startsWith("..")) {
                    line = line.substring(1);
                }
                // ISO-8859-1 writes each character below 256 as a single byte.
                out.write(line.getBytes(StandardCharsets.ISO_8859_1));
                out.write('\r');
                out.write('\n');
            }
            return out.toByteArray();
        }

        /** Reads the UIDL list once per session, mapping message numbers to messages. */
        private void indexMessages() throws MessagingException {
            // Runs only when the index is empty and the mailbox has messages; if UIDL lists
            // nothing, the next lookup asks again.
            if (!numberToMessage.isEmpty() || messageCount == 0) {
                return;
            }
            try {
                executeSimpleCommand("UIDL");
                String listing = new String(readMultiLine(), StandardCharsets.ISO_8859_1);
                for (String line : listing.split("\r\n")) {
                    // For example, "1 abc123" gives number 1 and UIDL "abc123"; lines with fewer
                    // than two fields are skipped.
                    String[] parts = line.trim().split(" +");
                    if (parts.length < 2) {
                        continue;
                    }
                    int number = Integer.parseInt(parts[0]);
                    Pop3Message message = new Pop3Message(parts[1], this);
                    numberToMessage.put(number, message);
                    messageToNumber.put(message, number);
                    uidToMessage.put(parts[1], message);
                }
            } catch (IOException | NumberFormatException e) {
                closeTransport();
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            }
        }

        private int numberOf(Message message) throws MessagingException {
            indexMessages();
            // The lookup goes through the UIDL, so a message made by createMessage with the same
            // UIDL finds this session's number.
            Pop3Message known = uidToMessage.get(message.getUid());
            Integer number = known == null ? null : messageToNumber.get(known);
            if (number == null) {
                // The UIDL is not in this session's listing, for example after the message was
                // removed.
                throw new MessagingException("Message " + message.getUid() + " is not on the server");
            }
            return number;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            indexMessages();
            // Null when the UIDL is unknown.
            return uidToMessage.get(uid);
        }

        /** Messages numbered start..end (1-based, newest last). */
        @Override
        public Message[] getMessages(int start, int end, MessageRetrievalListener listener)
                throws MessagingException {
            // Checked against the STAT count: with 5 messages, 2..5 passes, while 0..3 and 4..6
            // throw.
            if (start < 1 || end < start || end > messageCount) {
                throw new MessagingException(String.format(Locale.US, "Invalid range: %d %d",
                        start, end));
            }
            indexMessages();
            ArrayList<Message> messages = new ArrayList<>();
            for (int number = start; number <= end; number++) {
                // Numbers missing from the UIDL listing are skipped, so the result may be shorter
                // than the range.
                Pop3Message message = numberToMessage.get(number);
                if (message != null) {
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            }
            return messages.toArray(new Message[0]);
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
                throws MessagingException {
            if (uids == null) {
                // Null means all messages; an empty mailbox returns at once, since the range 1..0
                // would fail the check.
                return messageCount == 0 ? new Message[0] : getMessages(1, messageCount, listener);
            }
            indexMessages();
            ArrayList<Message> messages = new ArrayList<>();
            for (String uid : uids) {
                Pop3Message message = uidToMessage.get(uid);
                if (message != null) {
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            }
            return messages.toArray(new Message[0]);
        }

        /**
         * ENVELOPE reads the sizes (LIST) and headers (TOP n 0); BODY_SANE the first lines;
         * BODY the whole message. POP3 keeps no flags.
         */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            if (messages == null || messages.length == 0) {
                return;
            }
            for (Message message : messages) {
                // Callers must pass Pop3Message objects; any other type fails this cast.
                Pop3Message pop3Message = (Pop3Message) message;
                try {
                    if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                        // LIST n answers "+OK n size"; for example, "+OK 2 4096" sets the size to
                        // 4096.
                        String list = executeSimpleCommand("LIST " + numberOf(message));
                        String[] parts = list.split(" ");
                        if (parts.length > 2) {
                            pop3Message.setSize(Integer.parseInt(parts[2].trim()));
                        }
                        // Headers only, through TOP n 0; Pop3Message.parseFrom keeps the size just
                        // set.
                        load(pop3Message, 0);
                    }
                    // BODY wins over BODY_SANE, which loads the headers and the first 200 body
                    // lines.
                    if (fp.contains(FetchProfile.Item.BODY)) {
                        fetchBody(pop3Message, -1, null);
                    } else if (fp.contains(FetchProfile.Item.BODY_SANE)) {
                        fetchBody(pop3Message, 200, null);
                    }
                    Part fetchPart = fp.getFirstPart();
                    if (fetchPart != null) {
                        // POP3 serves no single part: the whole message comes, and its attachment of the
                        // part's name (the one the provider keeps) gives the part its body.
                        fetchBody(pop3Message, -1, null);
                        ArrayList<Part> viewables = new ArrayList<>();
                        ArrayList<Part> attachments = new ArrayList<>();
                        MimeUtility.collectBodyParts(pop3Message, viewables, attachments);
                        String name = MimeUtility.getHeaderParameter(fetchPart.getContentType(), "name");
                        // If several attachments carry the same name, the last one's body is the
                        // one kept; a part with no name matches nothing.
                        for (Part attachment : attachments) {
                            String attachmentName = MimeUtility.getHeaderParameter(attachment.getContentType(), "name");
                            if (name != null && name.equals(attachmentName != null ? attachmentName
                                    : MimeUtility.getHeaderParameter(attachment.getDisposition(), "filename"))) {
                                fetchPart.setBody(attachment.getBody());
                            }
                        }
                    }
                } catch (IOException | NumberFormatException e) {
                    // A bad size in the LIST answer is treated like an I/O error and drops the
                    // connection.
                    closeTransport();
                    throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
                }
                if (listener != null) {
                    // The listener is told once per message, after all of its fetching is done.
                    listener.messageRetrieved(message);
                }
            }
        }

        /**
         * Loads the message: its headers and the first lines of its body (TOP) when lines is
         * positive, else all of it (RETR).
         */
        public void fetchBody(Pop3Message message, int lines, MessageRetrievalListener listener)
                throws MessagingException {
            // Zero or negative line counts both become RETR of the whole message.
            load(message, lines > 0 ? lines : -1);
            if (listener != null) {
                listener.messageRetrieved(message);
            }
        }

        /** TOP with the given number of body lines (0: headers only), or RETR when negative. */
        private void load(Pop3Message message, int topLines) throws MessagingException {
            try {
                // Resolving the number may run UIDL first.
                int number = numberOf(message);
                if (topLines < 0) {
                    executeSimpleCommand("RETR " + number);
                } else {
                    executeSimpleCommand("TOP " + number + " " + topLines);
                }
                // The whole answer is buffered in memory before it is parsed.
                message.parseFrom(new ByteArrayInputStream(readMultiLine()));
            } catch (IOException e) {
                closeTransport();
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            }
        }

        /**
         * Loads the headers of the message, then lets the extension store the message at once
         * when it needs the whole body (S/MIME).
         */
        public void fetchHeader(Pop3Message message, Mailbox mailbox)
                throws MessagingException, IOException {
            load(message, 0);
            // The extension is given this folder, the account and the target mailbox along with
            // the loaded headers.
            HnPop3StoreEx.getInstance().fetchHeader(this, message, context, account, mailbox);
        }

        /** Only the DELETED flag means something to POP3: DELE, carried out at QUIT. */
        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value)
                throws MessagingException {
            if (!value) {
                // Clearing a flag does nothing here.
                return;
            }
            for (Flag flag : flags) {
                if (flag != Flag.DELETED) {
                    continue;
                }
                for (Message message : messages) {
                    try {
                        // One DELE per message; an unknown message throws mid-loop, and any DELEs
                        // already sent still take effect at QUIT.
                        executeSimpleCommand("DELE " + numberOf(message));
                    } catch (IOException e) {
                        closeTransport();
                        throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
                    }
                }
            }
        }

        @Override
        public void appendMessages(Message[] messages) throws MessagingException {
            // Always fails: a POP3 folder cannot take messages.
            throw new MessagingException("POP3 folders take no uploads");
        }

        @Override
        public Message[] expunge() {
            // Nothing is removed here, since deletions happen at QUIT.
            return new Message[0];
        }

        @Override
        public boolean delete(boolean recurse) {
            return false;
        }

        @Override
        public Message createMessage(String uid) {
            // The new message is not in the index; numberOf finds its number by UIDL.
            return new Pop3Message(uid, this);
        }
    }

    /** A message of the POP3 INBOX. */
    public static class Pop3Message extends MimeMessage {
        public Pop3Message(String uid, Pop3Folder folder) {
            mUid = uid;
            mFolder = folder;
        }

        void parseFrom(java.io.InputStream in) throws IOException, MessagingException {
            // The size is saved around parse and put back, so the size set from LIST survives
            // parsing.
            int size = mSize;
            parse(in);
            mSize = size;
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            super.setFlag(flag, set);
            // Also tells the folder, so setting DELETED sends DELE.
            mFolder.setFlags(new Message[] {this}, new Flag[] {flag}, set);
        }
    }
}
