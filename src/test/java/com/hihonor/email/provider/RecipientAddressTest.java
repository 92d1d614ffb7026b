/*
 * Checks, under Robolectric, that app start-up leaves an empty recipient table, then feeds it
 * through a local GreenMail POP3/SMTP server. The server holds one message from Bob to Alice, and
 * the test saves an account pointing at it and queues two outbox messages. It then starts the
 * outbox sync, waits for all syncs and deliveries, and polls the table until its rows match the
 * expected address and count pairs. The helpers build the host auth, save outbox messages and read
 * the table sorted by address.
 */
package com.hihonor.email.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.android.email.Host;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.provider.RecipientAddress;
import com.hihonor.mail.utils.SyncUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * After the start the recipient table stands, and the outbox's sync puts the recipients of the mail
 * sent into it, counting each use, as the inbox's sync puts the sender of mail received.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipientAddressTest {
    @Test
    public void tableStandsAfterStartAndListsAddressesOfMailSentAndReceived() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Welcome activity is loaded by name, and setup() drives its lifecycle so that the
        // app's start-up code runs before the table is read.
        Robolectric.buildActivity(Activity.class.getClassLoader().loadClass("com.android.email.activity.Welcome")
                .asSubclass(Activity.class), new Intent(Intent.ACTION_MAIN)).setup();
        // An empty list means the table exists with no rows; a missing table gives a null cursor,
        // which fails inside addresses().
        assertEquals(List.of(), addresses(app));

        // With dynamicPort the given ports are only starting points, so the account later reads
        // the bound ports through getPort().
        GreenMail mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort(),
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort()});
        mail.start();
        mail.setUser("alice@example.com", "alice", "secret").deliver(GreenMailUtil.createTextEmail(
                "alice@example.com", "Bob <bob@example.com>", "Lunch", "At noon?", mail.getSmtp().getServerSetup()));
        try {
            // Saved by the account setup's own step, which also adds it to AccountManager and syncs
            // its Inbox, bringing Bob's mail.
            Account account = new Account();
            account.displayName = "Alice";
            account.emailAddress = "alice@example.com";
            account.hostAuthRecv = hostAuth("pop3", mail.getPop3().getPort());
            account.hostAuthSend = hostAuth("smtp", mail.getSmtp().getPort());
            Host.saveAccount(app, account);
            Mailbox outbox = Mailbox.restoreMailboxOfType(app, account.id, Mailbox.TYPE_OUTBOX);
            putInOutbox(app, account, outbox, "Carol <carol@example.com>");
            putInOutbox(app, account, outbox, "dave@example.com, carol@example.com");

            // The outbox's sync, as a resend from the chat view asks for it, sends what waits there.
            SyncUtils.startSync(app, new android.accounts.Account(account.emailAddress, "com.android.email"),
                    outbox.id, EmailContent.AUTHORITY, null);
            assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
            // Four messages are awaited: Bob's message to Alice, plus one copy per outbox
            // recipient (carol, then dave and carol).
            assertTrue(mail.waitForIncomingEmail(5000, 4));
        } finally {
            // Stopping in finally releases the server even when a wait or save assertion fails.
            mail.stop();
        }
        // Carol appears in both outbox messages, so her count is 2; the list is in address order
        // to match the query's sort.
        List<String> expected = List.of("bob@example.com 1", "carol@example.com 2", "dave@example.com 1");
        // Polls up to 100 times at 50 ms, about 5 s, since rows may land after the syncs report
        // done.
        for (int wait = 0; wait < 100 && !expected.equals(addresses(app)); wait++) {
            Thread.sleep(50);
        }
        assertEquals(expected, addresses(app));
    }

    private static HostAuth hostAuth(String protocol, int port) {
        HostAuth hostAuth = new HostAuth();
        hostAuth.setConnection(protocol, "127.0.0.1", port, 0);
        // The login matches the GreenMail user created above, so both POP3 and SMTP accept it.
        hostAuth.setLogin("alice", "secret");
        return hostAuth;
    }

    private static void putInOutbox(Application app, Account account, Mailbox outbox, String to) {
        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = account.id;
        message.mailboxKey = outbox.id;
        message.subject = "Hello";
        message.from = "alice@example.com";
        message.to = to;
        message.timeStamp = System.currentTimeMillis();
        message.text = "Hi.";
        // mailboxKey set to the outbox id is what places the message where the outbox sync sends
        // from.
        assertNotNull(message.save(app));
    }

    private static List<String> addresses(Application app) {
        List<String> addresses = new ArrayList<>();
        // Sorting by address keeps the row order stable, and each row is rendered as "address
        // count" for comparison.
        try (Cursor cursor = app.getContentResolver().query(RecipientAddress.RECIPIENT_ADDRESS_URI,
                new String[] {"address", "count"}, null, null, "address")) {
            assertNotNull("no recipient table", cursor);
            while (cursor.moveToNext()) {
                addresses.add(cursor.getString(0) + " " + cursor.getInt(1));
            }
        }
        return addresses;
    }
}
