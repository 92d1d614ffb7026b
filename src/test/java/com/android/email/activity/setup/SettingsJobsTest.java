/*
 * Robolectric tests that drive the account settings screens, account deletion, signature editing,
 * sync interval changes, the system's add-account and settings entry points, device-policy
 * broadcasts and the account provisioning service, then check the provider, AccountManager,
 * periodic syncs and notifications. Each test starts from two accounts saved in setUp: alice over
 * IMAP and bob over eas, each with one inbox message, so counts of 1 show which account a job left
 * untouched. Screens are built through start, which settles posted work before the test reads
 * views, and waitFor polls for work finished on other threads. tearDown waits for background syncs
 * and service tasks, clears the policy system property and stops the GreenMail server, which only
 * one test starts.
 */
package com.android.email.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.android.email.Host;
import com.android.email.Preferences;
import com.android.email.activity.MailScreensTest;
import com.android.email.activity.Welcome;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.preferences.MailPrefs;
import com.hihonor.email.R;
import com.hihonor.email.activity.AccountSettingsSignature;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.email.activity.setup.snt.ValidateAccountActivity;
import com.hihonor.email.service.AttAccountConfigurationService;
import com.hihonor.emailmdm.AccountSettingPresenter;
import com.hihonor.emailmdm.MdmAccountSettingActivity;
import com.hihonor.emailmdm.WarningToDeleteDisabledAccountActivity;
import com.hihonor.mail.compose.JavaScriptInterface;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Settings, device management and the system's entry points, from two accounts (alice, IMAP, and
 * bob) that stand in the provider and in AccountManager, each with one message in its inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The Robolectric application, fetched again in each setUp; every provider, AccountManager,
     * package manager and shadow lookup in the tests runs against it.
     */
    private Application app;
    /**
     * Saved in setUp with ids set by the save, which tests use to find bob's header row, count
     * messages and restore accounts after a job.
     */
    private Account alice;
    private Account bob;
    /**
     * JUnit builds a new instance per test, so this stays null except in the provisioning test
     * that starts an IMAP server; tearDown stops it only when set.
     */
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setFirstEnter(2);
        // Saved before bob; the tests that read the account list expect alice's row first.
        alice = account("alice@example.com", "imap");
        bob = account("bob@example.com", "eas");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Only the two policy tests set this property, and clearing it here keeps later tests from
        // starting with IMAP and POP3 disabled.
        System.clearProperty("mdm.pop3ImapDisabled");
        // The work that a test set going ends in it: an account list load that ended later would post
        // its headers into the next test's main looper, for a screen whose app is gone.
        Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 60);
        // Settling after the wait drains whatever the finished work posted to the main looper, so
        // nothing of this test runs in the next one.
        settle();
        Host.answerPages();
        if (mail != null) {
            mail.stop();
        }
    }

    private Account account(String address, String protocol) throws Exception {
        HostAuth recv = new HostAuth();
        recv.protocol = protocol;
        recv.address = "127.0.0.1";
        recv.login = address;
        recv.password = "secret";
        Account account = new Account();
        account.displayName = address;
        account.senderName = address;
        account.emailAddress = address;
        account.hostAuthRecv = recv;
        account.setSyncInterval(15);
        // Saved as setup saves it, its system account with its periodic sync every 15 minutes.
        Host.saveAccount(app, account);
        // Saving makes an IMAP account's Inbox; an Exchange account's comes with a folder sync.
        Mailbox inbox = Mailbox.restoreMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        if (inbox == null) {
            inbox = new Mailbox();
            inbox.accountKey = account.id;
            inbox.type = Mailbox.TYPE_INBOX;
            inbox.displayName = "Inbox";
            inbox.serverId = "INBOX";
            // A failed save stops setUp here, so later tests never get to count messages against a
            // mailbox that does not exist.
            assertNotNull(inbox.save(app));
        }
        // Only account, mailbox and subject are set; messages(account) counts this row by its
        // accountKey.
        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = account.id;
        message.mailboxKey = inbox.id;
        message.subject = "Hello " + address;
        assertNotNull(message.save(app));
        return account;
    }

    /**
     * Uses the limit of 10 the tests give to screen work; longer jobs call Host.waitFor directly
     * with 30 or 60. The result is dropped here, so a timeout shows up at the assertion that
     * follows.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Host.waitFor(condition, 10);
    }

    private static void settle() throws InterruptedException {
        Host.settle(10);
    }

    /**
     * setup() runs the activity through create, start, resume and visible; the settle afterwards
     * lets loaders and posted work finish before the test reads the screen's views.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Walks every adapter item and keeps the titles of headers with a positive id. Account headers
     * carry account ids, so with two accounts and the "Add account" row the result is just the two
     * addresses.
     */
    private static List<String> accountRows(PreferenceActivity settings) {
        ListView list = settings.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) list.getAdapter().getItem(i);
            if (header.id > 0) {
                rows.add(String.valueOf(header.title));
            }
        }
        return rows;
    }

    /**
     * Counts message rows whose accountKey is the account's id; a deleted account's count drops to
     * 0.
     */
    private int messages(Account account) {
        return EmailContent.count(app, EmailContent.Message.CONTENT_URI, "accountKey=?",
                new String[] {String.valueOf(account.id)});
    }

    /**
     * Names of every account AccountManager holds, of any type, so a deletion shows as the list
     * shrinking.
     */
    private List<String> systemAccounts() {
        List<String> names = new ArrayList<>();
        for (android.accounts.Account account : AccountManager.get(app).getAccounts()) {
            names.add(account.name);
        }
        return names;
    }

    /**
     * Builds the details screen from the controller, settles, and takes the fragment that sits in
     * the settings container.
     */
    private AccountSettingsFragment openAccount(ActivityController<AccountSettingsDetailsActivity> controller)
            throws InterruptedException {
        controller.setup();
        settle();
        return (AccountSettingsFragment) controller.get().getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The settings screen looks its account up on a thread of its own, which Delete waits for. */
    private static boolean accountLookupRunning() {
        // Scans the stack of every live thread for a run frame of a class nested in
        // AccountSettingsFragment. It returns true as long as any such thread is still running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AccountSettingsFragment.class.getName() + "$")
                        && "run".equals(frame.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void deletingOneOfTwoAccountsLeavesTheOther() throws Exception {
        AccountSettings settings = start(AccountSettings.class, new Intent(app, AccountSettings.class));
        assertEquals(List.of("alice@example.com", "bob@example.com"), accountRows(settings));
        ListView list = settings.getListView();
        // Steps through the adapter until it reaches bob's header. The loop has no bound of its
        // own, so it relies on bob's row being in the list.
        int row = 0;
        while (((PreferenceActivity.Header) list.getAdapter().getItem(row)).id != bob.id) {
            row++;
        }
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one; for example, row 1 with row 0 first on screen is child 1.
        MailScreensTest.tapBar(settings, list.getChildAt(row - list.getFirstVisiblePosition()));
        // The tap only records the intent it started, so the test builds the details screen from
        // that intent itself.
        Intent details = Shadows.shadowOf(settings).getNextStartedActivity();
        ActivityController<AccountSettingsDetailsActivity> controller =
                Robolectric.buildActivity(AccountSettingsDetailsActivity.class, details);
        AccountSettingsFragment fragment = openAccount(controller);
        android.preference.Preference delete = fragment.findPreference("delete_account");
        // Delete is clicked only once it is enabled and the account lookup thread has ended, so
        // the click acts on a loaded account.
        waitFor(() -> delete.isEnabled() && !accountLookupRunning());
        delete.performClick(fragment.getPreferenceScreen());
        // Removal runs off the main thread; the test waits for AccountManager to drop to one
        // account before it checks the provider.
        waitFor(() -> systemAccounts().size() == 1);

        assertTrue(controller.get().isFinishing());
        assertNull(Account.restoreAccountWithId(app, bob.id));
        assertEquals(0, messages(bob));
        assertEquals(List.of("alice@example.com"), systemAccounts());
        assertEquals(1, messages(alice));
        // The settings list reloads on its own, so the test waits for it to show one row before
        // comparing titles.
        waitFor(() -> accountRows(settings).size() == 1);
        assertEquals(List.of("alice@example.com"), accountRows(settings));
    }

    /** Deleting account 1's cached attachments leaves those of account 12. */
    @Test
    public void deletedAccountsAttachmentsLeaveThoseOfAnAccountWhoseIdStartsAlike() throws Exception {
        // Files named report-1 and report-12 sit side by side in the external cache directory.
        // Deleting for account "1" must remove only the first, so a name match by prefix would
        // fail the test.
        java.io.File own = new java.io.File(com.hihonor.emailcommon.utility.HnUtils.getExternalCacheDir(), "report-1");
        java.io.File other = new java.io.File(own.getParentFile(), "report-12");
        own.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so both files must be new
        // for the test to go on.
        assertTrue(own.createNewFile() && other.createNewFile());
        // The deletion method is private, so it is reached through reflection and called on a
        // fresh fragment with the application as its context.
        java.lang.reflect.Method delete = AccountSettingsFragment.class.getDeclaredMethod("deleteAttachmentsOfAccount",
                android.content.Context.class, String.class);
        delete.setAccessible(true);
        delete.invoke(new AccountSettingsFragment(), app, "1");
        assertFalse(own.exists());
        assertTrue(other.exists());
    }

    @Test
    public void typedSignatureIsSavedAndStartsANewMessage() throws Exception {
        // The extras are the ones the details screen is opened with: the Start_Fragment value and
        // the fragment arguments built from alice's id, address and account.
        Intent open = new Intent(app, AccountSettingsDetailsActivity.class).putExtra("Start_Fragment", 2)
                .putExtras(AccountSettingsFragment.createArguments(alice.id, alice.emailAddress, alice.id, alice));
        ActivityController<AccountSettingsDetailsActivity> controller =
                Robolectric.buildActivity(AccountSettingsDetailsActivity.class, open);
        AccountSettingsFragment fragment = openAccount(controller);
        // IMAP accounts have no tasks sync: the list dragged down to its last row ("Remove account") shows
        // no "Sync tasks" row on the way.
        List<String> shown = new ArrayList<>();
        // Each of the three drags of 600 scrolls the list further, and the texts shown after each
        // one are added to the same list. Rows that have scrolled off are still counted, so the
        // checks cover every row passed on the way to the bottom.
        for (int i = 0; i < 3; i++) {
            MailScreensTest.drag(controller.get(), fragment.getView().findViewById(android.R.id.list), 600);
            MailScreensTest.texts(controller.get().getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains("Remove account"));
        assertFalse(shown.contains("Sync tasks"));
        PreferenceScreen signature = (PreferenceScreen) fragment.findPreference("account_signature_webview");
        // The click listener is called directly; the editor intent it starts is picked up from the
        // details screen.
        signature.getOnPreferenceClickListener().onPreferenceClick(signature);
        Intent editor = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        AccountSettingsSignature screen = start(AccountSettingsSignature.class, editor);
        assertFalse(screen.isFinishing());

        // Leaving the screen saves it: the editor page answers with its whole document, what was typed in its body.
        android.webkit.WebView page = screen.findViewById(R.id.signature_content);
        // Back asks the page for its HTML. The test answers through the page's "aliasInHtml"
        // JavaScript interface with the last loaded document plus a signature div inserted before
        // its closing body tag.
        screen.onBackPressed();
        ((JavaScriptInterface) Shadows.shadowOf(page).getJavascriptInterface("aliasInHtml")).getHtml(Shadows
                .shadowOf(page).getLastLoadDataWithBaseURL().data.replace("</body>", "<div>Regards, Alice</div></body>"));
        waitFor(screen::isFinishing);
        // Robolectric does not send the editor's result back by itself, so the result code and
        // intent are handed to the details screen by hand.
        Shadows.shadowOf(controller.get()).receiveResult(editor, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
        assertEquals("Regards, Alice", String.valueOf(signature.getSummary()));
        // The saved signature is only awaited after the pause, and it must equal the div exactly,
        // with none of the editor's surrounding document.
        controller.pause();
        waitFor(() -> String.valueOf(Account.restoreAccountWithId(app, alice.id).getSignature()).contains("Regards"));
        assertEquals("<div>Regards, Alice</div>", Account.restoreAccountWithId(app, alice.id).getSignature());

        // A new message from the account starts with it.
        MessageCompose compose = start(MessageCompose.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(Shadows.shadowOf((android.webkit.WebView) compose.findViewById(R.id.message_content))
                .getLastLoadDataWithBaseURL().data.contains("Regards, Alice"));
    }

    @Test
    public void changedSyncIntervalAndNameAreSaved() throws Exception {
        // The system account AccountManager keeps for bob, under the type that account uses.
        android.accounts.Account system = new android.accounts.Account(bob.emailAddress, "com.android.email.exchange");
        // The periodic sync period is in seconds: 15 minutes × 60 = 900.
        assertEquals(900, android.content.ContentResolver.getPeriodicSyncs(system, EmailContent.AUTHORITY).get(0).period);
        Intent open = new Intent(app, AccountSettingsDetailsActivity.class).putExtra("Start_Fragment", 2)
                .putExtras(AccountSettingsFragment.createArguments(bob.id, bob.emailAddress, bob.id, bob));
        ActivityController<AccountSettingsDetailsActivity> controller =
                Robolectric.buildActivity(AccountSettingsDetailsActivity.class, open);
        AccountSettingsFragment fragment = openAccount(controller);
        // Exchange accounts sync tasks: the dragged list shows the "Sync tasks" row.
        MailScreensTest.drag(controller.get(), fragment.getView().findViewById(android.R.id.list), 600);
        assertTrue(MailScreensTest.texts(controller.get().getWindow().getDecorView(), new ArrayList<>())
                .contains("Sync tasks"));
        android.preference.EditTextPreference name =
                (android.preference.EditTextPreference) fragment.findPreference("account_description");
        name.performClick(fragment.getPreferenceScreen());
        settle();
        name.getEditText().setText("Bob Ode");
        // The positive button commits the typed name.
        MailScreensTest.tapBar(name.getDialog(), ((AlertDialog) name.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // "Every hour" from the frequency list replaces the account's periodic sync in the system.
        android.preference.ListPreference frequency =
                (android.preference.ListPreference) fragment.findPreference("account_check_frequency");
        frequency.performClick(fragment.getPreferenceScreen());
        settle();
        ListView choices = ((AlertDialog) frequency.getDialog()).getListView();
        // The row for "every hour" is found by its stored value "60" and tapped at its adapter
        // position, shifted by the first visible row.
        int hourly = frequency.findIndexOfValue("60");
        MailScreensTest.tapBar(frequency.getDialog(), choices.getChildAt(hourly - choices.getFirstVisiblePosition()));
        settle();
        // The screen is taken down before the provider is read, and the checks expect the changes
        // stored by then.
        controller.pause().stop().destroy();

        Account saved = Account.restoreAccountWithId(app, bob.id);
        assertTrue(saved.getDisplayName().contains("Bob Ode"));
        assertEquals(60, saved.getSyncInterval());
        List<android.content.PeriodicSync> syncs =
                android.content.ContentResolver.getPeriodicSyncs(system, EmailContent.AUTHORITY);
        // One periodic sync means the 900-second one was replaced, not joined; 60 minutes × 60
        // gives the 3600 period.
        assertEquals(1, syncs.size());
        assertEquals(3600, syncs.get(0).period);
        // A fresh screen with the same intent must read the stored interval back as "60".
        fragment = openAccount(Robolectric.buildActivity(AccountSettingsDetailsActivity.class, open));
        assertEquals("60", ((android.preference.ListPreference) fragment.findPreference("account_check_frequency")).getValue());
    }

    /** The password seed saved again under its suffix (as each start does) reads back whole. */
    @Test
    public void aSeedSavedAgainReadsBack() {
        // The same seed is saved twice under the "encode" suffix. Reading it back must give the
        // exact string, so a second save can neither append to nor damage the first.
        for (int i = 0; i < 2; i++) {
            com.hihonor.emailcommon.encrypt.EncryptFileUtils.saveStrWithSuffix(app, "3f4d6f4d6b393b39", "encode", false);
        }
        assertEquals("3f4d6f4d6b393b39", com.hihonor.emailcommon.encrypt.EncryptFileUtils.readKey(app, "encode", false));
    }

    @Test
    public void syncScheduleLeftBeforeItLoadsKeepsTheSavedInterval() throws Exception {
        Intent open = new Intent(app, com.hihonor.email.activity.setup.SyncScheduleActivity.class)
                .putExtra("protocol", "imap").putExtra("accountId", alice.id);
        // Left at once, before the account's schedule has loaded into the screen.
        Robolectric.buildActivity(com.hihonor.email.activity.setup.SyncScheduleActivity.class, open)
                .create().start().resume().pause().stop().destroy();
        settle();
        assertEquals(15, Account.restoreAccountWithId(app, alice.id).getSyncInterval());
    }

    /** "No sync when roaming" keeps the account's sync interval on the home mobile network. */
    @Test
    public void noSyncWhenRoamingKeepsTheIntervalOnTheHomeMobileNetwork() {
        // The active network is a connected, available mobile network with subtype 0. Its roaming
        // state is left unset, so it reads as the home network.
        Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        Account account = Account.restoreAccountWithId(app, bob.id);
        // The flag is set on the restored object only and is never saved; the interval is computed
        // from this object.
        account.flags |= Account.FLAGS_SYNC_DISABLED_WHEN_ROAMING;
        assertEquals(account.getSyncInterval(), account.getActualSyncInterval(app, account.getPeakSchedule(app)));
    }

    @Test
    public void systemAddAccountOpensSetup() throws Exception {
        // The system's account settings ask the app's authenticator and start the intent it answers.
        Activity system = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing an activity lets AccountManager start the setup intent the authenticator
        // returns. The test then checks that the started intent is the same one found under
        // KEY_INTENT.
        AccountManagerFuture<Bundle> added = AccountManager.get(app).addAccount("com.android.email",
                null, null, null, system, null, null);
        waitFor(added::isDone);
        Intent setup = added.getResult().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(setup, Shadows.shadowOf(system).getNextStartedActivity());
        assertEquals(AccountSetupFinal.class.getName(),
                app.getPackageManager().resolveActivity(setup, 0).activityInfo.name);
        // The intent must resolve to an exported activity, since the system's settings start it
        // from outside the app.
        assertTrue(app.getPackageManager().resolveActivity(setup, 0).activityInfo.exported);
        AccountSetupFinal screen = start(AccountSetupFinal.class, setup);
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.account_login_basics_title), String.valueOf(screen.getTitle()));
    }

    @Test
    public void settingsEntryOpensTheSettings() throws Exception {
        // The action is resolved inside the app's package, and the test loads the matching class
        // by name.
        Intent entry = new Intent("com.android.email.activity.setup.EMAIL_SETTING_ENTRY").setPackage(app.getPackageName());
        String target = app.getPackageManager().resolveActivity(entry, 0).activityInfo.name;
        // The launcher finishes in onCreate, so a device neither starts nor shows it.
        Activity launcher = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), entry).create().get();
        assertTrue(launcher.isFinishing());
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(AccountSettings.class.getName(), next.getComponent().getClassName());
        AccountSettings settings = start(AccountSettings.class, next);
        assertEquals(List.of("alice@example.com", "bob@example.com"), accountRows(settings));
        // The last row, below the accounts, reads "Add account", and a tap on it (once shown) opens setup.
        ListView list = settings.getListView();
        // The last child on screen is taken as the "Add account" row: count − 1, shifted by the
        // first visible position.
        android.widget.TextView add = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition()).findViewById(R.id.title);
        assertEquals(List.of("Add account"), MailScreensTest.texts(add, new ArrayList<>()));
        MailScreensTest.tapBar(settings, add);
        assertEquals(AccountSetupFinal.class.getName(),
                Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imapPop3DisabledPolicyWarnsAndRemovesTheImapAccount() throws Exception {
        Activity current = start(AccountSettings.class, new Intent(app, AccountSettings.class));
        Intent policy = new Intent("com.hihonor.devicepolicy.action.POLICY_CHANGED").setPackage(app.getPackageName())
                .putExtra("PolicyName", "email-disable-imap-pop3").putExtra("email_forward", true);
        // Unset, the administrator disabled nothing: the broadcast leads nowhere.
        app.sendBroadcast(policy);
        settle();
        assertNull(Shadows.shadowOf(current).getNextStartedActivity());

        System.setProperty("mdm.pop3ImapDisabled", "true");
        app.sendBroadcast(policy);
        // peek waits for the start without taking it; get then takes it, so the intent is read
        // once.
        waitFor(() -> Shadows.shadowOf(current).peekNextStartedActivity() != null);
        Intent warning = Shadows.shadowOf(current).getNextStartedActivity();
        assertEquals(WarningToDeleteDisabledAccountActivity.class.getName(), warning.getComponent().getClassName());
        Activity screen = start(WarningToDeleteDisabledAccountActivity.class, warning);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mdm_delete_disable_account_warning),
                Shadows.shadowOf(dialog).getMessage().toString());
        MailScreensTest.tapBar(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertNull(Account.restoreAccountWithId(app, alice.id));
        // Only alice, the IMAP account, is removed; bob stays in AccountManager with his message.
        assertEquals(List.of("bob@example.com"), systemAccounts());
        assertEquals(1, messages(bob));
        // The notice is looked up by alice's address as its tag, with id 11.
        android.app.Notification notice = Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification("alice@example.com", 11);
        assertEquals(app.getString(R.string.mdm_account_deleted_notification_title),
                notice.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("alice@example.com", notice.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void imapPop3DisabledPolicyLeadsManualSetupToTheExchangeForm() throws Exception {
        System.setProperty("mdm.pop3ImapDisabled", "true");
        // With IMAP and POP3 disabled, manual setup is expected to open the in/out settings form
        // directly with protocol eas, and no dialog.
        AccountSetupFinal setup = start(AccountSetupFinal.class, AccountSetupFinal.createNewAccountIntent(app));
        ((android.widget.EditText) setup.findViewById(R.id.account_email)).setText("carol@example.com");
        ((android.widget.EditText) setup.findViewById(R.id.account_password)).setText("secret");
        MailScreensTest.tapBar(setup, setup.findViewById(R.id.manual_setup));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(setup.getFragmentManager().findFragmentByTag("AccountSetupContent")
                instanceof AccountSetupInOutSettingFragment);
        assertEquals("eas", setup.getSetupData().getAccount().hostAuthRecv.protocol);
    }

    @Test
    public void provisionedExchangeAccountGetsTheEasProtocol() throws Exception {
        // The result goes to the "test.RESULT" action; the account type "exchange" is expected to
        // be stored with the eas protocol.
        Intent intent = new Intent(app, AttAccountConfigurationService.class).putExtra("receiverAction", "test.RESULT")
                .putExtra("accountType", "exchange").putExtra("username", "dave").putExtra("password", "secret")
                .putExtra("address", "dave@example.com").putExtra("incomingServer", "127.0.0.1");
        assertEquals(List.of("success"), provision(intent));
        assertEquals("eas", Account.restoreAccountByAddress(app, "dave@example.com").getProtocol(app));
    }

    /**
     * Starts the service with flags 0 and start id 1. It waits for a first broadcast, then settles
     * so any later ones arrive too, and collects the hacct_add_result extra of every broadcast the
     * app sent. Clearing them at the end gives the next call an empty list.
     */
    private List<String> provision(Intent intent) throws InterruptedException {
        Robolectric.buildService(AttAccountConfigurationService.class, intent).create().startCommand(0, 1);
        List<String> results = new ArrayList<>();
        waitFor(() -> !Shadows.shadowOf(app).getBroadcastIntents().isEmpty());
        settle();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            results.add(sent.getStringExtra("hacct_add_result"));
        }
        Shadows.shadowOf(app).clearBroadcastIntents();
        return results;
    }

    @Test
    public void provisionedAccountFailsWithoutIncomingServerAndSyncsOnceValidated() throws Exception {
        // A local IMAP server on port 3143 holds a user carol with one delivered message, which
        // her account should later sync.
        mail = new GreenMail(new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        mail.start();
        mail.setUser("carol@example.com", "carol@example.com", "secret").deliver(GreenMailUtil.createTextEmail(
                "carol@example.com", "bob@example.com", "Welcome", "Hi", mail.getImap().getServerSetup()));
        Intent intent = new Intent(app, AttAccountConfigurationService.class).putExtra("receiverAction", "test.RESULT")
                .putExtra("accountType", "imap").putExtra("username", "carol").putExtra("password", "secret")
                .putExtra("address", "carol@example.com").putExtra("outgoingServer", "127.0.0.1");
        // Without an incoming server the service answers "fail", and the count stays at 2, just
        // alice and bob, so no account was added.
        assertEquals(List.of("fail"), provision(intent));
        assertEquals(2, EmailContent.count(app, Account.CONTENT_URI));

        // The same intent is reused, so the second call carries every earlier extra plus the
        // incoming server and its port.
        intent.putExtra("incomingServer", "127.0.0.1").putExtra("incomingServerPort", 3143);
        assertEquals(List.of("success"), provision(intent));
        assertTrue(MailPrefs.getInstance(app).isNeedValidateAccountOnNextLaunch());
        // The validation screen takes the provisioned account only, not the two ready ones.
        ActivityController<ValidateAccountActivity> validate = Robolectric.buildActivity(ValidateAccountActivity.class).setup();
        settle();
        // The settings container's first child is the list of accounts to validate; one row means
        // carol's alone.
        ListView rows = (ListView) ((android.view.ViewGroup) validate.get().findViewById(R.id.settings_container)).getChildAt(0);
        assertEquals(1, rows.getAdapter().getCount());
        // Validated, the account syncs its Inbox from the server.
        assertTrue(Host.waitFor(validate.get()::isFinishing, 30));
        Account carol = Account.restoreAccountByAddress(app, "carol@example.com");
        // Carol's count reaching 1 shows her inbox was fetched from the local server, while alice
        // and bob keep their one message each.
        assertTrue(Host.waitFor(() -> messages(carol) == 1, 60));
        assertEquals(1, messages(alice));
        assertEquals(1, messages(bob));
    }

    /**
     * An MDM config for an IMAP account that is already set up alike (SSL with any certificate, prefix "INBOX")
     * keeps the account, instead of deleting and replacing it.
     */
    @Test
    public void mdmImapConfigOfAnAccountAlreadySetUpAlikeKeepsIt() throws Exception {
        HostAuth recv = new HostAuth();
        // The stored account uses SSL with any certificate, as the policy's use_ssl "1", use_tls
        // "0" and accept_all_certificates "1" describe.
        recv.setConnection("imap", "127.0.0.1", 3993, HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL);
        recv.setLogin("erin@example.com", "secret");
        // The stored prefix has a leading slash while the policy sends "INBOX"; the test expects
        // the two to count as alike.
        recv.pathPrefix = "/INBOX";
        HostAuth send = new HostAuth();
        send.setConnection("smtp", "127.0.0.1", 3465, HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL);
        send.setLogin("erin@example.com", "secret");
        Account erin = mdmAccount("erin@example.com", recv, send);

        Intent policy = new Intent("com.hihonor.devicepolicy.action.POLICY_CHANGED").setPackage(app.getPackageName())
                .putExtra("PolicyName", "email_account_config").putExtra("email_account_address", "erin@example.com")
                .putExtra("email_account_incoming_protocol", "imap").putExtra("email_account_outgoing_protocol", "smtp")
                .putExtra("email_account_incoming_path_prefix", "INBOX");
        // Builds keys of the form email_account_incoming_server_address for both sides, with port
        // 3993 for incoming and 3465 for outgoing, matching the stored HostAuths.
        for (String side : new String[] {"incoming", "outgoing"}) {
            String server = "email_account_" + side + "_server_";
            policy.putExtra(server + "address", "127.0.0.1").putExtra(server + "login", "erin@example.com")
                    .putExtra(server + "password", "secret").putExtra(server + "port", "incoming".equals(side) ? "3993" : "3465")
                    .putExtra(server + "use_ssl", "1").putExtra(server + "use_tls", "0")
                    .putExtra(server + "accept_all_certificates", "1");
        }
        assertKeptByMdm(erin, policy);
    }

    /**
     * An MDM config for an Exchange account that is already set up alike (TLS with any certificate, login
     * "domain\\user") keeps the account, instead of deleting and replacing it.
     */
    @Test
    public void mdmExchangeConfigOfAnAccountAlreadySetUpAlikeKeepsIt() throws Exception {
        HostAuth recv = new HostAuth();
        // The stored flags hold SSL, TLS and trust-all, while the policy sends use_ssl "0",
        // use_tsl "1" and accept_all_certificates "1"; the test expects these to match.
        recv.setConnection("eas", "127.0.0.1", 443, HostAuth.FLAG_SSL | HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL);
        // The Java literal is corp, one backslash, then frank: the domain and user the policy
        // sends as two separate extras.
        recv.setLogin("corp\\frank", "secret");
        recv.domain = "corp";
        Account frank = mdmAccount("frank@example.com", recv, recv);

        Intent policy = new Intent("com.hihonor.devicepolicy.action.POLICY_CHANGED").setPackage(app.getPackageName())
                .putExtra("PolicyName", "exchange_account_config").putExtra("exchange_account_email_address", "frank@example.com")
                .putExtra("exchange_account_domain", "corp").putExtra("exchange_account_user", "frank")
                .putExtra("exchange_account_server_address", "127.0.0.1").putExtra("exchange_account_server_password", "secret")
                .putExtra("exchange_account_use_ssl", "0").putExtra("exchange_account_use_tsl", "1")
                .putExtra("exchange_account_accept_all_certificates", "1");
        assertKeptByMdm(frank, policy);
    }

    /**
     * Unlike account(), this saves both HostAuths as given and adds no sync interval, inbox or
     * message.
     */
    private Account mdmAccount(String address, HostAuth recv, HostAuth send) throws Exception {
        Account account = new Account();
        account.displayName = address;
        account.senderName = address;
        account.emailAddress = address;
        account.hostAuthRecv = recv;
        account.hostAuthSend = send;
        Host.saveAccount(app, account);
        return account;
    }

    /** Pushes the policy, opens its notice's setup screen as a user does, and finds the account kept. */
    private void assertKeptByMdm(Account account, Intent policy) throws InterruptedException {
        // Screens that earlier tests left started are not this run's: none is open.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.email.EmailApplication.class, "activeActivityCount", 0);
        // With the open-screen count at 0 and no current screen, the policy is expected to post
        // its notice rather than open a screen.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.email.EmailApplication.class, "currentActivity", null);
        app.sendBroadcast(policy);
        settle();
        android.app.Notification notice = Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getNotification("mdm_notification", 10);
        start(MdmAccountSettingActivity.class, Shadows.shadowOf(notice.contentIntent).getSavedIntent());
        // The wait's result is dropped; the checks below show whether login ended in time.
        Host.waitFor(() -> !AccountSettingPresenter.getInstance().isLoggingIn(), 30);

        Account kept = Account.restoreAccountWithId(app, account.id);
        assertNotNull(kept);
        assertTrue(kept.getHostAuthRecv(app).shouldTrustAllCertificates());
        assertEquals(1, EmailContent.count(app, Account.CONTENT_URI, "emailAddress=?", new String[] {account.emailAddress}));
    }
}
