package com.android.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.exchange.adapter.Tags;
import com.android.exchange.service.EasService;
import com.android.exchange.standin.EasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Exchange jobs against the ActiveSync stand-in on loopback, through the app's EasService.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private static final String USER = "user@localhost";
    private static final String NOTES = "com.hihonor.provider.notepad.exchange.note";
    private static final String TASKS = "com.hihonor.provider.calendar.exchange.task";
    private Application app;
    private EasStandIn server;
    private IEmailService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new EasStandIn().addUser(USER, "secret").start(0);
        service = IEmailService$Stub.asInterface(Robolectric.buildService(EasService.class)
                .create().get().onBind(new Intent(app, EasService.class)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HostAuth hostAuth(String password) {
        HostAuth auth = new HostAuth();
        auth.setConnection("eas", "127.0.0.1", server.port(), 0);
        auth.setLogin(USER, password);
        return auth;
    }

    /** Saves the account the way the setup's save step does (AccountSettingsUtils.commitSettings). */
    private Account addAccount() {
        Account account = new Account();
        account.emailAddress = USER;
        account.displayName = USER;
        account.protocolVersion = "14.1";
        account.hostAuthRecv = hostAuth("secret");
        account.flags |= 0x10;
        AccountSettingsUtils.commitSettings(app, account);
        // What the app's authenticator does for the new account (until the start's host runs it).
        android.accounts.Account system = new android.accounts.Account(USER, "com.android.email.exchange");
        android.accounts.AccountManager.get(app).addAccountExplicitly(system, "secret", null);
        for (String authority : new String[] {"com.android.email.provider", NOTES, TASKS}) {
            android.content.ContentResolver.setIsSyncable(system, authority, 1);
            android.content.ContentResolver.setSyncAutomatically(system, authority, true);
        }
        account.flags &= ~0x10;
        AccountSettingsUtils.commitSettings(app, account);
        return account;
    }

    /** A sync of the mailbox as the email sync adapter runs it on request. */
    private int sync(long mailboxId) throws Exception {
        Bundle extras = Mailbox.createSyncBundle(mailboxId);
        android.content.ContentResolver.requestSync(new android.accounts.Account(USER,
                "com.android.email.exchange"), "com.android.email.provider", extras);
        return service.syncMailbox(Account.restoreAccountByAddress(app, USER).id, extras);
    }

    private int count(android.net.Uri uri, String selection, String... args) {
        try (android.database.Cursor c = app.getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void syncProvisionsThenFetchesFoldersAndInboxMail() throws Exception {
        server.deliver(USER, "bob@localhost", "Lunch at noon", "See you there");
        server.deliver(USER, "carol@localhost", "Budget", "Numbers attached");
        Account account = addAccount();
        assertEquals(0, service.syncMailbox(account.id, new Bundle()));
        assertEquals(9, count(Mailbox.CONTENT_URI, "accountKey=? AND serverId IS NOT NULL",
                Long.toString(account.id)));
        assertNotNull(Account.restoreAccount(app, account.id).securitySyncKey);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertEquals(0, sync(inbox));
        assertEquals(2, count(com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                "mailboxKey=?", Long.toString(inbox)));
    }

    /** An account that has synced its folders and its Inbox once. */
    private Account syncedAccount() throws Exception {
        server.deliver(USER, "bob@localhost", "Lunch at noon", "See you there");
        server.deliver(USER, "carol@localhost", "Budget", "Numbers attached");
        Account account = addAccount();
        service.syncMailbox(account.id, new Bundle());
        sync(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX));
        return Account.restoreAccount(app, account.id);
    }

    @Test
    public void messageSentFromComposeReachesSent() throws Exception {
        Account account = syncedAccount();
        Bundle mail = new Bundle();
        mail.putString("fromAddress", USER);
        mail.putString("toAddresses", "bob@localhost");
        mail.putString("subject", "Quarterly report");
        mail.putString("bodyText", "Attached soon");
        app.getContentResolver().call(com.android.emailcommon.provider.EmailContent.CONTENT_URI,
                "send_message", Account.CONTENT_URI + "/" + account.id, mail);
        Bundle extras = new Bundle();
        extras.putBoolean("__send_only__", true);
        android.content.ContentResolver.requestSync(account.toAndroidAccount("com.android.email.exchange"),
                "com.android.email.provider", extras);
        assertEquals(0, service.syncMailbox(account.id, extras));
        EasStandIn.Folder sent = server.user(USER).folderOfType(5);
        assertEquals(1, sent.items.size());
        assertEquals("Quarterly report", sent.items.values().iterator().next().data
                .value(Tags.EMAIL_SUBJECT));
        assertEquals(0, count(com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                "mailboxKey=?", Long.toString(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_OUTBOX))));
    }

    @Test
    public void pushPingReportsNewMailAndItsSyncBringsIt() throws Exception {
        Account account = syncedAccount();
        account.setSyncInterval(-2);
        AccountSettingsUtils.commitSettings(app, account);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertEquals(0, sync(inbox));
        while (!server.received.contains("Ping " + USER)) {
            Thread.sleep(50);
        }
        server.deliver(USER, "dave@localhost", "Fresh news", "Hot off the press");
        // The Ping answers at once with the changed Inbox, asks for its sync and pings again.
        while (java.util.Collections.frequency(server.received, "Ping " + USER) < 2) {
            Thread.sleep(50);
        }
        assertEquals(0, sync(inbox));
        assertEquals(1, count(com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                "mailboxKey=? AND subject=?", Long.toString(inbox), "Fresh news"));
    }

    @Test
    public void serverSearchFindsAMessageByAWordOfItsSubject() throws Exception {
        Account account = syncedAccount();
        server.deliver(USER, "erin@localhost", "Budget review", "Tuesday");
        Mailbox results = Mailbox.newSystemMailbox(app, account.id, Mailbox.TYPE_SEARCH);
        results.save(app);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        service.searchMessages(account.id, new com.android.emailcommon.service.SearchParams(inbox, "budget"),
                results.id);
        assertEquals(2, count(com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                "mailboxKey=? AND subject LIKE 'Budget%'", Long.toString(results.id)));
        assertEquals(0, count(com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                "mailboxKey=? AND subject=?", Long.toString(results.id), "Lunch at noon"));
    }

    @Test
    public void serverCheckSaysWrongPasswordThenAsksForThePolicy() throws Exception {
        assertEquals(5, service.validate(hostAuth("wrong")).getInt("validate_result_code"));
        Bundle result = service.validate(hostAuth("secret"));
        assertEquals(7, result.getInt("validate_result_code"));
        result.setClassLoader(Policy.class.getClassLoader());
        assertNotNull(result.getParcelable("validate_policy_set"));
        assertEquals("14.1", result.getString("validate_protocol_version"));
    }
}
