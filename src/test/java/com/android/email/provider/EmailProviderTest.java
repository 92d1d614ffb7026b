/*
 * Saves one account, then an unread Inbox message with one PDF attachment, through the provider's
 * content classes, and reads them back through the "ui" URIs into the mail UI's model objects.
 * setUp builds that shared state before each test, so every test starts from the same single
 * message. The load, folder and onlyConversation helpers turn each row of a query's cursor into a
 * model object. The other tests cover a cursor's row after another row changes, same-named
 * attachments fetched whole, how an id URI combines with a selection, VIP address matching, and
 * deletion.
 */
package com.android.email.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.android.email.Host;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.Message;
import com.android.mail.providers.UIProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * An account saved as the setup saves it, with its system folders and one message with an
 * attachment in the Inbox, comes back through the "ui" URIs the screens read; a delete moves it to
 * the Trash, and a delete there removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailProviderTest {
    /**
     * Filled by setUp and read by the tests; message.id is set by its save and is later used to
     * find or delete that row.
     */
    private Application context;
    private ContentResolver resolver;
    private Account account;
    private Mailbox inbox;
    private Mailbox trash;
    private EmailContent.Message message;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();

        account = Host.saveAliceAccount(context, 3143);

        // Saving the account must already have made the Inbox and Trash rows, or inbox.id below
        // fails with a null.
        inbox = Mailbox.restoreMailboxOfType(context, account.id, Mailbox.TYPE_INBOX);
        trash = Mailbox.restoreMailboxOfType(context, account.id, Mailbox.TYPE_TRASH);

        message = new EmailContent.Message();
        message.accountKey = account.id;
        message.mailboxKey = inbox.id;
        message.subject = "Lunch";
        message.from = "Bob <bob@example.com>";
        message.to = "alice@example.com";
        message.displayName = "Bob";
        message.timeStamp = 1_700_000_000_000L;
        // A flagLoaded of 1 stands for a fully loaded message; the attachment test sets 2 to make
        // it partly loaded.
        message.flagLoaded = 1;
        message.flagAttachment = true;
        message.snippet = "See you at noon";
        message.text = "See you at noon.";
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.fileName = "menu.pdf";
        attachment.mimeType = "application/pdf";
        attachment.size = 1234;
        message.attachments = new ArrayList<>();
        message.attachments.add(attachment);
        // A null URI here means the message, and with it its attachment row, was not stored.
        assertNotNull(message.save(context));
    }

    /** The provider asks for a sync after each change of a message; those end before the next test. */
    @After
    public void tearDown() throws Exception {
        // Fails the test if syncs still run when the limit of 30 passes, so one test's sync cannot
        // change rows another test reads.
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 30));
    }

    /**
     * Queries with no selection or sort, fails on a null cursor, and maps each row through make;
     * no rows gives an empty list, and the cursor is closed even if make throws.
     */
    private <T> List<T> load(Uri uri, String[] projection, java.util.function.Function<Cursor, T> make) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            assertNotNull(cursor);
            while (cursor.moveToNext()) {
                rows.add(make.apply(cursor));
            }
        }
        return rows;
    }

    private Folder folder(long mailboxId) {
        // Throws IndexOutOfBoundsException if the folder URI returns no row.
        return load(EmailProvider.uiUri("uifolder", mailboxId), UIProvider.FOLDERS_PROJECTION, Folder::new).get(0);
    }

    private Conversation onlyConversation(Folder folder) {
        List<Conversation> conversations =
                load(folder.conversationListUri, UIProvider.CONVERSATION_PROJECTION, Conversation::new);
        // Exactly one row is required, so a leftover or duplicate conversation fails here instead
        // of being silently ignored.
        assertEquals(1, conversations.size());
        return conversations.get(0);
    }

    @Test
    public void accountsAndFolders() {
        List<com.android.mail.providers.Account> accounts = load(MailAppProvider.getAccountsUri(),
                UIProvider.ACCOUNTS_PROJECTION, com.android.mail.providers.Account::new);
        assertEquals(1, accounts.size());
        com.android.mail.providers.Account uiAccount = accounts.get(0);
        assertEquals("alice@example.com", uiAccount.getEmailAddress());
        assertEquals("Alice", uiAccount.getDisplayName());
        assertEquals(account.id, uiAccount.getAccountId());
        assertEquals(EmailProvider.uiUri("uifolder", inbox.id), uiAccount.settings.defaultInbox);

        List<Folder> folders = load(uiAccount.folderListUri, UIProvider.FOLDERS_PROJECTION, Folder::new);
        // The system folders that the sync asked for on saving made: Inbox, Drafts, Outbox, Sent, Trash.
        assertEquals(5, folders.size());
        // The folder list's order is relied on: the Inbox first and the Trash fifth, at index 4.
        Folder uiInbox = folders.get(0);
        assertTrue(uiInbox.isInbox());
        assertEquals("Inbox", uiInbox.name);
        // The setUp message never sets a read flag, so both the unread and the total count are 1.
        assertEquals(1, uiInbox.unreadCount);
        assertEquals(1, uiInbox.totalCount);
        assertTrue(folders.get(4).isTrash());
    }

    @Test
    public void conversationsAndMessagesWithAttachments() {
        Conversation conversation = onlyConversation(folder(inbox.id));
        assertEquals("Lunch", conversation.subject);
        assertEquals("bob@example.com", conversation.getSenderAddress());
        assertEquals("Bob", conversation.getSenderName());
        assertTrue(conversation.hasAttachments);
        assertFalse(conversation.isRead());

        List<Message> messages = load(conversation.messageListUri, UIProvider.MESSAGE_PROJECTION, Message::new);
        assertEquals(1, messages.size());
        Message uiMessage = messages.get(0);
        assertEquals("See you at noon.", uiMessage.bodyText);
        // The attachment list comes inline with the message row and is checked again below through
        // its own attachment-list URI.
        assertEquals(1, uiMessage.getAttachments().size());
        assertEquals("menu.pdf", uiMessage.getAttachments().get(0).getName());

        List<Attachment> attachments = load(uiMessage.attachmentListUri, UIProvider.ATTACHMENT_PROJECTION, Attachment::new);
        assertEquals(1, attachments.size());
        assertEquals("application/pdf", attachments.get(0).getContentType());
        assertEquals(1234, attachments.get(0).size);
    }

    /** a star set on a row that the list has not read yet leaves the list's cursor on its own row. */
    @Test
    public void starOfAnotherRowKeepsTheListCursorsRow() {
        EmailContent.Message dinner = new EmailContent.Message();
        dinner.accountKey = account.id;
        dinner.mailboxKey = inbox.id;
        dinner.subject = "Dinner";
        dinner.from = "Bob <bob@example.com>";
        // A minute later than the setUp message, so the two rows differ in time.
        dinner.timeStamp = message.timeStamp + 60_000L;
        dinner.flagLoaded = 1;
        assertNotNull(dinner.save(context));
        Folder folder = folder(inbox.id);
        ConversationCursor list = new ConversationCursor(context, folder.conversationListUri, false, "Inbox");
        list.load();
        assertTrue(list.moveToPosition(0));
        int subject = list.getColumnIndex("subject");
        String first = list.getString(subject);
        // Row 1 of a fresh query; the check below makes sure it is not the row the cursor sits on,
        // so the star goes to another row.
        Conversation second = load(folder.conversationListUri, UIProvider.CONVERSATION_PROJECTION, Conversation::new).get(1);
        assertFalse(first.equals(second.subject));
        list.updateBoolean(second, "starred", true);
        // The value at the cursor's current position must be unchanged after the update.
        assertEquals(first, list.getString(subject));
        list.close();
    }

    /** A partly loaded message's two attachments of one name, fetched whole, each get their own data. */
    @Test
    public void twoAttachmentsOfOneNameFetchedWholeKeepTheirData() throws Exception {
        // Two attachments with the same name and type replace the PDF.
        message.attachments.clear();
        for (int i = 0; i < 2; i++) {
            EmailContent.Attachment row = new EmailContent.Attachment();
            row.fileName = "a.txt";
            row.mimeType = "text/plain";
            message.attachments.add(row);
        }
        // Resetting the id makes save insert a second message row instead of updating the first
        // one.
        message.id = EmailContent.NOT_SAVED;
        message.flagLoaded = 2;
        assertNotNull(message.save(context));
        // The same part header precedes both attachment bodies, so the parts differ only in their
        // content, "first" and "second".
        String part = "\r\n--b\r\nContent-Type: text/plain; name=\"a.txt\"\r\nContent-Disposition: attachment\r\n\r\n";
        String raw = "From: bob@example.com\r\nSubject: Lunch\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nHi."
                + part + "first" + part + "second\r\n--b--\r\n";
        // Parses the raw MIME and stores it under the new message, which must fill in the content
        // of the two same-named attachment rows.
        Utilities.saveMessageToProvider(context, new com.android.emailcommon.internet.MimeMessage(
                new java.io.ByteArrayInputStream(raw.getBytes())), message, 1, null, true);
        List<String> data = new ArrayList<>();
        // The rows come back in the order the list expects; if one part's bytes were written to
        // both rows, the list would read "first", "first" and fail.
        for (EmailContent.Attachment row : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, message.id)) {
            assertNotNull(row.fileName + " has no data", row.getContentUri());
            try (java.io.InputStream in = resolver.openInputStream(Uri.parse(row.getContentUri()))) {
                data.add(new String(in.readAllBytes()));
            }
        }
        assertEquals(List.of("first", "second"), data);
    }

    @Test
    public void idAndTypeArgumentsComeBeforeTheCallersOwn() {
        // The id in the URI and the caller's subject=? must both apply: with "Lunch" one row
        // matches and with "Dinner" none does.
        Uri byId = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, message.id);
        for (String subject : new String[] {"Lunch", "Dinner"}) {
            try (Cursor cursor = resolver.query(byId, EmailContent.ID_PROJECTION, "subject=?",
                    new String[] {subject}, null)) {
                assertEquals("Lunch".equals(subject) ? 1 : 0, cursor.getCount());
            }
        }
        // A virtual folder of one account: its mailbox type, then the account.
        Uri accountInbox = EmailProvider.uiUri("uimessages", EmailProvider.getVirtualMailboxId(account.id, Mailbox.TYPE_INBOX));
        assertEquals("Lunch", load(accountInbox, UIProvider.CONVERSATION_PROJECTION, Conversation::new).get(0).subject);
    }

    /** A VIP address's "_" is a letter: Bob's mail is in the VIP folder of "Bob@example.com", not of "b_b@example.com". */
    @Test
    public void vipFolderMatchesTheAddressLiterally() {
        // "b_b" must not act as a wildcard that matches "bob", so the VIP folder stays empty.
        com.hihonor.emailcommon.provider.VipMember.saveWithName(context, account.id, "b_b@example.com", "B");
        Uri vip = EmailProvider.uiUri("uimessages", EmailProvider.getVirtualMailboxId(account.id, 99));
        assertEquals(0, load(vip, UIProvider.CONVERSATION_PROJECTION, Conversation::new).size());
        // This address differs from the sender's only in its capital B, yet the conversation must
        // now show.
        com.hihonor.emailcommon.provider.VipMember.saveWithName(context, account.id, "Bob@example.com", "Bob");
        assertEquals(1, load(vip, UIProvider.CONVERSATION_PROJECTION, Conversation::new).size());
    }

    @Test
    public void deleteMovesToTrashThenRemoves() {
        Conversation conversation = onlyConversation(folder(inbox.id));
        // The first delete counts as one row, but it leaves the Inbox empty and puts the
        // conversation in the Trash.
        assertEquals(1, resolver.delete(conversation.uri, null, null));
        assertEquals(0, folder(inbox.id).totalCount);
        Conversation inTrash = onlyConversation(folder(trash.id));

        // Deleting from the Trash removes the message itself.
        assertEquals(1, resolver.delete(inTrash.uri, null, null));
        assertEquals(0, folder(trash.id).totalCount);
        assertEquals(null, EmailContent.Message.restoreMessageWithId(context, message.id));
        // The only attachment row in the database was this message's, so an empty table shows it
        // was deleted with the message.
        try (Cursor attachments = resolver.query(EmailContent.Attachment.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, null)) {
            assertEquals(0, attachments.getCount());
        }
    }
}
