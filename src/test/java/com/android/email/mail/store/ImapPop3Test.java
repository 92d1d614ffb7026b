package com.android.email.mail.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.email.Host;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message put into a GreenMail user's INBOX on loopback reads back through the IMAP and the POP3
 * store, and a stored message goes out through the SMTP sender.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapPop3Test {
    private static final ServerSetup SMTP = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
    private static final ServerSetup IMAP = new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
    private static final ServerSetup POP3 = new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3);

    private Application context;
    private GreenMail greenMail;
    private GreenMailUser user;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        greenMail = new GreenMail(new ServerSetup[] {SMTP, IMAP, POP3});
        greenMail.start();
        user = greenMail.setUser("alice@example.com", "alice", "secret");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private void deliver(String subject, String body) {
        MimeMessage message = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com",
                subject, body, SMTP);
        user.deliver(message);
    }

    private static HostAuth hostAuth(String protocol, int port) {
        HostAuth hostAuth = new HostAuth();
        hostAuth.setConnection(protocol, "127.0.0.1", port, 0);
        hostAuth.setLogin("alice", "secret");
        return hostAuth;
    }

    private static Account account(HostAuth recv, HostAuth send) {
        Account account = new Account();
        account.displayName = "Alice";
        account.emailAddress = "alice@example.com";
        account.hostAuthRecv = recv;
        account.hostAuthSend = send;
        return account;
    }

    @Test
    public void imapReadsInbox() throws Exception {
        deliver("Lunch", "See you at noon.");
        Store store = Store.getInstance(account(hostAuth("imap", IMAP.getPort()), null), context);
        assertTrue(store instanceof ImapStore);
        assertEquals(-1, store.checkSettings().getInt("validate_result_code"));

        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        try {
            assertEquals(1, inbox.getMessageCount());
            Message[] messages = inbox.getMessages(null, null);
            assertEquals(1, messages.length);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);
            inbox.fetch(messages, fp, null);
            assertEquals("Lunch", messages[0].getSubject());
            assertEquals("bob@example.com", messages[0].getFrom()[0].getAddress());
            assertTrue(MimeUtility.getTextFromPart(messages[0]).contains("See you at noon."));
        } finally {
            inbox.close(false);
            store.closeConnections();
        }
    }

    @Test
    public void pop3ReadsInbox() throws Exception {
        deliver("Dinner", "Seven o'clock.");
        Store store = Store.getInstance(account(hostAuth("pop3", POP3.getPort()), null), context);
        assertTrue(store instanceof Pop3Store);

        Pop3Store.Pop3Folder inbox = (Pop3Store.Pop3Folder) store.getFolder("INBOX");
        inbox.open(Folder.OpenMode.READ_WRITE);
        try {
            assertEquals(1, inbox.getMessageCount());
            Message[] messages = inbox.getMessages(1, 1, null);
            assertEquals(1, messages.length);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.BODY);
            inbox.fetch(messages, fp, null);
            assertEquals("Dinner", messages[0].getSubject());
            assertTrue(messages[0].getSize() > 0);
            assertTrue(MimeUtility.getTextFromPart(messages[0]).contains("Seven o'clock."));
        } finally {
            inbox.close(false);
        }
    }

    @Test
    public void smtpSendsStoredMessage() throws Exception {
        Account account = account(hostAuth("imap", IMAP.getPort()), hostAuth("smtp", SMTP.getPort()));
        Host.saveAccount(context, account);

        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = account.id;
        message.subject = "Report";
        message.from = "alice@example.com";
        message.to = "carol@example.com";
        message.timeStamp = System.currentTimeMillis();
        message.text = "Numbers attached soon.";
        assertNotNull(message.save(context));

        Sender sender = Sender.getInstance(context, account);
        try {
            sender.sendMessage(message.id, null);
        } finally {
            sender.close();
        }
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Report", received.getSubject());
        assertEquals("carol@example.com", received.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(received).contains("Numbers attached soon."));
    }

    @Test
    public void serverInboxIsTheLocalInbox() throws Exception {
        Account account = account(hostAuth("imap", IMAP.getPort()), null);
        Host.saveAccount(context, account);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("account_id", account.id);
        context.getContentResolver().call(EmailContent.CONTENT_URI, "createSystemMailboxIfNeeded", null, extras);
        long inboxId = Mailbox.findMailboxOfType(context, account.id, Mailbox.TYPE_INBOX);

        Store.getInstance(account, context).getFolders();
        Mailbox[] inboxes = Mailbox.restoreMailboxesOfType(context, account.id, Mailbox.TYPE_INBOX);
        assertEquals(1, inboxes.length);
        assertEquals(inboxId, inboxes[0].id);
        assertEquals("INBOX", inboxes[0].serverId);
    }

    @Test
    public void portMinusOneIsTheProtocolsDefault() {
        HostAuth imap = new HostAuth();
        imap.setConnection("imap", "127.0.0.1", -1, HostAuth.FLAG_SSL);
        HostAuth pop3 = new HostAuth();
        pop3.setConnection("pop3", "127.0.0.1", -1, 0);
        HostAuth smtp = new HostAuth();
        smtp.setConnection("smtp", "127.0.0.1", -1, HostAuth.FLAG_SSL);
        assertEquals(993, imap.port);
        assertEquals(110, pop3.port);
        assertEquals(465, smtp.port);
        assertEquals(3143, hostAuth("imap", 3143).port);
    }
}
