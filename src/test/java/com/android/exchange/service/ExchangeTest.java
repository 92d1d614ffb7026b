package com.android.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.email.Host;
import com.android.email.KeyChainStandIn;
import com.android.email.activity.MailScreensTest;
import com.android.email.activity.eas.AccountSettingOutOfOfficeActivity;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettingsDetailsActivity;
import com.android.email.activity.setup.AccountSettingsFragment;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.adapter.Tags;
import com.android.exchange.standin.EasStandIn;
import com.android.exchange.standin.Node;
import com.android.mail.browse.MessageInviteView;
import com.android.mail.compose.ComposeActivity;
import com.hihonor.email.activity.ComposeTest;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.email.service.NetworkChangeJobService;
import com.hihonor.provider.exchange.ExchangeRowsProvider;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Exchange jobs against the ActiveSync stand-in on loopback, through the app's own setup, sync
 * adapters and EasService as the start's host runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private static final String USER = "user@localhost";
    private static final String TYPE = "com.android.email.exchange";
    private static final String NOTES = "com.hihonor.provider.notepad.exchange.note";
    private static final String TASKS = "com.hihonor.provider.calendar.exchange.task";
    /** Where the app keeps a loaded attachment: the attachment provider's content uri. */
    private static final String ATTACHMENT_PROVIDER = "content://com.android.email.attachmentprovider/";
    private Application app;
    private EasStandIn server;

    @Before
    public void setUp() throws Exception {
        // Each test starts the app afresh: no message of an earlier test's is still waiting for its fetch.
        ((java.util.Vector<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.hihonor.emailcommon.utility.FetchMessageUtils.class, "pendingMessageIds")).clear();
        app = RuntimeEnvironment.getApplication();
        server = new EasStandIn().addUser(USER, "secret").start(0);
    }

    @After
    public void tearDown() throws Exception {
        // The syncs that the test started end before the server goes.
        settle();
        Host.answerPages();
        server.stop();
        // Preferences is one for the process and outlives the test's application: the guide's
        // setting that the message view tests change is put back for the tests that follow.
        com.android.email.Preferences.getInstance(app).setFirstEnter(1);
    }

    /** Runs the work off the main thread, as the app does, while time passes on the main looper. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                Object answer = work.call();
                result.set(answer == null ? Boolean.TRUE : answer);
            } catch (Exception e) {
                result.set(e);
            }
        }).start();
        assertTrue(Host.waitFor(() -> result.get() != null, 60));
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked")
        T answer = (T) result.get();
        return answer;
    }

    private static void settle() throws Exception {
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
    }

    private Account newAccount(String password) {
        HostAuth auth = new HostAuth();
        auth.setConnection("eas", "127.0.0.1", server.port(), 0);
        auth.setLogin(USER, password);
        Account account = new Account();
        account.emailAddress = USER;
        account.displayName = USER;
        account.hostAuthRecv = auth;
        return account;
    }

    /** The server check of the setup (AccountCheckSettingsFragment's incoming check). */
    private Bundle check(Account account) throws Exception {
        Bundle result = inBackground(() -> Store.getInstance(account, app).checkSettings());
        result.setClassLoader(Policy.class.getClassLoader());
        return result;
    }

    /**
     * Saves the checked account as the setup's last step does, with the policy the check asked
     * for held until the security step; the sync that saving requests runs to its end.
     */
    private Account addAccount(Bundle check, Account account) throws Exception {
        account.protocolVersion = check.getString("validate_protocol_version");
        if (check.getInt("validate_result_code") == 7) {
            account.policy = check.getParcelable("validate_policy_set");
            account.flags |= Account.FLAGS_SECURITY_HOLD;
        }
        Host.saveAccount(app, account);
        return Account.restoreAccount(app, account.id);
    }

    /** An account that the setup added and that has synced its folders and Inbox. */
    private Account syncedAccount() throws Exception {
        server.deliver(USER, "bob@localhost", "Lunch at noon", "See you there");
        server.deliver(USER, "carol@localhost", "Budget", "Numbers attached");
        Account account = addAccount(check(newAccount("secret")), newAccount("secret"));
        // The Inbox's sync follows the account's first sync once its folders are there.
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertTrue(Host.waitFor(() -> messages(inbox, "Budget") == 1 && messages(inbox, "Lunch at noon") == 1, 60));
        settle();
        return Account.restoreAccount(app, account.id);
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = app.getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private int messages(long mailboxId, String subject) {
        return count(EmailContent.Message.CONTENT_URI, "mailboxKey=? AND subject LIKE ?",
                Long.toString(mailboxId), subject);
    }

    private static void collect(android.view.View view, Class<?> type, java.util.List<android.view.View> found) {
        if (type.isInstance(view) && view.getVisibility() == android.view.View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static android.app.Fragment content(Activity setup) {
        return setup.getFragmentManager().findFragmentByTag("AccountSetupContent");
    }

    /** A calendar folder deleted through a FolderUpdate answered with status 1 stops syncing. */
    @Test
    public void aCalendarFolderDeletedThroughAFolderUpdateStopsSyncing() throws Exception {
        Account account = addAccount(check(newAccount("secret")), newAccount("secret"));
        settle();
        Mailbox calendar = new Mailbox();
        calendar.accountKey = account.id;
        calendar.serverId = "9";
        calendar.displayName = "Trips";
        calendar.type = Mailbox.TYPE_USER_CALENDAR;
        calendar.syncInterval = 1;
        calendar.save(app);
        com.hihonor.exchange.adapter.EasFolder folder = new com.hihonor.exchange.adapter.EasFolder(calendar.id, "Trips", 13, "9");
        folder.setMailboxId(calendar.id);
        folder.setDeleted(true);
        com.android.exchange.adapter.Serializer reply = new com.android.exchange.adapter.Serializer();
        reply.start(469).data(460, "1").data(466, "2").end().done();
        assertTrue(new com.hihonor.exchange.adapter.FolderUpdateParser(new java.io.ByteArrayInputStream(
                reply.toByteArray()), account, app, folder).parse());
        assertEquals(0, Mailbox.restoreMailboxWithId(app, calendar.id).syncInterval);
    }

    /**
     * The setup screens as a user goes through them: address and a wrong password, "Manual setup",
     * Exchange, the stand-in's server and port without SSL; the check says the password is wrong;
     * with the right one it asks for the server's policy, and the account is added.
     */
    @Test
    public void exchangeAccountIsAddedThroughTheSetupScreens() throws Exception {
        Activity setup = setUpThroughTheScreens(true);
        // The security step that the setup opens for the held account.
        android.content.Intent next = Shadows.shadowOf(setup).getNextStartedActivity();
        while (next != null && !AccountSecurity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(setup).getNextStartedActivity();
        }
        assertNotNull(next);
        Activity security = Robolectric.buildActivity(AccountSecurity.class, next).setup().get();
        assertTrue(Host.waitFor(security::isFinishing, 30));
        settle();
        Account account = Account.restoreAccountByAddress(app, USER);
        assertEquals("eas", account.getHostAuthRecv(app).protocol);
        assertEquals("14.1", account.protocolVersion);
        assertEquals(0, account.flags & Account.FLAGS_SECURITY_HOLD);
        assertEquals(server.user(USER).policyKey(), account.securitySyncKey);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertTrue(Host.waitFor(() -> messages(inbox, "%") == 2, 60));
    }

    /** The setup screens of the test above, on a device with or without a screen lock; the setup has finished. */
    private Activity setUpThroughTheScreens(boolean lock) throws Exception {
        server.deliver(USER, "bob@localhost", "Lunch at noon", "See you there");
        server.deliver(USER, "carol@localhost", "Budget", "Numbers attached");
        Activity setup = Robolectric.buildActivity(AccountSetupFinal.class,
                AccountSetupFinal.createNewAccountIntent(app)).setup().get();
        ((android.widget.EditText) setup.findViewById(com.hihonor.email.R.id.account_email)).setText(USER);
        ((android.widget.EditText) setup.findViewById(com.hihonor.email.R.id.account_password)).setText("wrong");
        com.android.email.activity.MailScreensTest.tapBar(setup, setup.findViewById(com.hihonor.email.R.id.manual_setup));
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.settle(5);
        java.util.List<android.view.View> fields = new java.util.ArrayList<>();
        collect(content(setup).getView(), android.widget.EditText.class, fields);
        ((android.widget.EditText) fields.get(2)).setText("127.0.0.1");
        ((android.widget.EditText) fields.get(3)).setText(String.valueOf(server.port()));
        for (android.view.View spinner : collectAll(content(setup).getView(), android.widget.Spinner.class)) {
            ((android.widget.Spinner) spinner).setSelection(0);
        }
        com.android.email.activity.MailScreensTest.tapBar(setup, content(setup).getView().findViewById(com.hihonor.email.R.id.next));
        assertTrue(Host.waitFor(() -> setup.getFragmentManager()
                .findFragmentByTag("CheckSettingsErrorDialog") != null, 30));
        android.app.DialogFragment error = (android.app.DialogFragment) setup.getFragmentManager()
                .findFragmentByTag("CheckSettingsErrorDialog");
        System.out.println("Check of a wrong password: "
                + Shadows.shadowOf((android.app.AlertDialog) error.getDialog()).getMessage());
        error.dismiss();
        ((android.widget.EditText) fields.get(1)).setText("secret");
        // The server's policy asks for a device password of 4 or more.
        server.user(USER).policy(new Node((Tags.PROVISION << 6) | 0x0D)
                .add((Tags.PROVISION << 6) | 0x0E, "1").add((Tags.PROVISION << 6) | 0x14, "4"));
        Shadows.shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(lock);
        // The check asks for the server's policy: Cancel stays on the server screen, OK goes on.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            com.android.email.activity.MailScreensTest.tapBar(setup, content(setup).getView().findViewById(com.hihonor.email.R.id.next));
            assertTrue(Host.waitFor(() -> setup.getFragmentManager().findFragmentByTag("SecurityRequiredDialog") != null, 30));
            AlertDialog ask = (AlertDialog) ((android.app.DialogFragment) setup.getFragmentManager()
                    .findFragmentByTag("SecurityRequiredDialog")).getDialog();
            assertEquals(java.util.List.of("Security update", "The server 127.0.0.1 needs permission to control some"
                    + " security features of this device.", "Cancel", "OK"),
                    com.android.email.activity.MailScreensTest.texts(ask.getWindow().getDecorView(), new java.util.ArrayList<>()));
            com.android.email.activity.MailScreensTest.tapBar(ask, ask.getButton(button));
            Host.settle(5);
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE, content(setup) instanceof
                    com.android.email.activity.setup.AccountSetupInOutSettingFragment);
        }
        // The options and names steps follow.
        assertTrue(Host.waitFor(() -> content(setup) instanceof
                com.android.email.activity.setup.AccountSetupOptionsFragment, 30));
        com.android.email.activity.MailScreensTest.tapBar(setup, content(setup).getView().findViewById(com.hihonor.email.R.id.next));
        Host.settle(5);
        java.util.List<android.view.View> names = collectAll(content(setup).getView(), android.widget.EditText.class);
        ((android.widget.EditText) names.get(1)).setText("User");
        com.android.email.activity.MailScreensTest.tapBar(setup, content(setup).getView().findViewById(com.hihonor.email.R.id.next));
        assertTrue(Host.waitFor(setup::isFinishing, 60));
        return setup;
    }

    /** The titles and texts of the notifications shown. */
    private java.util.List<String> notifications() {
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (android.app.Notification n : Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications()) {
            shown.add(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /**
     * The server asks a synced account for a device password on a device without a screen lock: the
     * account is held with the security-needed notification and the open list's hold row; the row's
     * touch opens the security screen (Cancel leaves it held), as does the button of the empty Sent,
     * whose OK leads to the system's set-password screen; once a lock is set the hold, its button and
     * its notification go and the account syncs at once.
     */
    @Test
    public void heldAccountIsReleasedOnceTheScreenLockIsSet() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Host.putSetPassword(app);
        Account account = syncedAccount();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        server.user(USER).policy(new Node((Tags.PROVISION << 6) | 0x0D)
                .add((Tags.PROVISION << 6) | 0x0E, "1").add((Tags.PROVISION << 6) | 0x14, "4"));
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY, Mailbox.createSyncBundle(inbox));
        settle();
        assertEquals(java.util.List.of("Security update needed: user@localhost"), notifications());
        android.view.View root = screen.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> MailScreensTest.shown(MailScreensTest.find(root, com.hihonor.mail.ui.SecurityHoldView.class)), 10));
        android.view.View hold = MailScreensTest.find(root, com.hihonor.mail.ui.SecurityHoldView.class);
        assertEquals(java.util.List.of("Security update needed"), MailScreensTest.texts(hold, new java.util.ArrayList<>()));
        // the list that shows the row has settled in its place before the touch
        Host.settle(2);
        MailScreensTest.tapBar(screen, hold);
        Activity security = Host.open(Shadows.shadowOf(screen).getNextStartedActivity());
        Host.settle(5);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        MailScreensTest.tapBar(ask, ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(security.isFinishing());
        MailScreensTest.pickInFolderList(screen, "Sent Items");
        assertTrue(Host.waitFor(() -> MailScreensTest.shown(screen.findViewById(com.hihonor.email.R.id.security_update_button)), 10));
        server.deliver(USER, "dave@localhost", "Released", "Syncing again");
        server.received.clear();
        setTheLockFromTheSecurityUpdateButton(screen);
        assertTrue(Host.waitFor(() -> server.received.contains("Sync " + USER), 30));
        assertTrue(Host.waitFor(() -> !MailScreensTest.shown(screen.findViewById(com.hihonor.email.R.id.security_update_button)), 10));
        assertEquals(java.util.List.of(), notifications());
        MailScreensTest.pickInFolderList(screen, "Inbox");
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(screen).contains("Released"), 30));
    }

    /**
     * A new account set up with the password policy on a device without a screen lock: the setup's
     * security step is cancelled; the main screen shows the security-needed notification and the
     * hold's button, whose touch leads to the set-password screen; once a lock is set the account
     * syncs at once and its Inbox shows its mail.
     */
    @Test
    public void newHeldAccountShowsTheSecurityUpdateAndSyncsOnceTheLockIsSet() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Host.putSetPassword(app);
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity setup = setUpThroughTheScreens(false);
        Activity security = Host.open(Shadows.shadowOf(setup).getNextStartedActivity());
        Activity screen = Host.open(Shadows.shadowOf(setup).getNextStartedActivity());
        Host.settle(5);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        MailScreensTest.tapBar(ask, ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(security.isFinishing());
        settle();
        assertEquals(java.util.List.of("Security update needed: user@localhost"), notifications());
        assertTrue(Host.waitFor(() -> MailScreensTest.shown(screen.findViewById(com.hihonor.email.R.id.security_update_button)), 10));
        setTheLockFromTheSecurityUpdateButton(screen);
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(screen).containsAll(java.util.List.of("Budget", "Lunch at noon")), 30));
        assertEquals(java.util.List.of(), notifications());
        assertTrue(MailScreensTest.pickInFolderList(screen, "Inbox").contains("Sent Items"));
    }

    /**
     * The shown "Security update" button touched: its security screen's OK opens the set-password
     * screen, where the lock is set, and the security screen closes.
     */
    private static void setTheLockFromTheSecurityUpdateButton(Activity screen) throws Exception {
        android.widget.TextView button = screen.findViewById(com.hihonor.email.R.id.security_update_button);
        assertEquals("Security update", button.getText().toString());
        MailScreensTest.tapBar(screen, button);
        Activity security = Host.open(Shadows.shadowOf(screen).getNextStartedActivity());
        Host.settle(5);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(java.util.List.of("Security update", "Security update needed", "Cancel", "OK"),
                MailScreensTest.texts(ask.getWindow().getDecorView(), new java.util.ArrayList<>()));
        MailScreensTest.tapBar(ask, ask.getButton(AlertDialog.BUTTON_POSITIVE));
        org.robolectric.shadows.ShadowActivity.IntentForResult password = Shadows.shadowOf(security).getNextStartedActivityForResult();
        Activity lock = Host.open(password.intent);
        MailScreensTest.tapBar(lock, MailScreensTest.find(lock.getWindow().getDecorView(), android.widget.Button.class));
        Shadows.shadowOf(security).receiveResult(password.intent, Shadows.shadowOf(lock).getResultCode(), null);
        assertTrue(Host.waitFor(security::isFinishing, 30));
    }

    /**
     * A policy that asks for device encryption, which this device can't give: the account is held
     * with the security-unsupported notification, and its hold row's security screen ends without
     * asking for a screen lock.
     */
    @Test
    public void encryptionPolicyTheDeviceCannotMeetIsNotAskedForAgain() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Account account = syncedAccount();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        server.user(USER).policy(new Node((Tags.PROVISION << 6) | 0x0D).add((Tags.PROVISION << 6) | 0x1D, "1"));
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY,
                Mailbox.createSyncBundle(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX)));
        settle();
        assertEquals(java.util.List.of("Security requirements not supported: user@localhost"), notifications());
        android.view.View root = screen.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> MailScreensTest.shown(MailScreensTest.find(root, com.hihonor.mail.ui.SecurityHoldView.class)), 10));
        // the list that shows the row has settled in its place before the touch
        Host.settle(2);
        MailScreensTest.tapBar(screen, MailScreensTest.find(root, com.hihonor.mail.ui.SecurityHoldView.class));
        Activity security = Host.open(Shadows.shadowOf(screen).getNextStartedActivity());
        assertTrue(Host.waitFor(security::isFinishing, 10));
        assertEquals(java.util.List.of("Security requirements not supported: user@localhost"), notifications());
    }

    /**
     * The server orders a remote wipe of a synced account whose Inbox shows: the wipe is acknowledged,
     * the system's account goes at once and the mail screen, with no account left, leads to setup.
     */
    @Test
    public void remoteWipeLeavesTheScreensForSetup() throws Exception {
        Account account = syncedAccount();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(screen).containsAll(java.util.List.of("Budget", "Lunch at noon")), 10));
        server.user(USER).remoteWipe = true;
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY,
                Mailbox.createSyncBundle(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX)));
        settle();
        assertTrue(Host.waitFor(() -> !server.user(USER).remoteWipe, 30));
        assertTrue(Host.waitFor(() -> android.accounts.AccountManager.get(app).getAccountsByType(TYPE).length == 0, 10));
        assertTrue(Host.waitFor(() -> {
            android.content.Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            return next != null && AccountSetupFinal.class.getName().equals(next.getComponent().getClassName());
        }, 10));
    }

    private static java.util.List<android.view.View> collectAll(android.view.View root, Class<?> type) {
        java.util.List<android.view.View> found = new java.util.ArrayList<>();
        collect(root, type, found);
        return found;
    }

    @Test
    public void serverCheckSaysWrongPasswordThenAsksForThePolicy() throws Exception {
        assertEquals(5, check(newAccount("wrong")).getInt("validate_result_code"));
        Bundle result = check(newAccount("secret"));
        assertEquals(7, result.getInt("validate_result_code"));
        assertNotNull(result.getParcelable("validate_policy_set"));
        assertEquals("14.1", result.getString("validate_protocol_version"));
    }

    /**
     * The server's policy limits the complex characters of the password, allows Bluetooth and limits
     * the calendar and the mail to sync by age (MS-ASPROV codes): the check's policy has each limit
     * from its own element.
     */
    @Test
    public void serverCheckReadsEachLimitOfThePolicyFromItsOwnElement() throws Exception {
        final int p = Tags.PROVISION << 6;
        server.user(USER).policy(new Node(p | 0x0D).add(p | 0x20, "3").add(p | 0x24, "2")
                .add(p | 0x28, "4").add(p | 0x2A, "5"));
        Policy policy = check(newAccount("secret")).getParcelable("validate_policy_set");
        assertEquals(java.util.List.of(3, 4, 5, false), java.util.List.of(policy.passwordComplexChars,
                policy.maxCalendarLookback, policy.maxEmailLookback, policy.requireManualSyncWhenRoaming));
    }

    @Test
    @Config(shadows = Host.SizedPages.class)
    public void messageSentFromComposeReachesSent() throws Exception {
        // the user's own Route.txt, attached through the attach dialog's Files (the device's file manager)
        Host.putPickers(app);
        byte[] route = "Quay at nine.\r\nFerry to the island at ten.\r\nBack by the coast road.\r\n"
                .getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOCUMENTS), "Route.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), route);
        // and a picture of the gallery's, Quay.png, put into the body through the editor menu's photo
        java.io.File quay = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Quay.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(quay)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Account account = syncedAccount();
        MessageCompose compose = ComposeTest.open(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        ComposeTest.typeTo(compose, "bob@localhost,");
        ComposeTest.pickFile(compose, "Route.txt");
        String picture = ComposeTest.insertPicture(compose, "Quay.png");
        ComposeTest.send(compose, "Quarterly report", "<div>Attached soon</div>" + picture);
        EasStandIn.Folder sent = server.user(USER).folderOfType(5);
        assertTrue(Host.waitFor(() -> sent.items.size() == 1, 60));
        settle();
        assertEquals("Quarterly report", sent.items.values().iterator().next().data
                .value(Tags.EMAIL_SUBJECT));
        assertEquals(0, count(EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                Long.toString(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_OUTBOX))));
        // the copy synced from Sent Items, opened there by touch, shows the typed text, not the message's MIME
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        MailScreensTest.pickInFolderList(screen, "Sent Items");
        // the copy's row shows no unread dot
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(screen).contains("Quarterly report"), 30));
        settle();
        android.view.View row = MailScreensTest.row(MailScreensTest.find(screen.getWindow().getDecorView(),
                com.android.mail.ui.SwipeableListView.class), "Quarterly report");
        assertTrue(MailScreensTest.shown(row));
        assertTrue("the sent copy shows the unread dot", !MailScreensTest.shown(row.findViewById(com.hihonor.email.R.id.unread_dot)));
        String page = shown(MailScreensTest.openRow(screen, "Quarterly report"), "Attached soon");
        assertTrue(page, page.contains(">Attached soon</div>") && !page.contains("Content-Type") && !page.contains("--_"));
        // Quay.png shows in the copy's body: the page's bridge answers its cid with a uri that opens to its bytes
        java.util.regex.Matcher cid = java.util.regex.Pattern.compile("src=\"cid:([^\"]+)\"").matcher(page);
        assertTrue(page, cid.find());
        android.webkit.WebView web = MailScreensTest.find(screen.getWindow().getDecorView(), android.webkit.WebView.class);
        com.hihonor.mail.ui.HnViewMailJsBridge bridge =
                (com.hihonor.mail.ui.HnViewMailJsBridge) Shadows.shadowOf(web).getJavascriptInterface("mail");
        assertTrue("no uri for the copy's cid:" + cid.group(1), Host.waitFor(() -> ((Host.Pages) org.robolectric.shadow.api
                .Shadow.extract(web)).getLoadedUrls().contains("javascript:updateInlineImgToLocal()")
                && bridge.getPendingUpdateInlineImgContentUri(cid.group(1)) != null, 30));
        assertTrue(bridge.getPendingUpdateInlineImgContentUri(cid.group(1)).startsWith(ATTACHMENT_PROVIDER));
        try (java.io.InputStream in = app.getContentResolver().openInputStream(
                Uri.parse(bridge.getPendingUpdateInlineImgContentUri(cid.group(1))))) {
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(quay.toPath()), in.readAllBytes());
        }
        // the opened copy lists Route.txt (beside Quay.png's bar, as a received message lists its inline
        // pictures); tapped, it loads, and tapped again it opens to the bytes sent
        java.util.function.Supplier<java.util.List<android.view.View>> bars = () -> collectAll(
                screen.getWindow().getDecorView(), com.android.mail.browse.MessageAttachmentBar.class).stream()
                .filter(bar -> MailScreensTest.shown(bar) && MailScreensTest.texts(bar, new java.util.ArrayList<>()).contains("Route.txt"))
                .collect(java.util.stream.Collectors.toList());
        assertTrue("the sent copy lists no file", Host.waitFor(() -> bars.get().size() == 1, 30));
        assertTrue(MailScreensTest.texts(bars.get().get(0), new java.util.ArrayList<>()).contains("Route.txt"));
        MailScreensTest.tapBar(screen, bars.get().get(0));
        long copy = messageId(Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_SENT), "Quarterly report");
        assertTrue(Host.waitFor(() -> count(EmailContent.Attachment.CONTENT_URI, "messageKey=? AND fileName=? AND uiState=?",
                Long.toString(copy), "Route.txt", Integer.toString(com.android.mail.providers.Attachment.STATE_SAVED)) == 1, 30));
        while (Shadows.shadowOf(screen).getNextStartedActivity() != null) {
        }
        MailScreensTest.tapBar(screen, bars.get().get(0));
        android.content.Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith(ATTACHMENT_PROVIDER));
        try (java.io.InputStream in = app.getContentResolver().openInputStream(open.getData())) {
            org.junit.Assert.assertArrayEquals(route, in.readAllBytes());
        }
        // a new message with two files of the user's own, left with Back -> Save, opened from Drafts by touch
        // and edited shows both; with one taken out by a touch it is sent with the kept file alone, byte for byte
        byte[] keys = ComposeTest.saveDraftWithFiles("hanne@localhost");
        long drafts = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_DRAFTS);
        assertTrue(Host.waitFor(() -> messages(drafts, "Lock keys list") == 1, 20));
        MailScreensTest.back(screen.getWindow().getDecorView());
        MailScreensTest.pickInFolderList(screen, "Drafts");
        MailScreensTest.openRow(screen, "Lock keys list");
        MailScreensTest.tapBar(screen, com.hihonor.email.R.id.toolbar_edit_menu);
        ComposeTest.sendKeptFile(ComposeTest.open(Shadows.shadowOf(screen).getNextStartedActivity()));
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 2, 60));
        assertEquals(java.util.List.of("hanne@localhost", "lock-keys.bin"), sentOn(1, java.util.Map.of("lock-keys.bin", keys)));
        assertTrue(Host.waitFor(() -> messages(drafts, "Lock keys list") == 0, 20));
    }

    @Test
    public void pushPingBringsNewMail() throws Exception {
        Account account = syncedAccount();
        account.setSyncInterval(-2);
        AccountSettingsUtils.commitSettings(app, account);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        // The list's refresh syncs the Inbox; at its end the account's push starts.
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY,
                Mailbox.createSyncBundle(inbox));
        assertTrue(Host.waitFor(() -> server.received.contains("Ping " + USER), 60));
        server.deliver(USER, "dave@localhost", "Fresh news", "Hot off the press");
        assertTrue(Host.waitFor(() -> messages(inbox, "Fresh news") == 1, 60));
        // Push is switched off and, once no sync that could restart it runs, ends
        // (EasService.stopSync) before the test does.
        account.setSyncInterval(-1);
        AccountSettingsUtils.commitSettings(app, account);
        settle();
        EmailServiceUtils.getService(app, account.id).stopSync(account.id);
        assertTrue(Host.waitFor(() -> !Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("PingTask")), 30));
    }

    @Test
    public void serverSearchFindsAMessageByAWordOfItsSubject() throws Exception {
        Account account = syncedAccount();
        EasStandIn.Item review = server.deliver(USER, "erin@localhost", "Budget review", "Tuesday");
        Mailbox results = Mailbox.newSystemMailbox(app, account.id, Mailbox.TYPE_SEARCH);
        results.save(app);
        // No mailbox: all the account's folders.
        inBackground(() -> EmailServiceUtils.getServiceForAccount(app, account.id)
                .searchMessages(account.id, new SearchParams(-1, "budget"), results.id));
        assertEquals(2, messages(results.id, "Budget%"));
        assertEquals(0, messages(results.id, "Lunch at noon"));
        // The row keeps the server's LongId; the request's And, FreeText, DeepTraversal and
        // RebuildResults had the protocol's tokens (Search code page 15: 0x13, 0x15, 0x17, 0x19).
        assertEquals(1, count(EmailContent.Message.CONTENT_URI, "mailboxKey=? AND protocolSearchInfo=?",
                Long.toString(results.id), review.serverId));
        Node search = server.user(USER).searches.get(0);
        for (int token : new int[] {0x13, 0x15, 0x17, 0x19}) {
            assertNotNull(search.find((15 << 6) | token));
        }
    }

    /**
     * The account's out-of-office screen, opened by a tap on the "Automatic replies" row of the account's settings
     * (the account handed over as the settings list hands it).
     */
    private Activity outOfOffice(Account account) throws Exception {
        account.hostAuthRecv = HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv);
        Activity settings = Robolectric.buildActivity(AccountSettingsDetailsActivity.class,
                new android.content.Intent(app, AccountSettingsDetailsActivity.class).putExtra("Start_Fragment", 2)
                        .putExtras(AccountSettingsFragment.createArguments(account.id, USER, account.id, account)))
                .setup().get();
        Host.settle(10);
        android.widget.ListView rows = settings.findViewById(android.R.id.list);
        int row = 0;
        while (!MailScreensTest.texts(rows.getChildAt(row), new java.util.ArrayList<>())
                .contains("Automatic replies")) {
            row++;
        }
        MailScreensTest.tapBar(settings, rows.getChildAt(row));
        Activity screen = Robolectric.buildActivity(AccountSettingOutOfOfficeActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        Host.settle(5);
        return screen;
    }

    /** The settings load from the server behind a progress dialog; the screen's texts once it closed. */
    private static java.util.List<String> loaded(Activity screen) throws Exception {
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30));
        return MailScreensTest.texts(screen.getWindow().getDecorView(), new java.util.ArrayList<>());
    }

    /**
     * Out of office turned on by touch in its screen, with a time range from now to tomorrow an hour later (the
     * end date's plus and its hour wheel in the picker) and a message: the server keeps them, and the screen opened
     * again shows them.
     */
    @Test
    public void outOfOfficeIsReadChangedAndReadBack() throws Exception {
        Account account = syncedAccount();
        Activity screen = outOfOffice(account);
        // The first open shows a note; "Do not show again" and OK load the settings.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        MailScreensTest.tapBar(note, note.findViewById(com.hihonor.email.R.id.oof_no_longer_nofify));
        MailScreensTest.tapBar(note, note.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(loaded(screen).containsAll(java.util.List.of("Automatic replies", "Time range", "Start time",
                "End time", "Edit message", "Done")));
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.use_oof));
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.time_base_check));
        String from = ((android.widget.TextView) screen.findViewById(com.hihonor.email.R.id.end_date_time)).getText().toString();
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.end_date_time_layout));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        android.content.res.Resources system = android.content.res.Resources.getSystem();
        MailScreensTest.tapBar(picker, picker.findViewById(system.getIdentifier("day", "id", "android"))
                .findViewById(system.getIdentifier("increment", "id", "android")));
        // the hour wheel tapped in its lower row (the next hour), and its turn drawn
        MailScreensTest.tapBar(picker, picker.findViewById(system.getIdentifier("hour", "id", "android")));
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(360, 780, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            picker.getWindow().getDecorView().draw(canvas);
        }
        MailScreensTest.tapBar(picker, picker.getButton(AlertDialog.BUTTON_POSITIVE));
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.start_date_time_layout));
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        MailScreensTest.tapBar(picker, picker.getButton(AlertDialog.BUTTON_POSITIVE));
        String end = ((android.widget.TextView) screen.findViewById(com.hihonor.email.R.id.end_date_time)).getText().toString();
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.edit_message));
        Host.settle(5);
        MailScreensTest.find(screen.getWindow().getDecorView(), android.widget.EditText.class)
                .setText("Away until tomorrow");
        screen.onBackPressed();
        Host.settle(5);
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.done));
        assertTrue(Host.waitFor(screen::isFinishing, 30));
        // Settings/Oof/Set: on with a time range, ending a day from now, with the message for the organization.
        Node oof = server.user(USER).oof;
        assertEquals("2", oof.value(Tags.SETTINGS_OOF_STATE));
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(java.time.LocalDate.now().plusDays(1), utc.parse(oof.value(Tags.SETTINGS_END_TIME)).toInstant()
                .atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        // at the hour after the one shown before, and at its minute, as the end row shows it
        long to = utc.parse(oof.value(Tags.SETTINGS_END_TIME)).getTime();
        java.util.function.LongFunction<String> time = t -> android.text.format.DateUtils.formatDateTime(app, t,
                android.text.format.DateUtils.FORMAT_SHOW_TIME);
        assertTrue(from.endsWith(time.apply(to - 3600000)) && end.endsWith(time.apply(to)));
        assertTrue(utc.parse(oof.value(Tags.SETTINGS_START_TIME)).getTime() <= System.currentTimeMillis());
        assertEquals("Away until tomorrow", oof.get(Tags.SETTINGS_OOF_MESSAGE).value(Tags.SETTINGS_REPLY_MESSAGE));

        // Opened again (no note now), the screen shows them.
        screen = outOfOffice(account);
        assertTrue(loaded(screen).contains(end));
        assertTrue(((android.widget.Switch) screen.findViewById(com.hihonor.email.R.id.use_oof)).isChecked());
        assertTrue(((android.widget.Switch) screen.findViewById(com.hihonor.email.R.id.time_base_check)).isChecked());
        MailScreensTest.tapBar(screen, screen.findViewById(com.hihonor.email.R.id.edit_message));
        Host.settle(5);
        assertTrue(MailScreensTest.texts(screen.getWindow().getDecorView(),
                new java.util.ArrayList<>()).contains("Away until tomorrow"));
    }

    private long messageId(long mailboxId, String subject) {
        try (Cursor c = app.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[] {"_id"},
                "mailboxKey=? AND subject=?", new String[] {Long.toString(mailboxId), subject}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** What the message view of the mail screen shows (its page), once it shows the text. */
    private static String shown(Activity screen, String text) throws Exception {
        AtomicReference<String> page = new AtomicReference<>("");
        Host.waitFor(() -> {
            android.webkit.WebView view = com.android.email.activity.MailScreensTest.find(
                    screen.getWindow().getDecorView(), android.webkit.WebView.class);
            if (view != null && Shadows.shadowOf(view).getLastLoadDataWithBaseURL() != null) {
                page.set(Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data);
            }
            return page.get().contains(text);
        }, 30);
        return page.get();
    }

    /** A body longer than the sync's truncation size comes cut; opening it fetches the rest. */
    @Test
    public void aLongMessageOpensTruncatedAndItsViewFetchesTheWholeBody() throws Exception {
        server.deliver(USER, "dave@localhost", "Long report", "All figures. ".repeat(16000) + "The end.");
        long id = messageId(Mailbox.findMailboxOfType(app, syncedAccount().id, Mailbox.TYPE_INBOX), "Long report");
        assertEquals(2, EmailContent.Message.restoreMessageWithId(app, id).flagLoaded);
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity view = com.android.email.activity.MailScreensTest.openRow("Long report");
        assertTrue(Host.waitFor(() -> String.valueOf(EmailContent.Body.restoreBodyWithMessageId(app, id)
                .textContent).endsWith("The end."), 60));
        assertEquals(1, EmailContent.Message.restoreMessageWithId(app, id).flagLoaded);
        assertTrue(shown(view, "The end.").contains("The end."));
    }

    /**
     * A received message's attachments, a binary and a text file, opened by touch in its view, are stored as sent; a
     * message's two pictures load when its chat opens.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void attachmentsOpenedInTheMessageViewAreStoredAsSent() throws Exception {
        java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        byte[] binary = new byte[762];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) (i * 7);
        }
        files.put("figures.bin", binary);
        files.put("budget.csv", "Item;Cost\r\nRent;1200 \u20ac\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        server.deliver(USER, "dave@localhost", "Figures", "Both attached", files);
        // vera's two pictures, which the sync leaves on the server
        java.util.Map<String, byte[]> lake = new java.util.LinkedHashMap<>();
        lake.put("Lake.png", MailScreensTest.png(android.graphics.Color.rgb(40, 120, 200)));
        lake.put("Shore.png", MailScreensTest.png(android.graphics.Color.rgb(230, 180, 30)));
        server.deliver(USER, "vera@localhost", "Lake photos", "The lake", lake);
        syncedAccount();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity view = MailScreensTest.openRow("Figures");
        java.util.function.Supplier<java.util.List<android.view.View>> bars = () -> collectAll(
                view.getWindow().getDecorView(), com.android.mail.browse.MessageAttachmentBar.class);
        assertTrue(Host.waitFor(() -> bars.get().size() == 2, 30));
        // with the network down (the server out of reach) the touch's download fails, and the view says so
        android.net.ConnectivityManager network = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                false, android.net.NetworkInfo.State.DISCONNECTED));
        int port = server.port();
        server.stop();
        MailScreensTest.tapBar(view, bars.get().get(0));
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(MailScreensTest.texts(failed.getWindow().getDecorView(), new java.util.ArrayList<>()).containsAll(
                java.util.List.of("Download failed", "Could not download the attachment. Check the network.")));
        MailScreensTest.tapBar(failed, failed.getButton(AlertDialog.BUTTON_NEGATIVE));
        // the network back, the touches load the files
        server.start(port);
        Shadows.shadowOf(network).setActiveNetworkInfo(up);
        Host.settle(10);
        // a tap's load redraws the bars: each is found again
        MailScreensTest.tapBar(view, bars.get().get(0));
        MailScreensTest.tapBar(view, bars.get().get(1));
        for (java.util.Map.Entry<String, byte[]> file : files.entrySet()) {
            long id;
            try (Cursor c = app.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                    new String[] {"_id"}, "fileName=?", new String[] {file.getKey()}, null)) {
                assertTrue(c.moveToFirst());
                id = c.getLong(0);
            }
            assertTrue(Host.waitFor(() -> EmailContent.Attachment.restoreAttachmentWithId(app, id).state
                    == com.android.mail.providers.Attachment.STATE_SAVED, 30));
        }
        // a second touch opens the loaded file, which the attachment provider serves as sent
        for (int i = 0; i < 2; i++) {
            android.view.View bar = bars.get().get(i);
            while (Shadows.shadowOf(view).getNextStartedActivity() != null) {
            }
            MailScreensTest.tapBar(view, bar);
            android.content.Intent open = Shadows.shadowOf(view).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, open.getAction());
            assertTrue(open.getDataString(), open.getDataString().startsWith(ATTACHMENT_PROVIDER));
            String name = files.keySet().stream().filter(MailScreensTest.texts(bar, new java.util.ArrayList<>())::contains)
                    .findFirst().get();
            try (java.io.InputStream in = app.getContentResolver().openInputStream(open.getData())) {
                org.junit.Assert.assertArrayEquals(name, files.get(name), in.readAllBytes());
            }
        }
        // with the stand-in's port closed vera's chat's tiles stay empty; with it open again, her chat opened
        // again loads and shows both pictures, and each opens as sent
        view.onBackPressed();
        com.android.email.Preferences.getInstance(app).setConversationChatMode(true);
        try {
            Activity chats = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
            server.stop();
            MailScreensTest.chatPictures(chats, "Lake photos", new java.util.ArrayList<>(lake.values()), false);
            server.start(port);
            MailScreensTest.chatPictures(chats, "Lake photos", new java.util.ArrayList<>(lake.values()), true);
        } finally {
            com.android.email.Preferences.getInstance(app).setConversationChatMode(false);
        }
    }

    /**
     * An HTML message's two inline pictures, not on the phone, are loaded when it is opened by touch; its page is
     * asked to update them and the page's bridge answers each cid with a uri that opens to its bytes (the page's
     * script, which this host's WebView doesn't run, played here).
     */
    @Test
    public void inlinePicturesOfAnOpenedMessageAreLoadedForItsPage() throws Exception {
        java.util.Map<String, byte[]> pictures = new java.util.LinkedHashMap<>();
        for (String name : java.util.List.of("route.png", "quay.png")) {
            byte[] png = new byte[name.length() * 700];
            new java.util.Random(name.hashCode()).nextBytes(png);
            pictures.put(name, png);
        }
        EasStandIn.Item harbour = server.deliver(USER, "olga@localhost", "Harbour map",
                "<div>Route <img src=\"cid:route9@olga\"> and quay <img src=\"cid:quay2@olga\"></div>", pictures);
        harbour.data.get(Tags.BASE_BODY).get(Tags.BASE_TYPE).text = "2";
        harbour.data.get(Tags.BASE_ATTACHMENTS).kids.get(0).add(Tags.BASE_CONTENT_ID, "route9@olga");
        harbour.data.get(Tags.BASE_ATTACHMENTS).kids.get(1).add(Tags.BASE_CONTENT_ID, "quay2@olga");
        syncedAccount();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity view = MailScreensTest.openRow("Harbour map");
        android.webkit.WebView page = (android.webkit.WebView) collectAll(view.getWindow().getDecorView(), android.webkit.WebView.class)
                .stream().filter(web -> Shadows.shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL() != null
                        && Shadows.shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().data.contains("cid:route9@olga"))
                .findFirst().get();
        com.hihonor.mail.ui.HnViewMailJsBridge bridge =
                (com.hihonor.mail.ui.HnViewMailJsBridge) Shadows.shadowOf(page).getJavascriptInterface("mail");
        assertTrue(Host.waitFor(() -> ((Host.Pages) org.robolectric.shadow.api.Shadow.extract(page)).getLoadedUrls()
                .contains("javascript:updateInlineImgToLocal()")
                && bridge.getPendingUpdateInlineImgContentUri("route9@olga") != null
                && bridge.getPendingUpdateInlineImgContentUri("quay2@olga") != null, 30));
        for (String[] picture : new String[][] {{"route9@olga", "route.png"}, {"quay2@olga", "quay.png"}}) {
            assertTrue(bridge.getPendingUpdateInlineImgContentUri(picture[0]).startsWith(ATTACHMENT_PROVIDER));
            try (java.io.InputStream in = app.getContentResolver().openInputStream(
                    Uri.parse(bridge.getPendingUpdateInlineImgContentUri(picture[0])))) {
                org.junit.Assert.assertArrayEquals(picture[1], pictures.get(picture[1]), in.readAllBytes());
            }
        }
    }

    @Test
    public void replyAndForwardGoOutAsSmartReplyAndSmartForward() throws Exception {
        byte[] csv = ("Month;Rent;Power\r\n" + "Jan;1200;80\r\n".repeat(57)).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.util.Map<String, byte[]> delivered = new java.util.LinkedHashMap<>(java.util.Map.of("budget.csv", csv));
        delivered.put("notes.txt", "Keys under the mat.\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        EasStandIn.Item figures = server.deliver(USER, "dave@localhost", "Figures", "Attached", delivered);
        figures.data.add(Tags.EMAIL_CC, "erin@localhost");
        // an HTML message whose picture map.png shows inline (the server's item gets an HTML body and the
        // picture's Content-ID), and notes.txt.
        byte[] png = new byte[9710];
        new java.util.Random(93).nextBytes(png);
        java.util.Map<String, byte[]> map = new java.util.LinkedHashMap<>(java.util.Map.of("map.png", png));
        map.put("notes.txt", ("Ferry at nine, gate 4.\r\n".repeat(20) + "Bring the map along.\r\n")
                .getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        EasStandIn.Item mapMail = server.deliver(USER, "dave@localhost", "Map", "<div>Here: <img src=\"cid:map1@dave\"></div>", map);
        mapMail.data.get(Tags.BASE_BODY).get(Tags.BASE_TYPE).text = "2";
        mapMail.data.get(Tags.BASE_ATTACHMENTS).kids.get(0).add(Tags.BASE_CONTENT_ID, "map1@dave");
        // Figures, then Map, are the newest: the list's top rows, whole on the screen when opened by touch.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        figures.data.get(Tags.EMAIL_DATE_RECEIVED).text = utc.format(new java.util.Date(System.currentTimeMillis() + 120000));
        mapMail.data.get(Tags.EMAIL_DATE_RECEIVED).text = utc.format(new java.util.Date(System.currentTimeMillis() + 60000));
        Account account = syncedAccount();
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        Uri budget = EmailProvider.uiUri("uimessage", messageId(inbox, "Budget"));
        com.android.mail.providers.Account ui = ComposeTest.uiAccount(account.id);
        ComposeTest.send(ComposeTest.open(ComposeActivity.createReplyIntent(app, ui, budget, false)), null, null);
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 1, 60));
        // A forward of a message whose attachments the phone has not loaded goes at once.
        android.content.Intent forwardFigures = ComposeActivity.createReplyIntent(app, ui,
                EmailProvider.uiUri("uimessage", messageId(inbox, "Figures")), false).setAction(MessageCompose.ACTION_FORWARD);
        MessageCompose forward = ComposeTest.open(forwardFigures);
        ComposeTest.typeTo(forward, "gina@localhost,");
        ComposeTest.typeTo(forward, "olav@localhost,");
        ComposeTest.send(forward, null, null);
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 2, 15));
        assertTrue(server.received.toString(), server.received.contains("SmartReply " + USER)
                && server.received.contains("SmartForward " + USER) && !server.received.contains("SendMail " + USER));
        // What the server sends on to both carries each attachment once, byte for byte.
        assertEquals(java.util.List.of("gina@localhost, olav@localhost", "budget.csv", "notes.txt"), sentOn(1, delivered));
        // With one taken out by a touch in compose, the forward goes whole as SendMail, with only the other.
        MessageCompose without = ComposeTest.open(forwardFigures);
        android.view.ViewGroup shown = without.findViewById(com.hihonor.email.R.id.attachments);
        assertEquals(java.util.List.of("budget.csv  759 B", "notes.txt  21 B"), MailScreensTest.texts(shown, new java.util.ArrayList<>()));
        MailScreensTest.tapBar(without, shown.getChildAt(1));
        ComposeTest.typeTo(without, "ivan@localhost,jon@localhost,");
        ComposeTest.send(without, null, null);
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 3, 15));
        assertEquals(java.util.List.of("ivan@localhost, jon@localhost", "budget.csv"), sentOn(2, delivered));
        assertTrue(server.received.toString(), server.received.contains("SendMail " + USER));
        // Forwarded by touch with notes.txt taken out, the unloaded inline picture goes loaded, byte for byte.
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity view = MailScreensTest.openRow("Map");
        MailScreensTest.tapBar(view, com.hihonor.email.R.id.toolbar_forward_menu);
        MessageCompose withPicture = ComposeTest.open(Shadows.shadowOf(view).getNextStartedActivity());
        shown = withPicture.findViewById(com.hihonor.email.R.id.attachments);
        assertEquals(java.util.List.of("notes.txt  502 B"), MailScreensTest.texts(shown, new java.util.ArrayList<>()));
        MailScreensTest.tapBar(withPicture, shown.getChildAt(0));
        ComposeTest.typeTo(withPicture, "gina@localhost,olav@localhost,");
        ComposeTest.send(withPicture, null, null);
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 4, 15));
        Host.settle(10);
        assertEquals(java.util.List.of("gina@localhost, olav@localhost", "map.png <map1@dave>"), sentOn(3, map));
        assertEquals(4, server.user(USER).sent.size());
        // Reply (all) with attachments from the view's More carries the unloaded files, byte for byte.
        view = MailScreensTest.openRow("Figures");
        for (String item : java.util.List.of("Reply with attachments", "Reply all with attachments")) {
            MailScreensTest.overflow(view, item);
            MessageCompose reply = ComposeTest.open(Shadows.shadowOf(view).getNextStartedActivity());
            shown = reply.findViewById(com.hihonor.email.R.id.attachments);
            assertEquals(java.util.List.of("budget.csv  759 B", "notes.txt  21 B"), MailScreensTest.texts(shown, new java.util.ArrayList<>()));
            ComposeTest.send(reply, null, null);
            int sent = item.startsWith("Reply all") ? 6 : 5;
            assertTrue(item, Host.waitFor(() -> server.user(USER).sent.size() == sent, 30));
            assertEquals(sent == 6 ? java.util.List.of("dave@localhost", "Cc erin@localhost", "budget.csv", "notes.txt")
                    : java.util.List.of("dave@localhost", "budget.csv", "notes.txt"), sentOn(sent - 1, delivered));
        }
    }

    /**
     * The To line (and Cc line) of what the server sent on, and its attachments' names, each marked if not as delivered
     * and followed by its Content-ID if it has one.
     */
    private java.util.List<String> sentOn(int index, java.util.Map<String, byte[]> delivered) throws Exception {
        jakarta.mail.internet.MimeMessage sent = new jakarta.mail.internet.MimeMessage(null,
                new java.io.ByteArrayInputStream(server.user(USER).sent.get(index)));
        java.util.List<String> seen = new java.util.ArrayList<>(java.util.List.of(sent.getHeader("To", ", ")));
        if (sent.getHeader("Cc", ", ") != null) {
            seen.add("Cc " + sent.getHeader("Cc", ", "));
        }
        jakarta.mail.Multipart parts = (jakarta.mail.Multipart) sent.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            jakarta.mail.internet.MimeBodyPart part = (jakarta.mail.internet.MimeBodyPart) parts.getBodyPart(i);
            String name = part.getFileName();
            if (name != null) {
                seen.add((java.util.Arrays.equals(delivered.get(name), part.getInputStream().readAllBytes())
                        ? name : name + " (not as delivered)") + (part.getContentID() == null ? "" : " " + part.getContentID()));
            }
        }
        return seen;
    }

    @Test
    public void acceptTappedInAnInvitationSendsItsMeetingResponse() throws Exception {
        server.deliverMeetingRequest(USER, "frank@localhost", "Planning", "2030-01-07T10:00:00.000Z");
        Account account = syncedAccount();
        String serverId = EmailContent.Message.restoreMessageWithId(app, messageId(
                Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX), "Planning")).serverId;
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity view = com.android.email.activity.MailScreensTest.openRow("Planning");
        AtomicReference<MessageInviteView> invite = new AtomicReference<>();
        assertTrue(Host.waitFor(() -> invite.getAndSet(com.android.email.activity.MailScreensTest.find(
                view.getWindow().getDecorView(), MessageInviteView.class)) != null, 30));
        android.widget.TextView accept = (android.widget.TextView) ((android.view.ViewGroup) invite.get()).getChildAt(0);
        assertEquals("Accept | Decline", accept.getText() + " | "
                + ((android.widget.TextView) ((android.view.ViewGroup) invite.get()).getChildAt(1)).getText());
        // Tapped before the calendar permission is held, the answer waits for the user's grant.
        com.android.email.activity.MailScreensTest.tapBar(view, accept);
        android.content.Intent ask = Shadows.shadowOf(view).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        Shadows.shadowOf(view).receiveResult(ask, Activity.RESULT_OK, new android.content.Intent().putExtra(
                android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ask.getStringArrayExtra(
                        android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {0, 0}));
        assertTrue(Host.waitFor(() -> !server.user(USER).meetingResponses.isEmpty(), 60));
        Host.settle(10);
        assertEquals(java.util.List.of(serverId + " 1"), server.user(USER).meetingResponses);
        assertEquals(1, server.user(USER).folderOfType(8).items.size());
    }

    @Test
    @Config(shadows = {KeyChainStandIn.class, Host.Accounts.class, Host.Syncs.class})
    public void composeEncryptsToTheCertificateTheServerResolves() throws Exception {
        KeyPair user = ComposeTest.keyPair();
        KeyChainStandIn.install("user-cert", user.getPrivate(), ComposeTest.certificate(USER, user));
        KeyPair bob = ComposeTest.keyPair();
        X509Certificate bobCert = ComposeTest.certificate("bob@example.com", bob);
        server.addUser("bob@example.com", "bob").user("bob@example.com").certificate =
                java.util.Base64.getEncoder().encodeToString(bobCert.getEncoded());
        Account account = syncedAccount();
        account.setSignCertAlias("user-cert");
        account.setEncryptCertAlias("user-cert");
        account.update(app, account.toContentValues());
        MessageCompose compose = ComposeTest.open(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        com.android.email.activity.MailScreensTest.tapBar(compose, compose.findViewById(com.hihonor.email.R.id.encrypt_icon));
        ComposeTest.typeTo(compose, "bob@example.com,");
        assertTrue(server.received.contains("ResolveRecipients " + USER));
        ComposeTest.send(compose, "Secret", "<div>Only for Bob.</div>");
        assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 1, 60));
        jakarta.mail.internet.MimeMessage sent = new jakarta.mail.internet.MimeMessage(null,
                new java.io.ByteArrayInputStream(server.user(USER).sent.get(0)));
        assertTrue(sent.getContentType(), sent.getContentType().startsWith("application/pkcs7-mime"));
        RecipientInformation forBob = new CMSEnvelopedData(sent.getInputStream()).getRecipientInfos()
                .get(new JceKeyTransRecipientId(bobCert));
        assertTrue(new String(forBob.getContent(new JceKeyTransEnvelopedRecipient(bob.getPrivate())),
                java.nio.charset.StandardCharsets.UTF_8).contains("Only for Bob."));
    }

    /** A message from dave@test.com as his mail client sends it: signed with his certificate, or enveloped to one. */
    private static byte[] smime(String subject, String text, KeyPair dave, X509Certificate signer, X509Certificate to)
            throws Exception {
        String part = "Content-Type: text/plain; charset=us-ascii\r\n\r\n" + text + "\r\n";
        String head = "From: dave@test.com\r\nTo: " + USER + "\r\nSubject: " + subject + "\r\nMIME-Version: 1.0\r\n";
        java.util.Base64.Encoder base64 = java.util.Base64.getMimeEncoder();
        if (to == null) {
            CMSSignedDataGenerator signed = new CMSSignedDataGenerator();
            signed.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", dave.getPrivate(), signer));
            signed.addCertificate(new JcaX509CertificateHolder(signer));
            byte[] signature = signed.generate(new CMSProcessableByteArray(part.getBytes()), false).getEncoded();
            return (head + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256;"
                    + " boundary=\"s\"\r\n\r\n--s\r\n" + part + "\r\n--s\r\nContent-Type: application/pkcs7-signature;"
                    + " name=smime.p7s\r\nContent-Transfer-Encoding: base64\r\n\r\n" + base64.encodeToString(signature)
                    + "\r\n--s--\r\n").getBytes();
        }
        CMSEnvelopedDataGenerator sealed = new CMSEnvelopedDataGenerator();
        sealed.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(to));
        byte[] data = sealed.generate(new CMSProcessableByteArray(part.getBytes()),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
        return (head + "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + base64.encodeToString(data) + "\r\n").getBytes();
    }

    /**
     * S/MIME mail as the server holds it (a signed one, one enveloped to the account's certificate, one to another)
     * beside a plain one: each is listed with its sender and subject, unread, and stored with its security bits;
     * opened by touch, its view's fetch asks for the MIME message, which is kept whole where the view decodes it.
     */
    @Test
    @Config(shadows = {KeyChainStandIn.class, Host.Accounts.class, Host.Syncs.class})
    public void smimeMailIsListedAndItsViewFetchesTheWholeMessage() throws Exception {
        KeyPair user = ComposeTest.keyPair();
        X509Certificate userCert = ComposeTest.certificate(USER, user);
        KeyChainStandIn.install("user-cert", user.getPrivate(), userCert);
        Account account = syncedAccount();
        account.setSignCertAlias("user-cert");
        account.setEncryptCertAlias("user-cert");
        account.update(app, account.toContentValues());
        KeyPair dave = ComposeTest.keyPair();
        byte[] sealed = smime("Sealed code", "The code is 4711.", dave, null, userCert);
        server.deliver(USER, smime("Signed plan", "Ship on Friday.", dave, ComposeTest.certificate("dave@test.com", dave), null));
        server.deliver(USER, sealed);
        server.deliver(USER, smime("Sealed for Carol", "Only for Carol.", dave, null,
                ComposeTest.certificate("carol@test.com", ComposeTest.keyPair())));
        server.deliver(USER, "dave@test.com", "Plain note", "Nothing secret.");
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY, Mailbox.createSyncBundle(inbox));
        assertTrue(Host.waitFor(() -> messages(inbox, "%") == 6, 60));
        settle();
        java.util.List<String> subjects = java.util.List.of("Signed plan", "Sealed code", "Sealed for Carol", "Plain note");
        // security 3: S/MIME and signed, 17: S/MIME and encrypted; until its view's fetch, an S/MIME one is loaded in part
        java.util.List<String> stored = new java.util.ArrayList<>();
        for (String subject : subjects) {
            EmailContent.Message m = EmailContent.Message.restoreMessageWithId(app, messageId(inbox, subject));
            stored.add(subject + " " + m.security + " " + m.flagLoaded);
        }
        assertEquals(java.util.List.of("Signed plan 3 2", "Sealed code 17 2", "Sealed for Carol 17 2", "Plain note 0 1"), stored);
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        // a phone the user touches is in touch mode (out of it, a drag does not scroll the list)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        android.widget.ListView list = MailScreensTest.find(screen.getWindow().getDecorView(),
                com.android.mail.ui.SwipeableListView.class);
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(screen).contains("Plain note"), 30));
        // from the list's top, each row dragged whole onto the screen shows its sender, subject, text and date:
        // a signed one its sign icon, an encrypted one its encrypt icon and "Encrypted email"
        for (int at = subjects.size() - 1; at >= 0; at--) {
            String subject = subjects.get(at);
            android.view.View row = MailScreensTest.wholeRow(screen, list, subject);
            String date = new com.android.mail.FormattedDateBuilder(app).formatReceivedDate(
                    EmailContent.Message.restoreMessageWithId(app, messageId(inbox, subject)).timeStamp).toString();
            String text = java.util.List.of("Ship on Friday.", "Encrypted email", "Encrypted email", "Nothing secret.")
                    .get(at);
            assertEquals(java.util.List.of("dave@test.com", subject, text, date),
                    MailScreensTest.texts(row, new java.util.ArrayList<>()));
            assertEquals(subject, at == 0, MailScreensTest.shown(row.findViewById(com.hihonor.email.R.id.sign)));
            assertEquals(subject, subject.startsWith("Sealed"),
                    MailScreensTest.shown(row.findViewById(com.hihonor.email.R.id.encrypt)));
        }
        android.view.View title = screen.findViewById(com.hihonor.email.R.id.spinner_name);
        assertEquals(java.util.List.of("Inbox", "6"), MailScreensTest.texts(
                (android.view.View) title.getParent().getParent().getParent(), new java.util.ArrayList<>()));
        server.received.clear();
        long id = messageId(inbox, "Sealed code");
        // Mail delivered in the same millisecond is listed in either order: "Sealed code" can be the screen's last
        // row, most of it below the screen's edge; once the app's work has ended, it is opened whole on the screen.
        Host.settle(10);
        MailScreensTest.backToTop(screen);
        MailScreensTest.openWholeRow(screen, list, "Sealed code");
        java.io.File raw = com.android.emailcommon.security.SmimeUtilities.getSmimeFile(app, account.id, id);
        assertTrue(server.received.toString(), Host.waitFor(() -> raw.length() == sealed.length, 60)
                && server.received.contains("ItemOperations " + USER));
        // The stand-in answers with the MIME message only when the fetch asks for it (MIMESupport, body type 4).
        org.junit.Assert.assertArrayEquals(sealed, java.nio.file.Files.readAllBytes(raw.toPath()));
        assertTrue(Host.waitFor(() -> EmailContent.Message.restoreMessageWithId(app, id).flagLoaded == 1, 30));
        // once the fetch has brought it, the view decrypts it and shows its text; a signed
        // one is verified (dave's certificate is not trusted here) and shown
        android.view.View root = screen.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Decrypting…"), 30));
        assertTrue(Host.waitFor(() -> shownPage(root).contains("The code is 4711."), 30));
        screen.onBackPressed();
        // "Signed plan" is further down, by the list's end
        for (int i = 0; i < 5 && list.canScrollVertically(1); i++) {
            MailScreensTest.drag(screen, list, list.getHeight() / 2);
            MailScreensTest.frames(screen, 500);
        }
        MailScreensTest.openWholeRow(screen, list, "Signed plan");
        assertTrue(Host.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Checking certificate…"), 30));
        assertTrue(Host.waitFor(() -> shownPage(root).contains("Ship on Friday.") && MailScreensTest.texts(root,
                new java.util.ArrayList<>()).contains("Signature verified, certificate not trusted."), 30));
        // the certificate line's control, which says what it does, and the overflow menu's certificate
        // item each open the signer's certificate
        assertTrue(MailScreensTest.texts(root, new java.util.ArrayList<>()).contains("View certificate"));
        MailScreensTest.tapBar(screen, com.hihonor.email.R.id.display_cert);
        assertSignerShown(screen, messageId(inbox, "Signed plan"));
        assertTrue(MailScreensTest.overflow(screen, "View certificate").contains("View certificate"));
        assertSignerShown(screen, messageId(inbox, "Signed plan"));
    }

    /** The row of the list on the screen that shows the text, or null. */
    private static android.view.View rowWith(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MailScreensTest.texts(list.getChildAt(i), new java.util.ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The screen that the message view started shows the signer's certificate (dave's), with its Trust button. */
    private void assertSignerShown(Activity screen, long message) throws Exception {
        android.content.Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(com.android.email.activity.DisplaySignCertActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(message, open.getLongExtra("messageId", -1));
        Activity cert = Host.open(open);
        android.view.View shown = cert.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> String.valueOf(MailScreensTest.texts(shown, new java.util.ArrayList<>()))
                .contains("dave@test.com"), 10));
        assertTrue(MailScreensTest.texts(shown, new java.util.ArrayList<>()).contains("Trust"));
        cert.finish();
    }

    /**
     * a message encrypted to a certificate of the user that the account's S/MIME settings do not choose (they
     * hold another one, for signing) shows the set-certificate line; its touch opens the account's S/MIME settings,
     * where the certificate chosen through the device's chooser is kept, and the message opened again is decrypted.
     */
    @Test
    @Config(shadows = {KeyChainStandIn.class, Host.Accounts.class, Host.Syncs.class})
    public void theSetCertificateLineOpensTheAccountsSmimeSettings() throws Exception {
        KeyPair user = ComposeTest.keyPair();
        KeyChainStandIn.install("user-sign", user.getPrivate(), ComposeTest.certificate(USER, user));
        KeyPair sealing = ComposeTest.keyPair();
        X509Certificate sealingCert = ComposeTest.certificate(USER, sealing);
        KeyChainStandIn.install("user-seal", sealing.getPrivate(), sealingCert);
        Account account = syncedAccount();
        account.setSignCertAlias("user-sign");
        account.update(app, account.toContentValues());
        server.deliver(USER, smime("Sealed code", "The code is 4711.", ComposeTest.keyPair(), null, sealingCert));
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY, Mailbox.createSyncBundle(inbox));
        assertTrue(Host.waitFor(() -> messages(inbox, "%") == 3, 60));
        settle();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        android.widget.ListView list = MailScreensTest.find(screen.getWindow().getDecorView(),
                com.android.mail.ui.SwipeableListView.class);
        Host.settle(10);
        MailScreensTest.openWholeRow(screen, list, "Sealed code");
        android.view.View root = screen.getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> MailScreensTest.texts(root, new java.util.ArrayList<>())
                .contains("Tap to set a certificate"), 60));
        assertEquals("", shownPage(root));
        MailScreensTest.tapBar(screen, com.hihonor.email.R.id.install_cert);
        android.content.Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(account.id, open.getLongExtra("account", -1));
        org.robolectric.android.controller.ActivityController<com.android.email.activity.setup.SecureSettingsActivity>
                settings = Host.setup(Robolectric.buildActivity(
                        com.android.email.activity.setup.SecureSettingsActivity.class, open));
        Activity secure = settings.get();
        android.widget.ListView prefs = secure.findViewById(android.R.id.list);
        // the user's one certificate chosen for signing and for encryption, each through the device's chooser
        for (String row : java.util.List.of("Signing certificate", "Encryption certificate")) {
            assertTrue(Host.waitFor(() -> !secure.isFinishing() && rowWith(prefs, row) != null, 10));
            MailScreensTest.tapBar(secure, rowWith(prefs, row));
            android.app.AlertDialog chooser = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            MailScreensTest.tapBar(chooser, rowWith(chooser.getListView(), "user-seal"));
            assertTrue(Host.waitFor(() -> MailScreensTest.texts(rowWith(prefs, row), new java.util.ArrayList<>())
                    .contains("user-seal"), 10));
        }
        secure.onBackPressed();
        settings.pause().stop().destroy();
        Account kept = Account.restoreAccountWithId(app, account.id);
        assertEquals(java.util.List.of("user-seal", "user-seal"), java.util.List.of(kept.getSignCertAlias(), kept.getEncryptCertAlias()));
        screen.onBackPressed();
        MailScreensTest.openWholeRow(screen, list, "Sealed code");
        assertTrue(Host.waitFor(() -> shownPage(root).contains("The code is 4711."), 60));
    }

    /** The pages of the message view that are on the screen (none while hidden). */
    private static String shownPage(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            org.robolectric.shadows.ShadowWebView page = Shadows.shadowOf((android.webkit.WebView) view);
            return view.isShown() && page.getLastLoadDataWithBaseURL() != null ? page.getLastLoadDataWithBaseURL().data : "";
        }
        StringBuilder pages = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount();
                i++) {
            pages.append(shownPage(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return pages.toString();
    }

    /** The job that runs when the device leaves roaming (its id 100) brings what waits on the server. */
    @Test
    public void networkChangeJobBringsNewMailIntoTheInbox() throws Exception {
        Account account = syncedAccount();
        // The account syncs every 15 minutes, as chosen in its setup.
        account.setSyncInterval(15);
        AccountSettingsUtils.commitSettings(app, account);
        server.deliver(USER, "gina@localhost", "While away", "Welcome back");
        // The job's parameters as the system hands them over (its hidden constructor).
        JobParameters job = (JobParameters) java.util.Arrays.stream(JobParameters.class.getConstructors())
                .filter(c -> c.getParameterCount() == 13).findFirst().get()
                .newInstance(null, null, 100, null, null, null, 0, false, false, false, null, null, null);
        Robolectric.buildService(NetworkChangeJobService.class).create().get().onStartJob(job);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertTrue(Host.waitFor(() -> messages(inbox, "While away") == 1, 60));
    }

    /** A message moved to a folder that another client has since deleted on the server goes back to the Inbox. */
    @Test
    public void aMoveToAFolderGoneFromTheServerPutsTheMessageBack() throws Exception {
        EasStandIn.Folder trips = new EasStandIn.Folder("10", "0", "Trips", 12);
        server.user(USER).folders.add(trips);
        Account account = syncedAccount();
        server.user(USER).folders.remove(trips);
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        android.content.ContentValues move = new android.content.ContentValues();
        move.put("mailboxKey", Mailbox.getMailboxForPath(app, account.id, "10").id);
        app.getContentResolver().update(EmailProvider.uiUri("uimessage", messageId(inbox, "Budget")), move, null, null);
        assertTrue(Host.waitFor(() -> count(EmailContent.Message.UPDATED_CONTENT_URI, null) == 0, 60));
        settle();
        assertEquals(1, messages(inbox, "Budget"));
    }

    /**
     * A sync refused for a password changed on the server shows the login-failed notification, whose touch leads to
     * the re-login screen.
     */
    @Test
    public void aSyncRefusedForThePasswordIsNotifiedAndItsTouchAsksForTheNewPassword() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Account account = syncedAccount();
        server.user(USER).password = "changed";
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        ContentResolver.requestSync(account.toAndroidAccount(TYPE), EmailContent.AUTHORITY, Mailbox.createSyncBundle(inbox));
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        java.util.function.Supplier<android.app.Notification> failed = () -> Shadows.shadowOf(notifications)
                .getAllNotifications().stream().filter(n -> "Login failed".equals(String.valueOf(
                        n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))).findFirst().orElse(null);
        assertTrue(Host.waitFor(() -> failed.get() != null, 60));
        assertEquals(USER, String.valueOf(failed.get().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        settle();
        failed.get().contentIntent.send();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity list = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(MailScreensTest.texts(relogin.getWindow().getDecorView(), new java.util.ArrayList<>())
                .contains("Enter the new password"));
        // the new password given there is checked and kept (no notification comes back), and a pull brings the mail
        server.deliver(USER, "erin@localhost", "New password", "It works");
        ((android.widget.EditText) relogin.findViewById(com.hihonor.email.R.id.account_new_password)).setText("changed");
        MailScreensTest.tapBar(relogin, relogin.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30));
        Host.settle(10);
        assertEquals(null, failed.get());
        MailScreensTest.drag(list, MailScreensTest.find(list.getWindow().getDecorView(),
                com.android.mail.ui.SwipeableListView.class), -200);
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(list).contains("New password"), 60));
        settle();
    }

    /** A send that the server refuses (larger than it takes) ends in the send-failed notification. */
    @Test
    public void aSendThatTheServerRefusesIsNotified() throws Exception {
        Account account = syncedAccount();
        server.user(USER).maxSendSize = 100;
        MessageCompose compose = ComposeTest.open(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        ComposeTest.typeTo(compose, "bob@example.com,");
        ComposeTest.send(compose, "Unsent", "<div>Later.</div>");
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        assertTrue(Host.waitFor(() -> Shadows.shadowOf(notifications).getNotification((int) account.id + 999) != null, 60));
        assertEquals(app.getString(com.hihonor.email.R.string.notification_failed_title), Shadows.shadowOf(
                Shadows.shadowOf(notifications).getNotification((int) account.id + 999)).getContentTitle());
    }

    @Test
    public void notesAndTasksSyncIntoTheirProviders() throws Exception {
        // The notepad with its providers and the calendar's task provider, as the start puts them.
        Host.putNotepad(app);
        Robolectric.setupContentProvider(ExchangeRowsProvider.class, TASKS);
        server.put(USER, 10, new Node(Tags.SYNC_APPLICATION_DATA).add(1477, "Shopping list")
                .add(new Node(Tags.BASE_BODY).add(Tags.BASE_TYPE, "1").add(Tags.BASE_DATA, "Milk")));
        server.put(USER, 7, new Node(Tags.SYNC_APPLICATION_DATA).add(608, "File taxes").add(586, "0"));
        Account account = syncedAccount();
        // The user turns on "Sync notes" in the account's settings (the account is handed over as
        // the settings list hands it), turns on tasks for the account and lets the tasks reach the
        // calendar.
        account.hostAuthRecv = HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv);
        android.content.Intent open = new android.content.Intent(app, AccountSettingsDetailsActivity.class)
                .putExtra("Start_Fragment", 2)
                .putExtras(AccountSettingsFragment.createArguments(account.id, USER, account.id, account));
        Activity settings = Robolectric.buildActivity(AccountSettingsDetailsActivity.class, open).setup().get();
        Host.settle(10);
        AccountSettingsFragment fragment = (AccountSettingsFragment) settings.getFragmentManager()
                .findFragmentById(com.hihonor.email.R.id.settings_container);
        android.preference.SwitchPreference syncNotes =
                (android.preference.SwitchPreference) fragment.findPreference("account_sync_notes");
        assertEquals("Sync notes", String.valueOf(syncNotes.getTitle()));
        syncNotes.performClick(fragment.getPreferenceScreen());
        assertTrue(syncNotes.isChecked());
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        android.accounts.Account system = account.toAndroidAccount(TYPE);
        ContentResolver.setIsSyncable(system, TASKS, 1);
        ContentResolver.setSyncAutomatically(system, TASKS, true);
        ContentResolver.requestSync(system, TASKS, new Bundle());
        settle();
        Uri notes = Uri.parse("content://" + NOTES + "/exchange_notes");
        Uri tasks = Uri.parse("content://" + TASKS + "/exchange_tasks");
        assertEquals(1, count(notes, "title=?", "Shopping list"));
        assertEquals(1, count(tasks, "body=?", "File taxes"));
        // Removing the account's PIM data (deleteAccountPIMData) empties both again.
        EmailServiceUtils.getService(app, account.id).removeAccountByName(USER);
        assertTrue(Host.waitFor(() -> count(notes, null) + count(tasks, null) == 0, 30));
    }

    /**
     * A task the user adds on the device, with no note and not done, reaches the server's Tasks
     * folder on the next tasks sync, marked not complete.
     */
    @Test
    public void aTaskAddedOnTheDeviceReachesTheServer() throws Exception {
        Robolectric.setupContentProvider(ExchangeRowsProvider.class, TASKS);
        server.put(USER, 7, new Node(Tags.SYNC_APPLICATION_DATA).add(608, "File taxes").add(586, "0"));
        Account account = syncedAccount();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        android.accounts.Account system = account.toAndroidAccount(TYPE);
        ContentResolver.setIsSyncable(system, TASKS, 1);
        ContentResolver.setSyncAutomatically(system, TASKS, true);
        ContentResolver.requestSync(system, TASKS, new Bundle());
        settle();
        Uri tasks = Uri.parse("content://" + TASKS + "/exchange_tasks");
        assertEquals(1, count(tasks, "body=?", "File taxes"));
        android.content.ContentValues task = new android.content.ContentValues();
        task.put("name", USER);
        task.put("type", TYPE);
        task.put("body", "Buy stamps");
        task.put("importance", 0);
        task.put("complete", 0);
        task.put("reminder_type", 0);
        // as text: this provider's columns have no type, and the sync looks for dirty = "1"
        task.put("dirty", "1");
        app.getContentResolver().insert(tasks, task);
        ContentResolver.requestSync(system, TASKS, new Bundle());
        settle();
        java.util.List<String> onServer = new java.util.ArrayList<>();
        synchronized (server.user(USER)) {
            for (EasStandIn.Item item : server.user(USER).folderOfType(7).items.values()) {
                onServer.add(item.data.value(608) + " " + item.data.value(586));
            }
        }
        assertEquals(java.util.List.of("File taxes 0", "Buy stamps 0"), onServer);
    }

    /**
     * Puts a message of the Importance given (none when null) into the user's Inbox, received on 2 March at the hour,
     * from a sender of its own (so that each is a chat of its own in chat mode).
     */
    private void putImportance(String subject, String importance, int hour) {
        putMail(subject.toLowerCase(), subject, importance, hour);
    }

    /** Puts an unread message from the sender (a name at localhost) into the user's Inbox, as putImportance does. */
    private void putMail(String sender, String subject, String importance, int hour) {
        Node data = new Node(Tags.SYNC_APPLICATION_DATA).add(Tags.EMAIL_TO, USER)
                .add(Tags.EMAIL_FROM, sender + "@localhost")
                .add(Tags.EMAIL_SUBJECT, subject).add(Tags.EMAIL_DATE_RECEIVED, String.format("2026-03-02T%02d:00:00.000Z", hour))
                .add(Tags.EMAIL_READ, "0").add(new Node(Tags.BASE_BODY).add(Tags.BASE_TYPE, "1").add(Tags.BASE_DATA, subject + " text"));
        server.put(USER, 2, importance == null ? data : data.add(Tags.EMAIL_IMPORTANCE, importance));
    }

    /** The subjects of the sender's items in the server's folder, each with its Read flag, sorted. */
    private java.util.List<String> onServer(EasStandIn.Folder folder, String sender) {
        synchronized (server.user(USER)) {
            java.util.List<String> items = new java.util.ArrayList<>();
            for (EasStandIn.Item item : folder.items.values()) {
                if ((sender + "@localhost").equals(item.data.value(Tags.EMAIL_FROM))) {
                    items.add(item.data.value(Tags.EMAIL_SUBJECT) + " " + item.data.value(Tags.EMAIL_READ));
                }
            }
            java.util.Collections.sort(items);
            return items;
        }
    }

    /**
     * The list's rows, each as its subject and the priority picture that its view of the id shows (high, low or -), read
     * once the row is whole on the screen, as the list is dragged by touch to its end (then taken back to its top); once
     * they are the expected ones or after ten reads.
     */
    private static void assertListed(java.util.List<String> expected, Activity screen, int id) {
        java.util.List<String> shown = null;
        for (int i = 0; i < 10 && !expected.equals(shown); i++) {
            MailScreensTest.idle();
            android.widget.ListView list = MailScreensTest.find(screen.getWindow().getDecorView(),
                    com.android.mail.ui.SwipeableListView.class);
            java.util.List<String> seen = new java.util.ArrayList<>();
            shown = new java.util.ArrayList<>();
            for (int drags = 0; drags < 10; drags++) {
                for (String subject : MailScreensTest.rows(screen)) {
                    android.view.View row = MailScreensTest.row(list, subject);
                    if (!seen.contains(subject) && row.getBottom() <= list.getHeight()) {
                        seen.add(subject);
                        shown.add(subject + " " + picture(row.findViewById(id)));
                    }
                }
                if (!list.canScrollVertically(1)) {
                    break;
                }
                MailScreensTest.drag(screen, list, list.getHeight() / 2);
                MailScreensTest.frames(screen, 500);
            }
            MailScreensTest.backToTop(screen);
        }
        assertEquals(expected, shown);
    }

    private static String picture(android.view.View icon) {
        android.graphics.drawable.Drawable image = MailScreensTest.shown(icon)
                ? ((android.widget.ImageView) icon).getDrawable() : null;
        int res = image == null ? 0 : Shadows.shadowOf(image).getCreatedFromResId();
        return res == com.hihonor.email.R.drawable.ic_email_priority_high ? "high"
                : res == com.hihonor.email.R.drawable.ic_email_priority_low ? "low" : res == 0 ? "-" : "other";
    }

    /**
     * Exchange mail of each Importance (high 2, normal 1, low 0, none) shows the high or the low picture on its
     * row, in list and in chat mode (whose rows show their sender, text and date) and in the chat panel; the sorts by
     * priority order it high, normal (also an IMAP message, which gives none), low, each by date, in the Exchange Inbox
     * and in the combined Inbox, where the sort picked holds. In chat mode a chat row's selection
     * actions take each message of its chat, on the server too.
     */
    @Test
    public void priorityShowsOnRowsAndSortsInTheAccountsAndTheCombinedInbox() throws Exception {
        EasStandIn.Folder archive = new EasStandIn.Folder("10", "0", "Archive", 12);
        server.user(USER).folders.add(archive);
        putImportance("Urgent", "2", 9);
        putImportance("Weekly", "1", 10);
        putImportance("Later", "0", 11);
        putImportance("Untagged", null, 12);
        Account account = addAccount(check(newAccount("secret")), newAccount("secret"));
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        assertTrue(Host.waitFor(() -> messages(inbox, "%") == 4, 60));
        settle();
        int imapPort;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            imapPort = free.getLocalPort();
        }
        Account alice = Host.saveAliceAccount(app, imapPort);
        EmailContent.Message plain = new EmailContent.Message();
        plain.accountKey = alice.id;
        plain.mailboxKey = Mailbox.findMailboxOfType(app, alice.id, Mailbox.TYPE_INBOX);
        plain.subject = "Plain";
        plain.from = "erin@example.com";
        plain.timeStamp = java.time.Instant.parse("2026-03-02T10:30:00Z").toEpochMilli();
        plain.flagLoaded = 1;
        plain.save(app);
        settle();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity screen = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
        int list = com.hihonor.email.R.id.priority;
        assertListed(java.util.List.of("Untagged -", "Later low", "Weekly -", "Urgent high"), screen, list);
        MailScreensTest.sortBy(screen, "Priority (high first)");
        assertListed(java.util.List.of("Urgent high", "Untagged -", "Weekly -", "Later low"), screen, list);
        MailScreensTest.sortBy(screen, "Priority (low first)");
        java.util.List<String> low = java.util.List.of("Later low", "Untagged -", "Weekly -", "Urgent high");
        assertListed(low, screen, list);
        // the combined Inbox: the sort picked there orders both accounts' mail and holds when the folder is opened again
        MailScreensTest.pickInFolderList(screen, "All accounts");
        assertListed(java.util.List.of("Untagged -", "Later low", "Plain -", "Weekly -", "Urgent high"), screen, list);
        MailScreensTest.sortBy(screen, "Priority (high first)");
        java.util.List<String> high = java.util.List.of("Urgent high", "Untagged -", "Plain -", "Weekly -", "Later low");
        assertListed(high, screen, list);
        MailScreensTest.pickInFolderList(screen, "Alice");
        MailScreensTest.assertRows(java.util.List.of("Plain"), screen);
        MailScreensTest.pickInFolderList(screen, "All accounts");
        assertListed(high, screen, list);
        MailScreensTest.sortBy(screen, "Priority (low first)");
        assertListed(java.util.List.of("Later low", "Untagged -", "Plain -", "Weekly -", "Urgent high"), screen, list);
        // chat mode (in the Exchange Inbox, low first): each row shows its sender, text and chat priority picture, and the
        // chat panel's item of the high one the high picture
        com.android.email.Preferences.getInstance(app).setConversationChatMode(true);
        Host.putPickers(app);
        try {
            Activity chats = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
            assertListed(low, chats, com.hihonor.email.R.id.chat_priority);
            android.widget.ListView rows = MailScreensTest.find(chats.getWindow().getDecorView(),
                    com.android.mail.ui.SwipeableListView.class);
            assertTrue(MailScreensTest.texts(MailScreensTest.row(rows, "Later"), new java.util.ArrayList<>())
                    .containsAll(java.util.List.of("later", "later: Later text")));
            MailScreensTest.openWholeRow(chats, rows, "Urgent");
            assertTrue(Host.waitFor(() -> chats.findViewById(com.hihonor.email.R.id.chat_list) != null && "high".equals(
                    picture(chats.findViewById(com.hihonor.email.R.id.chat_list).findViewById(com.hihonor.email.R.id.priority_right))), 10));
            // Nora's chat, its two messages unread, marked read from her selected row, which then shows no unread
            // count, and deleted; Omar's, unread (Move to takes an unread chat), moved to Archive: the server holds each
            // of Nora's read and then in Deleted Items, each of Omar's in Archive, none of either in the Inbox
            putMail("nora", "Kayak trip", null, 13);
            putMail("nora", "Kayak trip date", null, 14);
            putMail("omar", "Old promotion", null, 15);
            putMail("omar", "New promotion", null, 16);
            Activity actions = MailScreensTest.start(com.hihonor.work.activity.AllInOneActivity.class, new android.content.Intent());
            android.widget.ListView chatRows = MailScreensTest.find(actions.getWindow().getDecorView(), com.android.mail.ui.SwipeableListView.class);
            settle();
            MailScreensTest.drag(actions, chatRows, -200);
            assertTrue(Host.waitFor(() -> MailScreensTest.rows(actions).containsAll(java.util.List.of("Kayak trip date", "New promotion")), 60));
            java.util.List<String> nora = MailScreensTest.texts(MailScreensTest.row(chatRows, "Kayak trip date"), new java.util.ArrayList<>());
            assertEquals("2", nora.get(nora.size() - 1));
            MailScreensTest.select(actions, "Kayak trip date");
            MailScreensTest.tapBar(actions, actions.findViewById(com.hihonor.email.R.id.toolbar_mark_read_menu));
            java.util.function.Supplier<java.util.List<String>> noraRow = () -> MailScreensTest.texts(
                    MailScreensTest.row(chatRows, "Kayak trip date"), new java.util.ArrayList<>());
            Host.waitFor(() -> nora.subList(0, nora.size() - 1).equals(noraRow.get()), 10);
            assertEquals(nora.subList(0, nora.size() - 1), noraRow.get());
            EasStandIn.Folder serverInbox = server.user(USER).folderOfType(2);
            assertTrue(Host.waitFor(() -> onServer(serverInbox, "nora").equals(java.util.List.of("Kayak trip 1", "Kayak trip date 1")), 60));
            MailScreensTest.select(actions, "New promotion");
            MailScreensTest.tapBar(actions, actions.findViewById(com.hihonor.email.R.id.toolbar_move_to_menu));
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10));
            AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
            MailScreensTest.tapBar(move, MailScreensTest.folderRow(move.getListView(), "Archive"));
            MailScreensTest.select(actions, "Kayak trip date");
            MailScreensTest.tapBar(actions, actions.findViewById(com.hihonor.email.R.id.toolbar_delete_menu));
            java.util.List<String> gone = java.util.List.of("Kayak trip", "Kayak trip date", "Old promotion", "New promotion");
            Host.waitFor(() -> java.util.Collections.disjoint(MailScreensTest.rows(actions), gone), 10);
            assertEquals(java.util.List.of("Later", "Untagged", "Weekly", "Urgent"), MailScreensTest.rows(actions));
            assertTrue(Host.waitFor(() -> onServer(archive, "omar").equals(java.util.List.of("New promotion 0", "Old promotion 0"))
                    && onServer(serverInbox, "omar").isEmpty(), 60));
            assertTrue(Host.waitFor(() -> onServer(server.user(USER).folderOfType(4), "nora").equals(
                    java.util.List.of("Kayak trip 1", "Kayak trip date 1")) && onServer(serverInbox, "nora").isEmpty(), 60));
            // in Urgent's chat the attach button shows the panel's tiles; Files opens the device's file manager,
            // whose Agenda.txt the panel then shows; the reply typed and sent reaches the server with it, byte for byte
            byte[] agenda = "Stand-up at nine.\r\nReview at four.\r\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOCUMENTS), "Agenda.txt");
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), agenda);
            MailScreensTest.openWholeRow(actions, chatRows, "Urgent");
            android.view.View attach = actions.findViewById(com.hihonor.email.R.id.add_attachment);
            assertTrue("the attach button isn't shown", Host.waitFor(() -> MailScreensTest.shown(attach), 10));
            MailScreensTest.tapBar(actions, attach);
            android.widget.GridView tiles = MailScreensTest.find(actions.findViewById(com.hihonor.email.R.id.attachment_pager),
                    android.widget.GridView.class);
            assertTrue("the panel shows no tiles", MailScreensTest.shown(tiles));
            java.util.List<String> labels = MailScreensTest.texts(tiles, new java.util.ArrayList<>());
            assertTrue(labels.toString(), labels.containsAll(java.util.List.of("Gallery", "Files", "Documents")));
            MailScreensTest.tapBar(actions, tiles.getChildAt(labels.indexOf("Files")));
            org.robolectric.shadows.ShadowActivity.IntentForResult pick = Shadows.shadowOf(actions).getNextStartedActivityForResult();
            assertEquals("the Files tile opens the file manager", "com.hihonor.filemanager", pick == null ? null : pick.intent.getPackage());
            Activity picker = Host.open(pick.intent);
            android.widget.ListView files = MailScreensTest.find(picker.getWindow().getDecorView(), android.widget.ListView.class);
            MailScreensTest.tapBar(picker, MailScreensTest.folderRow(files, "Agenda.txt"));
            Shadows.shadowOf(actions).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(),
                    Shadows.shadowOf(picker).getResultIntent());
            android.view.View draft = actions.findViewById(com.hihonor.email.R.id.attachment_content_view);
            assertTrue("the panel doesn't show the picked file", Host.waitFor(() -> MailScreensTest.shown(draft)
                    && MailScreensTest.texts(draft, new java.util.ArrayList<>()).contains("Agenda.txt"), 10));
            android.widget.EditText field = actions.findViewById(com.hihonor.email.R.id.reply_message_edittext);
            MailScreensTest.tapBar(actions, field);
            field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("Agenda attached.", 1);
            MailScreensTest.tapBar(actions, actions.findViewById(com.hihonor.email.R.id.btn_send));
            assertTrue(Host.waitFor(() -> server.user(USER).sent.size() == 1, 60));
            assertEquals(java.util.List.of("urgent@localhost", "Agenda.txt"), sentOn(0, java.util.Map.of("Agenda.txt", agenda)));
            // the server keeps the sent copy: once Sent Items is opened and synced, Urgent's chat shows the reply's text as sent
            actions.onBackPressed();
            MailScreensTest.pickInFolderList(actions, "Sent Items");
            long sentItems = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_SENT);
            assertTrue(Host.waitFor(() -> messages(sentItems, "Re: Urgent") == 1, 30));
            MailScreensTest.pickInFolderList(actions, "Inbox");
            MailScreensTest.openWholeRow(actions, chatRows, "Urgent");
            assertTrue(Host.waitFor(() -> {
                android.view.View mine = MailScreensTest.find(actions.findViewById(com.hihonor.email.R.id.chat_list),
                        com.hihonor.mail.conversation.ChatSendItemView.class);
                return MailScreensTest.shown(mine) && "Agenda attached.".equals(((android.widget.TextView) mine.findViewById(
                        com.hihonor.email.R.id.message_content)).getText().toString().trim());
            }, 20));
        } finally {
            com.android.email.Preferences.getInstance(app).setConversationChatMode(false);
        }
    }
}
