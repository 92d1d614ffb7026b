/*
 * Lends signed-in IMAP connections to an account's folders and turns the server's folder listing
 * into the account's Mailbox rows. getConnection reuses a pooled connection that still answers
 * NOOP, or opens a new one and records in storeState whether that sign-in worked. Callers give
 * connections back through poolConnection, and closeConnections logs out every pooled one.
 * getFolders sends LIST and decodes each name from modified UTF-7, then lets the customisation
 * claim the entry or fills a mailbox through addMailbox. It adds an INBOX when none was listed,
 * then saves or updates every mailbox; static helpers encode folder names and turn a message into
 * CRLF bytes.
 */
package com.android.email.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.LegacyConversions;
import com.android.email.mail.Store;
import com.android.email.mail.store.imap.ImapConstants;
import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.cust.HnCustUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An IMAP account's server: signs in, lists the folders (saving them as mailboxes) and lends
 * signed-in connections to its {@link ImapFolder}s.
 */
public class ImapStore extends Store {
    private static final String TAG = "ImapStore";

    /**
     * Thread-safe queue of idle signed-in connections; a connection is in here only while no
     * folder is holding it.
     */
    private final ConcurrentLinkedQueue<ImapConnection> connectionPool =
            new ConcurrentLinkedQueue<>();
    private final HnCustImapStore custImapStore;
    /** Whether the last sign-in to the server worked. */
    private volatile boolean storeState;

    public ImapStore(Context context, Account account) {
        super(context, account);
        // The factory may yield null, so the plain HnCustImapStore is the fallback and
        // custImapStore is never null after construction.
        HnCustImapStore cust = HnCustUtils.createObj(HnCustImapStore.class, this);
        custImapStore = cust != null ? cust : new HnCustImapStore(this);
    }

    /** A signed-in connection, from the pool when one is left there. */
    ImapConnection getConnection() throws MessagingException {
        ImapConnection connection;
        // Drains stale entries: a pooled connection that is already closed is dropped, and one
        // whose NOOP fails is closed and dropped, so the loop returns only a connection that just
        // answered.
        while ((connection = connectionPool.poll()) != null) {
            if (connection.isOpen()) {
                try {
                    // The NOOP proves the server still answers before the connection is handed
                    // out.
                    connection.executeSimpleCommand(ImapConstants.NOOP);
                    return connection;
                } catch (IOException | MessagingException e) {
                    connection.close();
                }
            }
        }
        // The pool is empty or held only stale connections, so a fresh one is made; open() is
        // where the sign-in happens.
        connection = new ImapConnection(hostAuth);
        try {
            connection.open();
            // storeState changes only on fresh sign-ins; handing out a pooled connection leaves it
            // as it was.
            storeState = true;
        } catch (MessagingException e) {
            storeState = false;
            throw e;
        }
        return connection;
    }

    /** Gives a connection back for reuse. */
    void poolConnection(ImapConnection connection) {
        // Closed connections are not pooled, so a caller may give one back after an error without
        // checking it first.
        if (connection != null && connection.isOpen()) {
            connectionPool.add(connection);
        }
    }

    public boolean getStoreState() {
        return storeState;
    }

    @Override
    public Folder getFolder(String name) {
        return new ImapFolder(this, name);
    }

