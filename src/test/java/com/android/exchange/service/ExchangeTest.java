package com.android.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.exchange.adapter.Tags;
import com.android.exchange.standin.EasStandIn;
import com.android.exchange.standin.Node;
import com.hihonor.provider.exchange.ExchangeRowsProvider;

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
        android.os.IBinder binder = Robolectric.buildService(EasService.class).create().get()
                .onBind(new Intent(app, EasService.class));
        service = IEmailService$Stub.asInterface(binder);
        // The app's EmailServiceProxy binds the service, as the system does on a device.
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, EasService.class), binder);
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
        return addAccount(null);
    }

    /** With the policy the server check asked for, held until the security step, as the setup saves it. */
    private Account addAccount(Policy policy) {
        Account account = new Account();
        if (policy != null) {
            account.policy = policy;
            account.flags |= Account.FLAGS_SECURITY_HOLD;
        }
        account.emailAddress = USER;
        account.displayName = USER;
        account.protocolVersion = "14.1";
        account.hostAuthRecv = hostAuth("secret");
        account.flags |= 0x10;
        AccountSettingsUtils.commitSettings(app, account);
        if (policy != null) {
            com.android.email.SecurityPolicy.getInstance(app).setAccountPolicy(account.id, policy, null);
        }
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
    public void policyStepLetsTheAccountSync() throws Exception {
        Bundle check = service.validate(hostAuth("secret"));
        check.setClassLoader(Policy.class.getClassLoader());
        Account account = addAccount(check.getParcelable("validate_policy_set"));
        android.app.Activity security = Robolectric.buildActivity(
                com.android.email.activity.setup.AccountSecurity.class,
                com.android.email.activity.setup.AccountSecurity.createUpdateSecurityIntent(app, account.id, false))
                .setup().get();
        bound(() -> {
            while (!security.isFinishing()) {
                Thread.sleep(20);
            }
            return null;
        });
        assertEquals(0, Account.restoreAccount(app, account.id).flags & Account.FLAGS_SECURITY_HOLD);
        assertEquals(0, service.syncMailbox(account.id, new Bundle()));
        assertTrue(server.received.contains("Provision " + USER));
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

    /** Runs a call that waits for a bound service, while the main thread delivers the binding. */
    private <T> T bound(java.util.concurrent.Callable<T> call) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }

    @Test
    public void outOfOfficeIsReadChangedAndReadBack() throws Exception {
        Account account = syncedAccount();
        com.android.email.mail.Store store = com.android.email.mail.Store.getInstance(account, app);
        Bundle before = bound(() -> store.getOofSettings(account.id, 0));
        assertEquals(1, before.getInt("oof_status"));
        before.setClassLoader(ExchangeContent$OofSettings.class.getClassLoader());
        ExchangeContent$OofSettings settings = before.getParcelable("oof_data");
        assertEquals(0, settings.oofState);
        settings.oofState = 1;
        settings.internalEnabled = 1;
        settings.internalReplyMessage = "Away until Monday";
        assertEquals(1, (int) bound(() -> store.setOofSettings(account.id, settings)));
        Bundle after = bound(() -> store.getOofSettings(account.id, 0));
        after.setClassLoader(ExchangeContent$OofSettings.class.getClassLoader());
        ExchangeContent$OofSettings read = after.getParcelable("oof_data");
        assertEquals(1, read.oofState);
        assertEquals("Away until Monday", read.internalReplyMessage);
    }

    @Test
    public void acceptingAMeetingRequestSendsItsMeetingResponse() throws Exception {
        server.deliverMeetingRequest(USER, "frank@localhost", "Planning", "2030-01-07T10:00:00.000Z");
        Account account = syncedAccount();
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        com.android.emailcommon.provider.EmailContent.Message request;
        try (android.database.Cursor c = app.getContentResolver().query(
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_PROJECTION,
                "mailboxKey=? AND subject=?", new String[] {Long.toString(inbox), "Planning"}, null)) {
            c.moveToFirst();
            request = new com.android.emailcommon.provider.EmailContent.Message();
            request.restore(c);
        }
        // What the invitation's Accept button asks the account's service (MessageInviteView).
        com.android.email.service.EmailServiceUtils.getService(app, account.id).setSyncFrequency(request.id, 1);
        bound(() -> {
            while (server.user(USER).meetingResponses.isEmpty()) {
                Thread.sleep(20);
            }
            return null;
        });
        assertEquals(request.serverId + " 1", server.user(USER).meetingResponses.get(0));
        assertEquals(1, server.user(USER).folderOfType(8).items.size());
    }

    /** A sync of the authority as the system runs its sync adapter on request. */
    private void runAdapter(AbstractSyncAdapterService adapterService, String authority) throws Exception {
        android.accounts.Account system = new android.accounts.Account(USER, "com.android.email.exchange");
        Bundle extras = new Bundle();
        android.content.ContentResolver.requestSync(system, authority, extras);
        bound(() -> {
            adapterService.getSyncAdapter().onPerformSync(system, extras, authority, null,
                    new android.content.SyncResult());
            return null;
        });
    }

    @Test
    public void notesAndTasksSyncIntoTheirProviders() throws Exception {
        // The notepad's and calendar's providers, as the start registers them.
        Robolectric.setupContentProvider(ExchangeRowsProvider.class, NOTES);
        Robolectric.setupContentProvider(ExchangeRowsProvider.class, TASKS);
        server.put(USER, 10, new Node(Tags.SYNC_APPLICATION_DATA).add(1477, "Shopping list")
                .add(new Node(Tags.BASE_BODY).add(Tags.BASE_TYPE, "1").add(Tags.BASE_DATA, "Milk")));
        server.put(USER, 7, new Node(Tags.SYNC_APPLICATION_DATA).add(608, "File taxes").add(586, "0"));
        syncedAccount();
        // The user lets the tasks reach the calendar.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        runAdapter(Robolectric.buildService(NoteSyncAdapterService.class).create().get(), NOTES);
        runAdapter(Robolectric.buildService(TaskSyncAdapterService.class).create().get(), TASKS);
        assertEquals(1, count(android.net.Uri.parse("content://" + NOTES + "/exchange_notes"),
                "title=?", "Shopping list"));
        assertEquals(1, count(android.net.Uri.parse("content://" + TASKS + "/exchange_tasks"),
                "body=?", "File taxes"));
        // Removing the account's PIM data (deleteAccountPIMData) empties both again.
        service.removeAccountByName(USER);
        assertEquals(0, count(android.net.Uri.parse("content://" + NOTES + "/exchange_notes"), null));
        assertEquals(0, count(android.net.Uri.parse("content://" + TASKS + "/exchange_tasks"), null));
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