    /**
     * Lists the server's folders and saves them as the account's mailboxes, with types taken from
     * the special-use flags (through the customisation) or from the names.
     */
    @Override
    public Folder[] getFolders() throws MessagingException {
        ImapConnection connection = getConnection();
        try {
            HashMap<String, ImapFolder> folders = new HashMap<>();
            List<ImapResponse> responses = connection.executeSimpleCommand(
                    ImapConstants.LIST + " \"\" \"*\"");
            for (ImapResponse response : responses) {
                // Skips untagged responses other than LIST, such as the final status line.
                if (!response.isDataResponse(0, ImapConstants.LIST)) {
                    continue;
                }
                ImapList attributes = response.getList(1);
                // A \Noselect folder still becomes a mailbox, but addMailbox gives it no
                // holds-mail flags.
                boolean selectable = !attributes.contains(ImapConstants.FLAG_NO_SELECT);
                String delimiterString = response.getString(2).getString();
                // Any delimiter that is not exactly one character falls back to '/'.
                char delimiter = delimiterString.length() == 1 ? delimiterString.charAt(0) : '/';
                // For example, "&AOk-t&AOk-" decodes to "été".
                String path = decodeFolderName(response.getString(3).getString());
                // Empty names are skipped, and for a path listed twice the first entry wins.
                if (path.isEmpty() || folders.containsKey(path)) {
                    continue;
                }
                // The customisation may type the folder from its special-use flags.
                if (custImapStore.updateMailboxs(context, folders, response, account.id,
                                path, delimiter, selectable)) {
                    // A true result means the customisation took this folder, so the default
                    // typing below is skipped.
                    continue;
                }
                // The mailbox already stored for this path, or a new one when none is; the isSaved
                // check further down tells the two apart.
                Mailbox mailbox = Mailbox.getMailboxForPath(context, account.id, path);
                folders.put(path, addMailbox(context, account.id, path, delimiter, selectable,
                        mailbox));
            }
            // Any casing counts, so an "Inbox" listed by the server stops a second INBOX from
            // being added.
            if (folders.keySet().stream().noneMatch("INBOX"::equalsIgnoreCase)) {
                Mailbox inbox = Mailbox.getMailboxForPath(context, account.id, "INBOX");
                folders.put("INBOX", addMailbox(context, account.id, "INBOX", '/', true, inbox));
            }
            for (ImapFolder folder : folders.values()) {
                Mailbox mailbox = folder.getMailbox();
                // Stored mailboxes are updated in place and new ones inserted.
                if (mailbox.isSaved()) {
                    // The folder's sync status is its sync's to write, and its sort order the user's: either may
                    // have changed since the read above.
                    ContentValues values = mailbox.toContentValues();
                    values.remove(Mailbox.UI_SYNC_STATUS);
                    values.remove(Mailbox.SORT_ORDER);
                    mailbox.update(context, values);
                } else {
                    mailbox.save(context);
                }
            }
            // The array comes from a HashMap, so the folders are in no particular order.
            return folders.values().toArray(new Folder[0]);
        } catch (IOException e) {
            // The connection is closed here so the finally block finds it closed and leaves it out
            // of the pool.
            connection.close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            poolConnection(connection);
        }
    }

    /**
     * Fills the mailbox for a listed server folder (path, delimiter, flags, type and parent) and
     * returns the folder that carries it. The mailbox is saved by the caller of getFolders.
     */
    public ImapFolder addMailbox(Context context, long accountId, String path, char delimiter,
            boolean selectable, Mailbox mailbox) {
        mailbox.accountKey = accountId;
        mailbox.serverId = path;
        mailbox.delimiter = delimiter;
        // For example, "Work/Reports" with '/' gives display name "Reports" and parent "Work";
        // "INBOX" has no delimiter, so it keeps its whole name and gets a null parent.
        int cut = path.lastIndexOf(delimiter);
        mailbox.displayName = cut >= 0 ? path.substring(cut + 1) : path;
        mailbox.parentServerId = cut >= 0 ? path.substring(0, cut) : null;
        // INBOX is recognised by its name in any case.
        if ("INBOX".equalsIgnoreCase(path)) {
            mailbox.type = Mailbox.TYPE_INBOX;
        } else if (mailbox.type == Mailbox.TYPE_MAIL) {
            mailbox.type = custImapStore.needInferMailboxTypeByCust(account.emailAddress)
                    ? custImapStore.inferMailboxTypeFromNameEx(context, mailbox, path)
                    : LegacyConversions.inferMailboxTypeFromName(context, path);
        }
        // A new Drafts, Sent or Trash folder is bound to the account's local system mailbox of
        // that type when that mailbox has no server path yet, and the recursive call fills that
        // local mailbox in its place.
        if (!mailbox.isSaved() && (mailbox.type == Mailbox.TYPE_DRAFTS || mailbox.type == Mailbox.TYPE_SENT
                || mailbox.type == Mailbox.TYPE_TRASH)) {
            // The server's own Sent, Drafts or Trash is the account's local system mailbox of that type.
            Mailbox local = Mailbox.restoreMailboxOfType(context, accountId, mailbox.type);
            if (local != null && TextUtils.isEmpty(local.serverId)) {
                return addMailbox(context, accountId, path, delimiter, selectable, local);
            }
        }
        // Selectable folders hold mail and accept moved mail; \Noselect ones get no flags at all.
        mailbox.flags = selectable ? Mailbox.FLAG_HOLDS_MAIL | Mailbox.FLAG_ACCEPTS_MOVED_MAIL : 0;
        ImapFolder folder = new ImapFolder(this, path);
        folder.setMailbox(mailbox);
        return folder;
    }

    @Override
    public Bundle checkSettings() throws MessagingException {
        Bundle bundle = new Bundle();
        ImapConnection connection = new ImapConnection(hostAuth);
        try {
            connection.open();
            storeState = true;
            // -1 is the success code; on failure the bundle carries the exception type and message
            // instead.
            bundle.putInt("validate_result_code", -1);
        } catch (MessagingException e) {
            storeState = false;
            LogUtils.w(TAG, "checkSettings: %s", e.toString());
            bundle.putInt("validate_result_code", e.getExceptionType());
            bundle.putString("validate_error_message", e.getMessage());
        } finally {
            // Logout runs whether or not the sign-in worked; this connection is never pooled.
            connection.logout();
        }
        return bundle;
    }

    @Override
    public boolean isConnectionReady() {
        try {
            // Borrows a connection and gives it straight back, so a success leaves a live
            // connection in the pool.
            poolConnection(getConnection());
            return true;
        } catch (MessagingException e) {
            LogUtils.w(TAG, "isConnectionReady: %s", e.toString());
            return false;
        }
    }

    @Override
    public void closeConnections() {
        ImapConnection connection;
        // Only pooled connections are logged out; ones held by folders at the time are left alone.
        while ((connection = connectionPool.poll()) != null) {
            connection.logout();
        }
    }

    /** The folder name as the server writes it: modified UTF-7 (RFC 3501 5.1.3). */
    static String encodeFolderName(String name) {
        // Printable ASCII is copied as is, '&' becomes "&-", and each run of other characters
        // becomes one "&...-" block of unpadded Base64 over UTF-16BE with '/' turned into ','. For
        // example, "été" gives "&AOk-t&AOk-".
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            if (c >= 0x20 && c <= 0x7e) {
                sb.append(c == '&' ? "&-" : String.valueOf(c));
                i++;
            } else {
                int start = i;
                // The whole run of non-printable characters goes into a single block.
                while (i < name.length() && (name.charAt(i) < 0x20 || name.charAt(i) > 0x7e)) {
                    i++;
                }
                byte[] utf16 = name.substring(start, i).getBytes(StandardCharsets.UTF_16BE);
                String b64 = Base64.getEncoder().withoutPadding().encodeToString(utf16)
                        .replace('/', ',');
                sb.append('&').append(b64).append('-');
            }
        }
        return sb.toString();
    }

    /** Decodes a modified UTF-7 folder name from the server. */
    static String decodeFolderName(String name) {
        // Fast path: with no '&', the name has no encoded blocks.
        if (name.indexOf('&') < 0) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            // A '&' with no '-' after it is copied literally.
            int end = c == '&' ? name.indexOf('-', i) : -1;
            if (end < 0) {
                sb.append(c);
                i++;
            } else if (end == i + 1) {
                sb.append('&');
                i = end + 1;
            } else {
                try {
                    byte[] utf16 = Base64.getDecoder().decode(
                            name.substring(i + 1, end).replace(',', '/'));
                    sb.append(new String(utf16, StandardCharsets.UTF_16BE));
                } catch (IllegalArgumentException e) {
                    // A block that is not valid Base64 is kept as its raw "&...-" text.
                    sb.append(name, i, end + 1);
                }
                i = end + 1;
            }
        }
        return sb.toString();
    }

    /** The text of a message as bytes with CRLF line ends, for APPEND. */
    static byte[] toBytes(com.android.emailcommon.mail.Message message)
            throws IOException, MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The wrapper converts line ends to CRLF, and it must be flushed before the buffer is
        // read.
        com.android.emailcommon.utility.EOLConvertingOutputStream eol =
                new com.android.emailcommon.utility.EOLConvertingOutputStream(out);
        message.writeTo(eol);
        eol.flush();
        return out.toByteArray();
    }
}
