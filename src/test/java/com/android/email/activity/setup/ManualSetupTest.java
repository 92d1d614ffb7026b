package com.android.email.activity.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.email.Host;
import com.android.email.KeyChainStandIn;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.activity.MailScreensTest;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.NotificationActionIntentService;
import com.android.mail.browse.MessageAttachmentBar;
import com.android.mail.adapter.DrawerItem;
import com.android.mail.ui.FolderSelectorAdapter;
import com.android.mail.ui.SwipeableListView;
import com.hihonor.email.R;
import com.hihonor.email.activity.ComposeTest;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.work.activity.AllInOneActivity;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Flags;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account setup by hand through the setup screens against the start's GreenMail servers, then the
 * IMAP account's sync, its new-mail notification and the message actions as the server sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSetupTest {
    private static final int IMAP = 0;
    private static final int POP3 = 1;

    private Application app;
    private GreenMail mail;
    private GreenMailUser alice;

    @Before
    public void setUp() throws Exception {
        // Each test starts the app afresh: no new-mail batch of an earlier test's is held back.
        java.lang.reflect.Field last = NotificationController.class.getDeclaredField("lastNotificationTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        HnUtils.pendingNewMessages.clear();
        // nor a message of an earlier test's still waiting for its fetch
        ((java.util.Vector<?>) ReflectionHelpers.getStaticField(com.hihonor.emailcommon.utility.FetchMessageUtils.class,
                "pendingMessageIds")).clear();
        // and reads the S/MIME feature afresh: an earlier test's work may have cached it switched off
        ReflectionHelpers.setStaticField(HnUtility.class, "smimeCache", "");
        app = RuntimeEnvironment.getApplication();
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(3110, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)});
        mail.start();
        alice = mail.setUser("alice@example.com", "alice@example.com", "secret");
    }

    @After
    public void tearDown() throws Exception {
        // the test's syncs and the service tasks they start (a new account's folder list) end in
        // the test, not in the next one, where they would throttle or post its notifications
        Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 60);
        // and the list loads they set going, which would post into the next test's main looper
        Host.settle(10);
        Host.answerPages();
        mail.stop();
    }

    /**
     * The Date of the last message delivered: each next one is a second later at least, so that the list,
     * in order of date, shows them in the delivery's order, newest first.
     */
    private long sent;

    /** "Sealed code"'s attachment code.bin, inside its enveloped data. */
    private final byte[] code = new byte[300];

    private void deliver(GreenMailUser user, String subject) throws MessagingException {
        deliver(user, subject, subject + " text");
    }

    private void deliver(GreenMailUser user, String subject, String text) throws MessagingException {
        MimeMessage message = GreenMailUtil.createTextEmail(user.getEmail(), "bob@example.com", subject,
                text, mail.getSmtp().getServerSetup());
        sent = Math.max(System.currentTimeMillis(), sent + 1000);
        message.setSentDate(new java.util.Date(sent));
        user.deliver(message);
    }

    /**
     * The S/MIME mail, delivered to the account's user, each a second after the last: "Signed plan"
     * (multipart/signed with a certificate of dave@test.com), "Sealed code" (enveloped data for the account's own
     * certificate, which its S/MIME settings now choose, its key in the device's KeyChain as ComposeTest's secure
     * account has it; its text and {@link #code}), "Sealed for Carol" (enveloped for carol@test.com's certificate)
     * and "Plain note". Returns the keys by address (the account's, dave@test.com's and carol@test.com's), whose
     * certificates are {@link ComposeTest#certificate}'s.
     */
    private Map<String, KeyPair> deliverSmime(Account account, GreenMailUser user) throws Exception {
        Map<String, KeyPair> keys = new HashMap<>();
        Map<String, X509Certificate> certs = new HashMap<>();
        for (String address : List.of(user.getEmail(), "dave@test.com", "carol@test.com")) {
            keys.put(address, ComposeTest.keyPair());
            certs.put(address, ComposeTest.certificate(address, keys.get(address)));
        }
        KeyChainStandIn.install("own-cert", keys.get(user.getEmail()).getPrivate(), certs.get(user.getEmail()));
        account.setSignCertAlias("own-cert");
        account.setEncryptCertAlias("own-cert");
        account.update(app, account.toContentValues());
        String plan = "Content-Type: text/plain; charset=us-ascii\r\n\r\nThe shed goes up in May.";
        new java.util.Random(91).nextBytes(code);
        CMSSignedDataGenerator signer = new CMSSignedDataGenerator();
        signer.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                keys.get("dave@test.com").getPrivate(), certs.get("dave@test.com")));
        signer.addCertificates(new JcaCertStore(List.of(certs.get("dave@test.com"))));
        byte[] signature = signer.generate(new CMSProcessableByteArray(plan.getBytes(StandardCharsets.US_ASCII)), false)
                .getEncoded();
        String[][] mails = {
            {"Dave <dave@test.com>", "Signed plan", "multipart/signed; protocol=\"application/pkcs7-signature\";"
                    + " micalg=sha-256; boundary=\"sig\"", "--sig\r\n" + plan + "\r\n--sig\r\nContent-Type:"
                    + " application/pkcs7-signature; name=smime.p7s\r\nContent-Transfer-Encoding: base64\r\n"
                    + "Content-Disposition: attachment; filename=smime.p7s\r\n\r\n" + base64(signature) + "--sig--\r\n"},
            {"Bob <bob@test.com>", "Sealed code", user.getEmail(), "Content-Type: multipart/mixed; boundary=\"c\"\r\n\r\n"
                    + "--c\r\nContent-Type: text/plain\r\n\r\nThe code is 4711.\r\n--c\r\nContent-Type: application/octet-stream;"
                    + " name=code.bin\r\nContent-Transfer-Encoding: base64\r\n\r\n" + base64(code) + "--c--\r\n"},
            {"Erin <erin@test.com>", "Sealed for Carol", "carol@test.com", "Content-Type: text/plain\r\n\r\nFor Carol only.\r\n"},
            {"Dave <dave@test.com>", "Plain note", "text/plain", "See you at nine.\r\n"}};
        for (String[] item : mails) {
            if (certs.containsKey(item[2])) {
                CMSEnvelopedDataGenerator sealer = new CMSEnvelopedDataGenerator();
                sealer.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(certs.get(item[2])));
                item[3] = base64(sealer.generate(new CMSProcessableByteArray(item[3].getBytes(StandardCharsets.US_ASCII)),
                        new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded());
                item[2] = "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m\r\n"
                        + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m";
            }
            sent = Math.max(System.currentTimeMillis(), sent + 1000);
            String raw = "From: " + item[0] + "\r\nTo: " + user.getEmail() + "\r\nSubject: " + item[1] + "\r\nDate: "
                    + new jakarta.mail.internet.MailDateFormat().format(new java.util.Date(sent))
                    + "\r\nMIME-Version: 1.0\r\nContent-Type: " + item[2] + "\r\n\r\n" + item[3];
            user.deliver(new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()),
                    new java.io.ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
        }
        return keys;
    }

    private static String base64(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data) + "\r\n";
    }

    private static Fragment content(Activity setup) {
        return setup.getFragmentManager().findFragmentByTag("AccountSetupContent");
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<View> views(Fragment fragment, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(fragment.getView(), type, found);
        return found;
    }

    private static void next(Activity setup) {
        MailScreensTest.tapBar(setup, content(setup).getView().findViewById(R.id.next));
    }

    /**
     * Adds an account as a user would: address and password, "Manual setup", the account type,
     * then the servers on loopback without encryption, the check (first with a wrong password
     * when asked), the options and the names. Returns the new account.
     */
    private Account addByHand(String email, int type, int inPort, int outPort, boolean wrongFirst)
            throws Exception {
        Activity setup = Robolectric.buildActivity(AccountSetupFinal.class,
                AccountSetupFinal.createNewAccountIntent(app)).setup().get();
        View manual = setup.findViewById(R.id.manual_setup);
        assertFalse(manual.isEnabled());
        assertFalse(setup.findViewById(R.id.login).isEnabled());
        ((EditText) setup.findViewById(R.id.account_email)).setText(email);
        ((EditText) setup.findViewById(R.id.account_password)).setText(wrongFirst ? "wrong" : "secret");
        assertTrue(manual.isEnabled());
        MailScreensTest.tapBar(setup, manual);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        Host.settle(5);
        if (wrongFirst) {
            // the server screen's Previous shows its word, and its touch goes back to the address screen
            assertTrue(MailScreensTest.texts(content(setup).getView(), new ArrayList<>()).contains("Incoming server settings"));
            View previous = content(setup).getView().findViewById(R.id.previous);
            assertEquals(List.of("Previous"), MailScreensTest.texts(previous, new ArrayList<>()));
            MailScreensTest.tapBar(setup, previous);
            Host.settle(5);
            assertFalse(MailScreensTest.texts(setup.getWindow().getDecorView(), new ArrayList<>()).contains("Incoming server settings"));
            MailScreensTest.tapBar(setup, setup.findViewById(R.id.manual_setup));
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
            Host.settle(5);
        }

        List<View> fields = views(content(setup), EditText.class);
        ((EditText) fields.get(2)).setText("127.0.0.1");
        ((EditText) fields.get(3)).setText(String.valueOf(inPort));
        ((EditText) fields.get(5)).setText("127.0.0.1");
        ((EditText) fields.get(6)).setText(String.valueOf(outPort));
        for (View spinner : views(content(setup), Spinner.class)) {
            ((Spinner) spinner).setSelection(0);
        }
        next(setup);
        if (wrongFirst) {
            assertTrue(Host.waitFor(() -> setup.getFragmentManager()
                    .findFragmentByTag("CheckSettingsErrorDialog") != null, 30));
            Fragment error = setup.getFragmentManager().findFragmentByTag("CheckSettingsErrorDialog");
            System.out.println("Check of a wrong password: "
                    + Shadows.shadowOf((AlertDialog) ((android.app.DialogFragment) error).getDialog()).getMessage());
            ((android.app.DialogFragment) error).dismiss();
            ((EditText) fields.get(1)).setText("secret");
            next(setup);
        }
        assertTrue(Host.waitFor(() -> content(setup) instanceof AccountSetupOptionsFragment, 30));
        next(setup);
        Host.settle(5);
        assertTrue(content(setup) instanceof AccountSetupNamesFragment);
        List<View> names = views(content(setup), EditText.class);
        ((EditText) names.get(1)).setText("");
        assertFalse(content(setup).getView().findViewById(R.id.next).isEnabled());
        ((EditText) names.get(1)).setText("Alice");
        next(setup);
        assertTrue(Host.waitFor(setup::isFinishing, 30));
        return Account.restoreAccountByAddress(app, email);
    }

    private int inboxCount(Account account) {
        long inbox = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_INBOX);
        return EmailContent.count(app, EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {String.valueOf(inbox)});
    }

    private static StoredMessage onServer(ImapHostManager imap, GreenMailUser user, String folder,
            String subject) throws Exception {
        for (StoredMessage message : imap.getFolder(user, folder).getMessages()) {
            if (subject.equals(message.getMimeMessage().getSubject())) {
                return message;
            }
        }
        return null;
    }

    /** The login-failed notification that the manager shows, or null. */
    private static Notification loginFailed(NotificationManager manager) {
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if ("Login failed".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void aSyncRefusedForThePasswordIsNotifiedAndTheNewPasswordBringsTheMail() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        GreenMailUser[] users = {alice, mail.setUser("bob@example.com", "bob@example.com", "secret")};
        for (int kind : new int[] {IMAP, POP3}) {
            GreenMailUser user = users[kind];
            deliver(user, "Before");
            Account account = addByHand(user.getEmail(), kind, kind == IMAP ? 3143 : 3110, 3025, false);
            assertTrue(Host.waitFor(() -> inboxCount(account) == 1 && Host.syncsRunning() == 0, 60));
            // the server's password changed: a pull is refused, and the login-failed notification names the account
            user.setPassword("changed");
            deliver(user, "After");
            manager.cancelAll();
            app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
            assertTrue(Host.waitFor(() -> loginFailed(manager) != null, 60));
            assertEquals(user.getEmail(), String.valueOf(loginFailed(manager).extras.getCharSequence(Notification.EXTRA_TEXT)));
            // its touch leads to the re-login screen, where the new password brings the mail
            loginFailed(manager).contentIntent.send();
            Preferences.getInstance(app).setFirstEnter(2);
            Activity list = MailScreensTest.start(AllInOneActivity.class, Shadows.shadowOf(app).getNextStartedActivity());
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10));
            AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(MailScreensTest.texts(relogin.getWindow().getDecorView(), new ArrayList<>()).contains("Enter the new password"));
            ((EditText) relogin.findViewById(R.id.account_new_password)).setText("changed");
            MailScreensTest.tapBar(relogin, relogin.getButton(AlertDialog.BUTTON_POSITIVE));
            // the check of the new password ends (its progress closes), and a pull of the Inbox's list brings the mail
            assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 30));
            Host.settle(10);
            MailScreensTest.drag(list, MailScreensTest.find(list.getWindow().getDecorView(),
                    com.android.mail.ui.SwipeableListView.class), -200);
            assertTrue(Host.waitFor(() -> MailScreensTest.rows(list).equals(List.of("After", "Before")), 60));
            Host.settle(10);
        }
    }

    @Test
    public void imapAndPop3AccountsAreAddedByHand() throws Exception {
        deliver(alice, "One");
        deliver(alice, "Two");
        Account imap = addByHand("alice@example.com", IMAP, 3143, 3025, true);
        HostAuth recv = imap.getHostAuthRecv(app);
        assertEquals("imap", recv.protocol);
        assertEquals(3143, recv.port);
        assertEquals("Alice", imap.getSenderName());
        // The options' "Every 15 minutes" reaches the system as the account's periodic sync.
        assertEquals(900, android.content.ContentResolver.getPeriodicSyncs(new android.accounts.Account(
                "alice@example.com", "com.android.email"), EmailContent.AUTHORITY).get(0).period);
        assertTrue(Host.waitFor(() -> inboxCount(imap) == 2, 60));

        GreenMailUser bob = mail.setUser("bob@example.com", "bob@example.com", "secret");
        deliver(bob, "Three");
        deliver(bob, "Four");
        Account pop3 = addByHand("bob@example.com", POP3, 3110, 3025, false);
        assertEquals("pop3", pop3.getHostAuthRecv(app).protocol);
        assertTrue(Host.waitFor(() -> inboxCount(pop3) == 2, 60));
        assertEquals(2, android.accounts.AccountManager.get(app).getAccountsByType("com.android.email").length);
    }

    /** The IMAP reply reader's stream: a block read after a peek at the end gives the end, not a byte. */
    @Test
    public void aBlockReadAfterPeekingTheEndOfAnImapReplyGivesTheEnd() throws Exception {
        com.android.email.PeekableInputStream in =
                new com.android.email.PeekableInputStream(new java.io.ByteArrayInputStream(new byte[0]));
        assertEquals(-1, in.peek());
        assertEquals(-1, in.read(new byte[4], 0, 4));
    }

    /** The unencrypted-port warning, recreated by the system while shown, hands back its check mode on Yes. */
    @Test
    public void theUnencryptedPortWarningKeepsItsCheckModeWhenRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<AccountSetupFinal> controller = Robolectric
                .buildActivity(AccountSetupFinal.class, AccountSetupFinal.createNewAccountIntent(app)).setup();
        HnCustEncryptedPortDialogFragment.newInstance(AccountCheckSettingsFragment.CHECK_OUTGOING)
                .show(controller.get().getFragmentManager(), "HnCustEncryptedPortDialogFragment");
        Host.settle(1);
        Activity setup = controller.recreate().get();
        Host.settle(1);
        ((AlertDialog) ((android.app.DialogFragment) setup.getFragmentManager().findFragmentByTag(
                "HnCustEncryptedPortDialogFragment")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        setup.getFragmentManager().executePendingTransactions();
        assertEquals(AccountCheckSettingsFragment.CHECK_OUTGOING, setup.getFragmentManager()
                .findFragmentByTag("AccountCheckSettingsFragment").getArguments().getInt("checkMode"));
    }

    /**
     * an unread row shows the unread dot, gone once the message was opened by touch, and a
     * row with an attachment shows the attachment icon, one without none.
     */
    @Test
    public void pop3RowsShowTheUnreadDotAndTheAttachmentIcon() throws Exception {
        deliver(alice, "Plain note");
        MimeMessage drawing = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Shed drawing", "",
                mail.getSmtp().getServerSetup());
        drawing.setContent(GreenMailUtil.createMultipartWithAttachment("The drawing.", new byte[300],
                "application/octet-stream", "shed.bin", ""));
        drawing.setSentDate(new java.util.Date(sent + 1000));
        drawing.saveChanges();
        alice.deliver(drawing);
        Account account = addByHand("alice@example.com", POP3, 3110, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 2, 60));
        Preferences.getInstance(app).setFirstEnter(2);
        Activity list = MailScreensTest.start(AllInOneActivity.class, new Intent());
        MailScreensTest.assertRows(List.of("Shed drawing", "Plain note"), list);
        assertEquals(List.of(true, true), marks(list, "Shed drawing"));
        assertEquals(List.of(true, false), marks(list, "Plain note"));
        MailScreensTest.openRow(list, "Shed drawing");
        assertTrue(Host.waitFor(() -> page(list).contains("The drawing."), 10));
        MailScreensTest.back(list.getWindow().getDecorView());
        assertTrue(Host.waitFor(() -> List.of(false, true).equals(marks(list, "Shed drawing")), 10));
        assertEquals(List.of(true, false), marks(list, "Plain note"));
    }

    /** Whether the row with the subject shows the unread dot and the attachment icon (their pictures on the screen). */
    private static List<Boolean> marks(Activity list, String subject) {
        View row = MailScreensTest.row(MailScreensTest.find(list.getWindow().getDecorView(), SwipeableListView.class),
                subject);
        return row == null ? List.of() : List.of(shown(row.findViewById(R.id.unread_dot)),
                shown(row.findViewById(R.id.attachment)));
    }

    /** Whether the image view shows its picture on the screen, with a size. */
    private static boolean shown(View image) {
        return MailScreensTest.shown(image) && ((android.widget.ImageView) image).getDrawable() != null;
    }

    private long messageId(Account account, String subject) {
        try (Cursor cursor = app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {"_id"}, "accountKey=? AND subject=?",
                new String[] {String.valueOf(account.id), subject}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static Uri ui(String path, long id) {
        return Uri.parse("content://" + EmailContent.AUTHORITY + "/" + path + "/" + id);
    }

    /** The notification action for the message (the intent's data names it). */
    private static Intent action(NotificationManager manager, String action, long message) {
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                Intent intent = Shadows.shadowOf(notification.actions[i].actionIntent).getSavedIntent();
                if (action.equals(intent.getAction()) && intent.getData() != null
                        && String.valueOf(message).equals(intent.getData().getLastPathSegment())) {
                    return intent;
                }
            }
        }
        return null;
    }

    /** Drags the list up by touch, half its height at a time, to its end; adds the rows shown on the way. */
    private static void dragToEnd(Activity activity, ListView list, List<String> shown) {
        for (int i = 0; i < 20 && list.canScrollVertically(1); i++) {
            MailScreensTest.drag(activity, list, list.getHeight() / 2);
            MailScreensTest.frames(activity, 500);
            shown.addAll(MailScreensTest.rows(activity));
        }
    }

    @Test
    public void newImapMailIsNotifiedAndMarkedReadFromTheNotification() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // 54 old read mails and "One": the first sync loads the newest 25, which fill the sync window; new mail
        // comes in all the same
        MailFolder serverInbox = mail.getManagers().getImapHostManager().getInbox(alice);
        for (int old = 1; old <= 54; old++) {
            MimeMessage message = GreenMailUtil.createTextEmail("alice@example.com", "carol@example.com",
                    "Old " + old, "", mail.getSmtp().getServerSetup());
            message.setSentDate(new java.util.Date(old * 1000L));
            serverInbox.appendMessage(message, new Flags(Flags.Flag.SEEN), new java.util.Date(old * 1000L));
        }
        deliver(alice, "One");
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 25 && Host.syncsRunning() == 0, 60));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // "One" is read and seen, as its own mark-read action leaves it
        ContentValues seenAndRead = read();
        seenAndRead.put("seen", 1);
        app.getContentResolver().update(ui("uimessage", messageId(account, "One")), seenAndRead, null, null);
        Host.settle(10);
        manager.cancelAll();

        com.hihonor.mail.providers.UiVipMember.saveUiVipMember(app, "bob@example.com", "Bob");
        deliver(alice, "Two");
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> messageId(account, "Two") > 0, 60));
        long two = messageId(account, "Two");
        assertTrue(Host.waitFor(() -> action(manager, "com.android.mail.action.notification.MARK_READ", two) != null, 60));
        // a tap on the VIP mail's group summary shows the account's VIP folder
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                notification.contentIntent.send();
            }
        }
        Preferences.getInstance(app).setFirstEnter(2);
        Activity list = MailScreensTest.start(AllInOneActivity.class, Shadows.shadowOf(app).getNextStartedActivity());
        assertTrue(Host.waitFor(() -> MailScreensTest.shown(list.findViewById(R.id.spinner_name))
                && "VIP".contentEquals(((android.widget.TextView) list.findViewById(R.id.spinner_name)).getText()), 10));
        Intent markRead = action(manager, "com.android.mail.action.notification.MARK_READ", two);
        Robolectric.buildService(NotificationActionIntentService.class, markRead).create().startCommand(0, 1);
        ImapHostManager imap = mail.getManagers().getImapHostManager();
        assertTrue(Host.waitFor(() -> seen(imap, "INBOX", "Two"), 60));
        // the Inbox's list dragged by touch to its end ("Old 31"), then 500 px past it and let go, loads the
        // sync window's 25 older mails: "Old 30" to "Old 6" show at its end
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity inbox = MailScreensTest.start(AllInOneActivity.class, new Intent());
        ListView rows = MailScreensTest.find(inbox.getWindow().getDecorView(), SwipeableListView.class);
        List<String> shown = new ArrayList<>();
        dragToEnd(inbox, rows, shown);
        assertTrue(shown.contains("Old 31") && !shown.contains("Old 30"));
        Host.settle(30);
        MailScreensTest.drag(inbox, rows, 500);
        MailScreensTest.frames(inbox, 1000);
        assertTrue(Host.waitFor(() -> rows.canScrollVertically(1) && Host.syncsRunning() == 0, 30));
        dragToEnd(inbox, rows, shown);
        assertTrue(shown.contains("Old 30"));
        assertEquals("Old 6", MailScreensTest.rows(inbox).get(MailScreensTest.rows(inbox).size() - 1));
    }

    @Test
    @Config(shadows = KeyChainStandIn.class)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPop3MessageDeletedFromItsNotificationStaysInTrash() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        deliver(alice, "One");
        Account account = addByHand("alice@example.com", POP3, 3110, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 1, 60));
        long one = messageId(account, "One");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String delete = "com.android.mail.action.notification.DELETE";
        assertTrue(Host.waitFor(() -> action(manager, delete, one) != null, 60));
        Robolectric.buildService(NotificationActionIntentService.class, action(manager, delete, one))
                .create().startCommand(0, 1);
        long trash = Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_TRASH);
        assertTrue(Host.waitFor(() -> EmailContent.count(app, EmailContent.Message.CONTENT_URI,
                "_id=? AND mailboxKey=?", new String[] {String.valueOf(one), String.valueOf(trash)}) == 1, 10));
        for (int sync = 0; sync < 2; sync++) {
            app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
            Host.settle(10);
        }
        assertEquals(0, inboxCount(account));
        assertEquals(1, EmailContent.count(app, EmailContent.Message.CONTENT_URI, "accountKey=?",
                new String[] {String.valueOf(account.id)}));
        // POP3's S/MIME mail is listed and stored as over IMAP.
        deliverSmime(account, alice);
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 4 && Host.syncsRunning() == 0, 30));
        Preferences.getInstance(app).setFirstEnter(2);
        // a phone the user touches is in touch mode (out of it, a drag does not scroll the list)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        assertSmimeListed(MailScreensTest.start(AllInOneActivity.class, new Intent()), account, 4);
        // gone from the server, they leave the Inbox at the next sync
        mail.getManagers().getImapHostManager().getInbox(alice).deleteAllMessages();
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 0 && Host.syncsRunning() == 0, 30));

        // A POP3 message's attachments (a binary, base64, and a text file) come whole with it: their bars show
        // their size and open as delivered, and a forward by touch takes them to each recipient once at once.
        byte[] shed = new byte[3000];
        new java.util.Random(81).nextBytes(shed);
        byte[] list = "Boards: 12\r\nScrews: 200".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        Multipart parts = GreenMailUtil.createMultipartWithAttachment("The drawing.", shed,
                "application/octet-stream", "shed.bin", "");
        parts.addBodyPart(GreenMailUtil.createMultipartWithAttachment("", list, "text/plain", "list.txt", "").getBodyPart(1));
        MimeMessage drawing = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Shed drawing", "",
                mail.getSmtp().getServerSetup());
        drawing.setContent(parts);
        // sent in September, so its row shows the long date (weekday, date, year and time) beside its star
        drawing.setSentDate(new java.util.GregorianCalendar(2026, java.util.Calendar.SEPTEMBER, 30, 10, 58).getTime());
        drawing.saveChanges();
        alice.deliver(drawing);
        // with S/MIME on, the sync keeps a message over its size limit whole (the S/MIME extension
        // fetched it whole): the chat view shows its attachment with its size, not a load-more control.
        byte[] wall = new byte[30000];
        MimeMessage large = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Wall survey", "",
                mail.getSmtp().getServerSetup());
        Multipart wallParts = GreenMailUtil.createMultipartWithAttachment("The wall.", wall, "application/octet-stream",
                "wall.bin", "");
        // with it comes a picture of the wall, whole with the message as POP3 brings it.
        android.graphics.Bitmap wallPhoto = android.graphics.Bitmap.createBitmap(96, 64, android.graphics.Bitmap.Config.ARGB_8888);
        wallPhoto.eraseColor(android.graphics.Color.rgb(200, 60, 40));
        java.io.ByteArrayOutputStream wallPng = new java.io.ByteArrayOutputStream();
        wallPhoto.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, wallPng);
        wallParts.addBodyPart(GreenMailUtil.createMultipartWithAttachment("", wallPng.toByteArray(), "image/png",
                "wall.png", "").getBodyPart(1));
        large.setContent(wallParts);
        large.saveChanges();
        alice.deliver(large);
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 2, 30));
        Preferences.getInstance(app).setFirstEnter(2);
        Preferences.getInstance(app).setConversationChatMode(true);
        Activity view = MailScreensTest.openRow("Wall survey");
        assertTrue(Host.waitFor(() -> MailScreensTest.texts(view.findViewById(R.id.chat_list), new ArrayList<>())
                .containsAll(List.of("wall.bin", "30.00 kB")), 10));
        // its picture shows in its tile
        assertTrue("the received picture's tile is empty", Host.waitFor(() -> MailScreensTest.pictureShown(
                MailScreensTest.find(view.findViewById(R.id.chat_list), com.hihonor.mail.conversation.attachment.GridImageView.class),
                android.graphics.Color.rgb(200, 60, 40)), 10));
        view.onBackPressed();
        // chat mode off, told to the lists as the settings tell it when they are left (their rows are messages again)
        Preferences.getInstance(app).setConversationChatMode(false);
        app.getContentResolver().notifyChange(com.android.email.provider.EmailProvider.getNotifyUri(), null);
        MailScreensTest.openRow(view, "Shed drawing");
        opensAndForwards(view, List.of("shed.bin, 3.00 kB", "list.txt, 23 B"), List.of(shed, list), null,
                "gina@test.com", "olav@test.com");

        // ---- Without the S/MIME feature (ro.feature.email.smime false) the sync fetches a POP3 message over
        // its size limit (25 600 B) partly: its text's first lines. Opened by touch it shows, and the view's own fetch
        // brings the rest: the text's last line, both photos' bars with their sizes, each opening as delivered, and a
        // forward carrying all of it to each recipient once. Once the message is whole, no load-more control shows.
        // Its text is over 25 000 characters, so the view hides its page until the page has loaded.
        ShadowSystemProperties.override("ro.feature.email.smime", "false");
        ReflectionHelpers.setStaticField(HnUtility.class, "smimeCache", "");
        try {
            StringBuilder notes = new StringBuilder();
            for (int i = 1; i <= 450; i++) {
                notes.append("Note ").append(i).append(": each post of the north field was marked and measured.\r\n");
            }
            byte[] photo1 = new byte[40000];
            byte[] photo2 = new byte[100000];
            new java.util.Random(86).nextBytes(photo1);
            new java.util.Random(87).nextBytes(photo2);
            Multipart photos = GreenMailUtil.createMultipartWithAttachment(notes + "END OF NOTES", photo1, "image/jpeg",
                    "survey1.jpg", "");
            photos.addBodyPart(GreenMailUtil.createMultipartWithAttachment("", photo2, "image/jpeg", "survey2.jpg", "")
                    .getBodyPart(1));
            MimeMessage survey = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Survey photos", "",
                    mail.getSmtp().getServerSetup());
            survey.setContent(photos);
            survey.saveChanges();
            alice.deliver(survey);
            app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
            assertTrue(Host.waitFor(() -> inboxCount(account) == 3 && Host.syncsRunning() == 0, 30));
            assertEquals(2, EmailContent.Message.restoreMessageWithId(app, messageId(account, "Survey photos")).flagLoaded);
            view.onBackPressed();
            // starred from its row, then opened while the server refuses, it shows its first lines; the
            // fetch that failed is asked again when it is opened with the server back (item 2).
            starRow(view, "Survey photos");
            HostAuth recv = refuse(account);
            MailScreensTest.openRow(view, "Survey photos");
            assertTrue(Host.waitFor(() -> page(view).contains("Note 1:") && !Host.serviceTasksRunning(), 10));
            assertFalse(page(view).contains("END OF NOTES"));
            view.onBackPressed();
            recv.port = 3110;
            recv.update(app, recv.toContentValues());
            MailScreensTest.openRow(view, "Survey photos");
            assertTrue(Host.waitFor(() -> page(view).contains("END OF NOTES"), 30));
            // whole, it keeps its star (item 1), and its read state, which the list shows below
            assertEquals("Remove star", star(view));
            List<View> loadMore = new ArrayList<>();
            collect(view.getWindow().getDecorView(), com.hihonor.mail.ui.MessageLoadMoreView.class, loadMore);
            assertTrue(loadMore.stream().noneMatch(MailScreensTest::shown));
            opensAndForwards(view, List.of("survey1.jpg, 40.00 kB", "survey2.jpg, 100 kB"), List.of(photo1, photo2),
                    "END OF NOTES", "ines@site.org", "ugo@site.org");

            // a short text, so the sync's cut leaves the photo's row without data; the message
            // view's fetch brings the message whole and with it the photo's data.
            byte[] plan = new byte[40000];
            byte[] map = new byte[30000];
            new java.util.Random(88).nextBytes(plan);
            new java.util.Random(89).nextBytes(map);
            for (String subject : List.of("Site plan", "Site map")) {
                MimeMessage site = GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", subject, "",
                        mail.getSmtp().getServerSetup());
                site.setContent(GreenMailUtil.createMultipartWithAttachment("The site.", subject.endsWith("plan")
                        ? plan : map, "image/jpeg", subject.endsWith("plan") ? "plan.jpg" : "map.jpg", ""));
                site.saveChanges();
                alice.deliver(site);
            }
            app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
            assertTrue(Host.waitFor(() -> inboxCount(account) == 5 && Host.syncsRunning() == 0, 30));
            view.onBackPressed();
            // "Survey photos" shows read and starred, and the list counts three unread (the two new
            // messages and "Wall survey", seen in the chat view)
            Host.waitFor(() -> MailScreensTest.title(view).equals(List.of("Inbox", "3")), 10);
            assertEquals(List.of("Inbox", "3"), MailScreensTest.title(view));
            View surveyRow = MailScreensTest.row(MailScreensTest.find(view.getWindow().getDecorView(),
                    SwipeableListView.class), "Survey photos");
            assertFalse(surveyRow.findViewById(R.id.unread_dot).isShown());
            assertEquals("Remove star", surveyRow.findViewById(R.id.mark_star_hot_area).getContentDescription());
            MailScreensTest.openRow(view, "Site plan");
            Host.waitFor(() -> {
                List<View> bars = new ArrayList<>();
                collect(view.getWindow().getDecorView(), MessageAttachmentBar.class, bars);
                bars.removeIf(bar -> !MailScreensTest.shown(bar));
                return bars.size() == 1 && MailScreensTest.texts(bars.get(0), new ArrayList<>()).contains("40.00 kB");
            }, 20);
            opensAndForwards(view, List.of("plan.jpg, 40.00 kB"), List.of(plan), null);
            view.onBackPressed();
            // the chat view shows the partly loaded message's load-more control with its text; a
            // tap loads the rest and the control goes. A relay holds the server's answer to its RETR
            // while a pull syncs new mail; the download and the sync take the folder in turn, so both end.
            List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
            java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
            java.net.ServerSocket relay = holdRetr(asked, release);
            recv.port = relay.getLocalPort();
            recv.update(app, recv.toContentValues());
            Preferences.getInstance(app).setConversationChatMode(true);
            try {
                MailScreensTest.openRow(view, "Site map");
                List<View> more = new ArrayList<>();
                assertTrue(Host.waitFor(() -> {
                    more.clear();
                    collect(view.findViewById(R.id.chat_list), com.hihonor.mail.ui.PopLoadMoreView.class, more);
                    more.removeIf(control -> !MailScreensTest.shown(control));
                    return more.size() == 1;
                }, 10));
                assertEquals(List.of("Load more"), MailScreensTest.texts(more.get(0), new ArrayList<>()));
                View item = more.get(0);
                while (item.getParent() != view.findViewById(R.id.chat_list)) {
                    item = (View) item.getParent();
                }
                View attachments = item.findViewById(R.id.message_attachment);
                MailScreensTest.tapBar(view, more.get(0));
                assertTrue(Host.waitFor(() -> asked.stream().anyMatch(line -> line.startsWith("RETR")), 10));
                deliver(alice, "Site notes");
                app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
                // once the pull's sync has come to the Inbox (or the Outbox's, when it goes first, to closing the
                // connection at its end) it waits there for the download, or it asks on the download's connection at
                // once, before the answer comes
                assertTrue(Host.waitFor(() -> Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                        java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith(".Pop3Service")
                                && frame.getMethodName().equals("synchronizeMailboxSynchronous")
                                || frame.getClassName().endsWith(".PopImapSyncAdapterService")
                                && frame.getMethodName().equals("closeConnections"))), 60));
                Host.waitFor(() -> !asked.get(asked.size() - 1).startsWith("RETR"), 1);
                release.countDown();
                // the message's attachments show in the control's place
                assertTrue(Host.waitFor(() -> !MailScreensTest.shown(more.get(0)) && MailScreensTest.shown(attachments), 10));
                view.onBackPressed();
                assertTrue(Host.waitFor(() -> EmailContent.count(app, EmailContent.Message.CONTENT_URI, "subject=?",
                        new String[] {"Site notes"}) == 1, 60));
            } finally {
                release.countDown();
                relay.close();
                Preferences.getInstance(app).setConversationChatMode(false);
            }
        } finally {
            ReflectionHelpers.setStaticField(HnUtility.class, "smimeCache", "");
        }
    }

    /** The data of the message page on the screen ("" when none shows). */
    private static String page(Activity view) {
        List<View> pages = new ArrayList<>();
        collect(view.getWindow().getDecorView(), android.webkit.WebView.class, pages);
        // the host lays a page out without its content's height: the view of the page is on the screen
        return pages.stream().filter(page -> page.isShown()
                        && Shadows.shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL() != null)
                .map(page -> Shadows.shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data)
                .findFirst().orElse("");
    }

    /** What the star of the message on the screen says ("Add star" or "Remove star"). */
    private static CharSequence star(Activity view) {
        List<View> stars = new ArrayList<>();
        collect(view.getWindow().getDecorView(), View.class, stars);
        stars.removeIf(star -> star.getId() != R.id.contact_star || !MailScreensTest.shown(star));
        return stars.get(0).getContentDescription();
    }

    /** Stars the row with the subject by touch on its star, on the screen's next frame. */
    private static void starRow(Activity list, String subject) throws InterruptedException {
        starRow(list, subject, "Remove star");
    }

    /** Touches the star of the row with the subject until its star says {@code says}; the row opens nothing. */
    private static void starRow(Activity list, String subject, String says) throws InterruptedException {
        Host.settle(10);
        MailScreensTest.frames(list, 16);
        View row = MailScreensTest.row(MailScreensTest.find(list.getWindow().getDecorView(), SwipeableListView.class),
                subject);
        MailScreensTest.tapBar(list, row.findViewById(R.id.star));
        assertTrue(says, Host.waitFor(() -> says.contentEquals(MailScreensTest.row(MailScreensTest.find(
                list.getWindow().getDecorView(), SwipeableListView.class), subject)
                .findViewById(R.id.mark_star_hot_area).getContentDescription()), 10));
        Host.settle(10);
        assertTrue("the list shows", MailScreensTest.shown(MailScreensTest.find(list.getWindow().getDecorView(),
                SwipeableListView.class)));
    }

    /**
     * A relay on a loopback port to the POP3 server that holds the server's answers on a connection from its first
     * RETR on until {@code release} opens; the commands that it passes go to {@code asked}.
     */
    private static java.net.ServerSocket holdRetr(List<String> asked, java.util.concurrent.CountDownLatch release)
            throws java.io.IOException {
        java.net.ServerSocket relay = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                java.net.Socket phone = relay.accept();
                java.net.Socket server = new java.net.Socket("127.0.0.1", 3110);
                java.util.concurrent.atomic.AtomicBoolean held = new java.util.concurrent.atomic.AtomicBoolean();
                daemon(() -> {
                    try (phone; server) {
                        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                                phone.getInputStream(), java.nio.charset.StandardCharsets.ISO_8859_1));
                        for (String line; (line = in.readLine()) != null; ) {
                            held.compareAndSet(false, line.startsWith("RETR"));
                            asked.add(line);
                            server.getOutputStream().write((line + "\r\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                        }
                    }
                });
                daemon(() -> {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = server.getInputStream().read(buffer)) > 0; ) {
                        if (held.get()) {
                            release.await();
                        }
                        phone.getOutputStream().write(buffer, 0, n);
                    }
                });
            }
        });
        return relay;
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ended) {
                // the relay or a socket was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Points the account at a loopback port that nothing listens on, so that its server refuses; returns its settings. */
    private HostAuth refuse(Account account) throws Exception {
        HostAuth recv = HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv);
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            recv.port = free.getLocalPort();
        }
        recv.update(app, recv.toContentValues());
        return recv;
    }

    /**
     * The attachment bars on the screen show these names and sizes and each opens by touch as delivered; a forward
     * by touch to the recipients, if given (of one domain), reaches each once at once, with the text, if given, and
     * the files byte for byte.
     */
    private void opensAndForwards(Activity view, List<String> shown, List<byte[]> delivered, String text, String... to)
            throws Exception {
        List<View> bars = new ArrayList<>();
        collect(view.getWindow().getDecorView(), MessageAttachmentBar.class, bars);
        bars.removeIf(bar -> !MailScreensTest.shown(bar));
        List<String> texts = new ArrayList<>();
        for (View bar : bars) {
            texts.add(String.join(", ", MailScreensTest.texts(bar, new ArrayList<>())));
        }
        assertEquals(shown, texts);
        for (int i = 0; i < bars.size(); i++) {
            MailScreensTest.tapBar(view, bars.get(i));
            try (java.io.InputStream in = app.getContentResolver().openInputStream(
                    Shadows.shadowOf(view).getNextStartedActivity().getData())) {
                assertArrayEquals(delivered.get(i), in.readAllBytes());
            }
        }
        if (to.length == 0) {
            return;
        }
        MailScreensTest.tapBar(view, R.id.toolbar_forward_menu);
        MessageCompose forward = ComposeTest.open(Shadows.shadowOf(view).getNextStartedActivity());
        ComposeTest.typeTo(forward, String.join(",", to) + ",");
        ComposeTest.send(forward, null, null);
        String domain = to[0].substring(to[0].indexOf('@') + 1);
        assertTrue(Host.waitFor(() -> mail.getReceivedMessagesForDomain(domain).length == to.length, 10));
        for (String address : to) {
            MailFolder inbox = mail.getManagers().getImapHostManager()
                    .getInbox(mail.getManagers().getUserManager().getUserByEmail(address));
            assertEquals(1, inbox.getMessageCount());
            Multipart got = (Multipart) inbox.getMessages().get(0).getMimeMessage().getContent();
            assertTrue(text == null || GreenMailUtil.getBody(got.getBodyPart(0)).contains(text));
            for (int i = 0; i < delivered.size(); i++) {
                assertArrayEquals(delivered.get(i), got.getBodyPart(i + 1).getInputStream().readAllBytes());
            }
        }

    }

    private static ContentValues read() {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        return values;
    }

    private boolean seen(ImapHostManager imap, String folder, String subject) {
        try {
            StoredMessage message = onServer(imap, alice, folder, subject);
            return message != null && message.getFlags().contains(Flags.Flag.SEEN);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean flagged(ImapHostManager imap, String folder, String subject) {
        try {
            StoredMessage message = onServer(imap, alice, folder, subject);
            return message != null && message.getFlags().contains(Flags.Flag.FLAGGED);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean on(ImapHostManager imap, String folder, String subject) {
        try {
            return onServer(imap, alice, folder, subject) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    @Config(shadows = KeyChainStandIn.class)
    public void messageActionsReachTheImapServer() throws Exception {
        ImapHostManager imap = mail.getManagers().getImapHostManager();
        imap.createMailbox(alice, "Archive");
        deliver(alice, "Trash me");
        deliver(alice, "Delete me");
        deliver(alice, "Move me");
        deliver(alice, "Star me");
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 4, 60));
        Mailbox archive = Mailbox.getMailboxForPath(app, account.id, "Archive");
        assertTrue(archive.isSaved());

        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity list = MailScreensTest.start(AllInOneActivity.class, new Intent());
        MailScreensTest.assertRows(List.of("Star me", "Move me", "Delete me", "Trash me"), list);
        ListView rows = MailScreensTest.find(list.getWindow().getDecorView(), SwipeableListView.class);
        // starred from its row's star, on the screen's next frame; a second touch takes the star off
        starRow(list, "Star me");
        assertTrue(Host.waitFor(() -> flagged(imap, "INBOX", "Star me"), 60));
        starRow(list, "Star me", "Add star");
        assertTrue(Host.waitFor(() -> !flagged(imap, "INBOX", "Star me"), 60));
        starRow(list, "Star me");
        // moved from the list's selection bar: two rows long-pressed, then one tapped again
        MailScreensTest.select(list, "Move me", "Delete me", "Delete me");
        MailScreensTest.tapBar(list, list.findViewById(R.id.toolbar_move_to_menu));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            Object item = targets.getAdapter().getItem(i);
            names.add(item instanceof FolderSelectorAdapter.FolderRow ? ((FolderSelectorAdapter.FolderRow) item).getFolder().name : null);
        }
        assertEquals("each folder once: " + names, names.indexOf("Archive"), names.lastIndexOf("Archive"));
        MailScreensTest.tapBar(ShadowDialog.getLatestDialog(), targets.getChildAt(names.indexOf("Archive") - targets.getFirstVisiblePosition()));
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(list).size() == 3 && !MailScreensTest.rows(list).contains("Move me"), 10));
        // deleted from the list's selection bar
        MailScreensTest.select(list, "Trash me");
        MailScreensTest.tapBar(list, list.findViewById(R.id.toolbar_delete_menu));
        assertTrue(Host.waitFor(() -> !MailScreensTest.rows(list).contains("Trash me"), 10));
        // deleted from its message view
        Activity view = MailScreensTest.openRow("Delete me");
        MailScreensTest.assertMessageView(view, "bob@example.com", "Delete me", "Delete me text");
        MailScreensTest.tapBar(view, R.id.toolbar_delete_menu);

        assertTrue(Host.waitFor(() -> flagged(imap, "INBOX", "Star me"), 60));
        assertTrue(Host.waitFor(() -> on(imap, "Archive", "Move me") && !on(imap, "INBOX", "Move me"), 60));
        assertTrue(Host.waitFor(() -> on(imap, "Trash", "Delete me") && !on(imap, "INBOX", "Delete me"), 60));
        assertTrue(Host.waitFor(() -> on(imap, "Trash", "Trash me") && !on(imap, "INBOX", "Trash me"), 60));

        // "Minutes", over the sync's size limit (25 600 B), is stored partly. Starred from its row and opened
        // while the server refuses, it shows its first part; opened again with the server back, the fetch that failed
        // is asked again and brings it whole (item 2), and it stays starred and read (item 1).
        StringBuilder minutes = new StringBuilder();
        for (int i = 1; i <= 600; i++) {
            minutes.append("Minute ").append(i).append(": the board agreed on the plan for the north field.\r\n");
        }
        deliver(alice, "Minutes", minutes + "END OF MINUTES");
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(list).contains("Minutes"), 60));
        starRow(list, "Minutes");
        HostAuth recv = refuse(account);
        MailScreensTest.openRow(list, "Minutes");
        assertTrue(Host.waitFor(() -> page(list).contains("Minute 1:") && !Host.serviceTasksRunning(), 10));
        assertFalse(page(list).contains("END OF MINUTES"));
        list.onBackPressed();
        recv.port = 3143;
        recv.update(app, recv.toContentValues());
        MailScreensTest.openRow(list, "Minutes");
        assertTrue(Host.waitFor(() -> page(list).contains("END OF MINUTES"), 30));
        assertEquals("Remove star", star(list));
        list.onBackPressed();
        // the list counts one unread message, "Star me"
        Host.waitFor(() -> MailScreensTest.title(list).equals(List.of("INBOX", "1")), 10);
        assertEquals(List.of("INBOX", "1"), MailScreensTest.title(list));
        // the row's dot, shown for an unread message
        assertTrue(MailScreensTest.row(rows, "Star me").findViewById(R.id.unread_dot).isShown());
        assertFalse(MailScreensTest.row(rows, "Minutes").findViewById(R.id.unread_dot).isShown());

        // S/MIME mail is listed, unread, with its sender and subject (an encrypted one's text not
        // shown), stored with its S/MIME bits and kept whole where the message view reads it.
        deliverSmime(account, alice);
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 6 && Host.syncsRunning() == 0, 60));
        // in touch mode, as in the POP3 test, so that a drag scrolls the list
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity inbox = MailScreensTest.start(AllInOneActivity.class, new Intent());
        assertSmimeListed(inbox, account, 5);

        // opened by touch, "Sealed code" is decrypted and shown, "Sealed for Carol" stays
        // hidden, "Signed plan" is verified (dave's certificate is not trusted here), and a copy of it whose text
        // was changed after signing is not.
        java.io.ByteArrayOutputStream copy = new java.io.ByteArrayOutputStream();
        onServer(imap, alice, "INBOX", "Signed plan").getMimeMessage().writeTo(copy);
        alice.deliver(new MimeMessage(GreenMailUtil.getSession(mail.getSmtp().getServerSetup()),
                new java.io.ByteArrayInputStream(copy.toString(StandardCharsets.US_ASCII).replace("Signed plan",
                        "Changed plan").replace("in May.", "in June.").getBytes(StandardCharsets.US_ASCII))));
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 7 && Host.syncsRunning() == 0, 60));
        assertSmimeOpened(inbox, account, "Sealed code", "Decrypting…", null, "The code is 4711.", "code.bin, 300 B");
        assertSmimeOpened(inbox, account, "Sealed for Carol", "Could not decrypt the message.", null, null);
        assertSmimeOpened(inbox, account, "Signed plan", "Checking certificate…",
                "Signature verified, certificate not trusted.", "The shed goes up in May.");
        assertSmimeOpened(inbox, account, "Changed plan", "Checking certificate…", "Signature not verified",
                "The shed goes up in June.");
    }

    /**
     * Opens the message by touch from the list, its row whole on the screen: the toast of its decryption or
     * verification shows, and once the view's load has ended (it shows the page 4 s later), its certificate line
     * shows the status, if any, and its page shows the text, or stays hidden (text null), and the attachment bars
     * given (code.bin's) show and open as delivered. Then back to the list.
     */
    private void assertSmimeOpened(Activity inbox, Account account, String subject, String toast, String status,
            String text, String... bars) throws Exception {
        ShadowToast.reset();
        Host.settle(10);
        ListView list = MailScreensTest.find(inbox.getWindow().getDecorView(), SwipeableListView.class);
        MailScreensTest.backToTop(inbox);
        MailScreensTest.openWholeRow(inbox, list, subject);
        assertTrue(subject, Host.waitFor(() -> ShadowToast.showedToast(toast), 30));
        Host.settle(10);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        List<String> shown = MailScreensTest.texts(inbox.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains(subject));
        for (String line : List.of("Signature verified.", "Signature verified, certificate not trusted.",
                "Signature not verified")) {
            assertEquals(subject + ": " + line, line.equals(status), shown.contains(line));
        }
        // the message's page (its conversation's uri is in the page), shown on the screen
        List<View> pages = new ArrayList<>();
        collect(inbox.getWindow().getDecorView(), android.webkit.WebView.class, pages);
        pages.removeIf(page -> !page.isShown() || Shadows.shadowOf((android.webkit.WebView) page)
                .getLastLoadDataWithBaseURL() == null || !Shadows.shadowOf((android.webkit.WebView) page)
                .getLastLoadDataWithBaseURL().data.contains("/uiconversation/" + messageId(account, subject) + "'"));
        assertEquals(subject, text == null ? 0 : 1, pages.size());
        assertTrue(subject, text == null || Shadows.shadowOf((android.webkit.WebView) pages.get(0))
                .getLastLoadDataWithBaseURL().data.contains(text));
        if (bars.length > 0) {
            opensAndForwards(inbox, List.of(bars), List.of(code), null);
        }
        inbox.onBackPressed();
        // back in the list, an encrypted row still shows its icon and "Encrypted email" in place of
        // its text, also once decrypted; a signed one its sign icon
        Host.settle(10);
        View row = MailScreensTest.wholeRow(inbox, list, subject);
        assertEquals(subject, subject.startsWith("Sealed"), MailScreensTest.shown(row.findViewById(R.id.encrypt))
                && MailScreensTest.texts(row, new ArrayList<>()).contains("Encrypted email"));
        assertEquals(subject, subject.endsWith("plan"), MailScreensTest.shown(row.findViewById(R.id.sign)));
    }

    /**
     * The list shows deliverSmime's mail at its top, unread (the title counts the unread rows), each row, dragged
     * whole onto the screen by touch in turn, with its sender, subject, text and date, an encrypted one's "Encrypted
     * email" in its text's place, and its S/MIME icon (signed, sign; encrypted, encrypt; plain,
     * none); each is stored with its S/MIME bits (signed 1 | 2, encrypted 1 | 0x10), and an S/MIME one is kept whole
     * where the message view reads it.
     */
    private void assertSmimeListed(Activity inbox, Account account, int unread) throws Exception {
        List<String> subjects = List.of("Plain note", "Sealed for Carol", "Sealed code", "Signed plan");
        assertTrue(MailScreensTest.rows(inbox).toString(), Host.waitFor(() -> MailScreensTest.rows(inbox).size() >= 2
                && MailScreensTest.rows(inbox).subList(0, 2).equals(subjects.subList(0, 2)), 10));
        ListView list = MailScreensTest.find(inbox.getWindow().getDecorView(), SwipeableListView.class);
        List<List<String>> shown = List.of(List.of("Dave", "Plain note", "See you at nine."),
                List.of("Erin", "Sealed for Carol", "Encrypted email"), List.of("Bob", "Sealed code", "Encrypted email"),
                List.of("Dave", "Signed plan", "The shed goes up in May."));
        int[] security = {0, 1 | 0x10, 1 | 0x10, 1 | 2};
        for (int at = 0; at < subjects.size(); at++) {
            View row = MailScreensTest.wholeRow(inbox, list, subjects.get(at));
            List<String> rows = MailScreensTest.rows(inbox);
            assertEquals(rows.toString(), at == 0 ? 0 : rows.indexOf(subjects.get(at - 1)) + 1, rows.indexOf(subjects.get(at)));
            List<String> texts = new ArrayList<>(shown.get(at));
            texts.add(new com.android.mail.FormattedDateBuilder(app).formatReceivedDate(EmailContent.Message
                    .restoreMessageWithId(app, messageId(account, subjects.get(at))).timeStamp).toString());
            assertEquals(texts, MailScreensTest.texts(row, new ArrayList<>()));
            assertEquals(subjects.get(at), security[at] == (1 | 2), MailScreensTest.shown(row.findViewById(R.id.sign)));
            assertEquals(subjects.get(at), (security[at] & 0x10) != 0, MailScreensTest.shown(row.findViewById(R.id.encrypt)));
            long id = messageId(account, subjects.get(at));
            assertEquals(subjects.get(at), security[at], EmailContent.Message.restoreMessageWithId(app, id).security & 0x13);
            java.io.File raw = com.android.emailcommon.security.SmimeUtilities.getSmimeFile(app, account.id, id);
            assertEquals(subjects.get(at), security[at] != 0, raw.exists() && new String(
                    java.nio.file.Files.readAllBytes(raw.toPath())).contains("Subject: " + subjects.get(at)));
        }
        View title = (View) inbox.findViewById(R.id.spinner_name).getParent().getParent().getParent();
        assertEquals(String.valueOf(unread), MailScreensTest.texts(title, new ArrayList<>()).get(1));
    }

    private void deliver(String from, String subject) {
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", from, subject, subject + " text",
                mail.getSmtp().getServerSetup()));
    }

    /** The fields of the message's document in the mail index of the device's search service, or null. */
    private static Map<String, Object[]> indexed(long messageId) {
        return Host.searchService() == null ? null
                : Host.searchService().document("com.hihonor.email", String.valueOf(messageId));
    }

    /**
     * The app indexes the IMAP account's mail into the phone's search (the host's search service): the
     * first sync's mail, then new mail and mail deleted on the server at later syncs, as the phone's search
     * finds them there; a row opened in the list counts a click on its document.
     */
    @Test
    public void imapMailIsIndexedIntoThePhonesSearch() throws Exception {
        deliver("Bob <bob@example.com>", "Budget for May");
        deliver("Carol <carol@example.com>", "Lunch on Friday");
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 2, 60));
        long budget = messageId(account, "Budget for May");
        long lunch = messageId(account, "Lunch on Friday");
        assertTrue(Host.waitFor(() -> indexed(budget) != null && indexed(lunch) != null, 60));
        assertEquals("Budget for May", indexed(budget).get("subTitle")[0]);
        assertEquals("bob@example.com", indexed(budget).get("senderEmail")[0]);
        assertEquals("Carol", indexed(lunch).get("senderName")[0]);

        deliver("Bob <bob@example.com>", "Trip in June");
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 3
                && indexed(messageId(account, "Trip in June")) != null, 60));

        // Deleted on the server, the message leaves the Inbox at the next sync, and the index.
        ImapHostManager imap = mail.getManagers().getImapHostManager();
        MailFolder serverInbox = imap.getFolder(alice, "INBOX");
        serverInbox.setFlags(new Flags(Flags.Flag.DELETED), true,
                onServer(imap, alice, "INBOX", "Budget for May").getUid(), null, false);
        serverInbox.expunge();
        app.getContentResolver().query(ui("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 2 && indexed(budget) == null, 60));

        Preferences.getInstance(app).setFirstEnter(2);
        MailScreensTest.openRow("Lunch on Friday");
        assertTrue(Host.waitFor(() -> Host.searchService().clicks("com.hihonor.email", String.valueOf(lunch)) == 1,
                30));
        // Opened, it is read: the index gets its new state.
        assertTrue(Host.waitFor(() -> "1".equals(indexed(lunch).get("flagRead")[0]), 30));
    }

    /**
     * Taps the list's folder title on the screen, once the app's work has ended (a title set again during the
     * tap is taken off the screen and drops its click), and picks the folder with the name; returns the folder
     * names it listed.
     */
    private static List<String> chooseFolder(Activity activity, String name) throws InterruptedException {
        Host.settle(10);
        View title = (View) activity.findViewById(R.id.spinner_name).getParent();
        MailScreensTest.tapBar(activity, title);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        ListView list = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.drawer_pullout)).getListView();
        List<String> names = new ArrayList<>();
        Host.waitFor(() -> {
            names.clear();
            for (int at = 0; list.getAdapter() != null && at < list.getAdapter().getCount(); at++) {
                Object item = list.getAdapter().getItem(at);
                names.add(item instanceof DrawerItem && ((DrawerItem) item).folder != null ? ((DrawerItem) item).folder.name : null);
            }
            return names.contains(name);
        }, 10);
        int at = names.indexOf(name);
        MailScreensTest.tapInPopup(list.getChildAt(at - list.getFirstVisiblePosition()));
        return names;
    }

    @Test
    public void theServersFoldersAreListedOnceAndOpenedFromTheFolderTitle() throws Exception {
        ImapHostManager imap = mail.getManagers().getImapHostManager();
        for (String folder : new String[] {"Sent", "Drafts", "Trash", "Archive"}) {
            imap.createMailbox(alice, folder);
        }
        imap.getFolder(alice, "Sent").store(GreenMailUtil.createTextEmail("bob@example.com", "alice@example.com",
                "Trip", "Booked the train.", mail.getSmtp().getServerSetup()));
        imap.getFolder(alice, "Archive").store(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com",
                "Old news", "From last year.", mail.getSmtp().getServerSetup()));
        deliver(alice, "One");
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 1, 60));

        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity activity = MailScreensTest.start(AllInOneActivity.class, new Intent());
        MailScreensTest.assertRows(List.of("One"), activity);
        // A sync brings mail while the Inbox is open; sorted by subject, it goes after "One".
        deliver(alice, "Two");
        ContentResolver.requestSync(new android.accounts.Account("alice@example.com", "com.android.email"),
                EmailContent.AUTHORITY, new android.os.Bundle());
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(activity).equals(List.of("Two", "One")), 60));
        MailScreensTest.sortBy(activity, "Subject (A to Z)");
        MailScreensTest.assertRows(List.of("One", "Two"), activity);
        // the account's list keeps its other folders under "All folders", which opens them in place
        chooseFolder(activity, "All folders");
        List<String> folders = chooseFolder(activity, "Archive");
        assertEquals(folders.toString(), 1, java.util.Collections.frequency(folders, "Sent"));
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(activity).equals(List.of("Old news")), 60));
        chooseFolder(activity, "Sent");
        assertTrue(Host.waitFor(() -> MailScreensTest.rows(activity).equals(List.of("Trip")), 60));
        for (int type : new int[] {Mailbox.TYPE_SENT, Mailbox.TYPE_DRAFTS, Mailbox.TYPE_TRASH}) {
            assertEquals(1, EmailContent.count(app, Mailbox.CONTENT_URI, "accountKey=? AND type=?",
                    new String[] {String.valueOf(account.id), String.valueOf(type)}));
        }
    }

    /** Taps the folder with the name in the move dialog that shows on the screen. */
    private static void moveTo(String name) throws InterruptedException {
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < targets.getChildCount(); i++) {
            Object item = targets.getAdapter().getItem(targets.getFirstVisiblePosition() + i);
            if (item instanceof FolderSelectorAdapter.FolderRow && name.equals(((FolderSelectorAdapter.FolderRow) item).getFolder().name)) {
                MailScreensTest.tapBar(ShadowDialog.getLatestDialog(), targets.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(name + " is not in the move dialog");
    }

    /** The texts of the message view's page that is on the screen. */
    private static List<String> pageShown(Activity activity) {
        ViewGroup pager = MailScreensTest.find(activity.getWindow().getDecorView(), com.android.mail.browse.ConversationPager.class);
        for (int at = 0; pager != null && at < pager.getChildCount(); at++) {
            if (MailScreensTest.shown(pager.getChildAt(at))) {
                return MailScreensTest.texts(pager.getChildAt(at), new ArrayList<>());
            }
        }
        return List.of();
    }

    /**
     * "Garden plans" opened from the list and moved to Archive from the view's menu (More, Move
     * to): the view moves on to "Bus times", which is marked read, on the server too, and the list's unread count
     * leaves it out. Moved on from the view, "Bus times" leaves for Archive too and the view shows "Tide
     * table", the row after it (not "Message number 100"); after Back and 2 s, "Message number 100" opened by touch
     * and deleted from the view shows "Message number 101", and that one, the list's last, deleted too, the list shows.
     */
    @Test
    public void theMessageShownAfterAMoveFromTheViewIsMarkedRead() throws Exception {
        ImapHostManager imap = mail.getManagers().getImapHostManager();
        imap.createMailbox(alice, "Archive");
        for (String subject : new String[] {"Message number 101", "Message number 100", "Tide table", "Bus times", "Garden plans"}) {
            deliver(alice, subject);
        }
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 5 && Mailbox.getMailboxForPath(app, account.id, "Archive").isSaved(), 60));

        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        Activity list = MailScreensTest.start(AllInOneActivity.class, new Intent());
        MailScreensTest.assertRows(List.of("Garden plans", "Bus times", "Tide table", "Message number 100"), list);
        MailScreensTest.openRow(list, "Garden plans");
        MailScreensTest.assertMessageView(list, "bob@example.com", "Garden plans", "Garden plans text");
        MailScreensTest.overflow(list, "Move to");
        moveTo("Archive");
        assertTrue(Host.waitFor(() -> on(imap, "Archive", "Garden plans") && !on(imap, "INBOX", "Garden plans"), 60));
        assertTrue(Host.waitFor(() -> pageShown(list).containsAll(List.of("Bus times", "bob@example.com")), 10));
        assertTrue(Host.waitFor(() -> seen(imap, "INBOX", "Bus times"), 60));
        assertFalse(seen(imap, "INBOX", "Tide table"));
        MailScreensTest.overflow(list, "Move to");
        moveTo("Archive");
        Host.waitFor(() -> pageShown(list).contains("Tide table"), 10);
        assertTrue(pageShown(list).toString(), pageShown(list).contains("Tide table"));
        MailScreensTest.back(list.getWindow().getDecorView());
        MailScreensTest.assertRows(List.of("Tide table", "Message number 100", "Message number 101"), list);
        Host.waitFor(() -> MailScreensTest.title(list).equals(List.of("INBOX", "2")), 10);
        assertEquals(List.of("INBOX", "2"), MailScreensTest.title(list));
        Host.waitFor(() -> false, 2);
        MailScreensTest.openRow(list, "Message number 100");
        MailScreensTest.tapBar(list, R.id.toolbar_delete_menu);
        Host.waitFor(() -> pageShown(list).contains("Message number 101"), 10);
        assertTrue(pageShown(list).toString(), pageShown(list).contains("Message number 101"));
        MailScreensTest.tapBar(list, R.id.toolbar_delete_menu);
        MailScreensTest.assertRows(List.of("Tide table"), list);
        assertTrue(Host.waitFor(() -> on(imap, "Archive", "Bus times") && on(imap, "Trash", "Message number 101"), 60));
    }

    /**
     * with the app in front showing Sent, a touch on new mail's notification opens it, and one
     * Back shows the Inbox's list, the app staying in front. Whether the list starts before or after the message
     * shows is a race, so new mail is opened from its notification ten times.
     */
    @Test
    public void backFromAMessageOpenedFromItsNotificationShowsTheInbox() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        deliver(alice, "Tide table");
        Account account = addByHand("alice@example.com", IMAP, 3143, 3025, false);
        assertTrue(Host.waitFor(() -> inboxCount(account) == 1 && Host.syncsRunning() == 0, 60));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        List<org.robolectric.android.controller.ActivityController<AllInOneActivity>> front = new ArrayList<>();
        front.add(Robolectric.buildActivity(AllInOneActivity.class, new Intent()).setup());
        List<String> inbox = new ArrayList<>(List.of("Tide table"));
        for (int run = 1; run <= 10; run++) {
            Activity shown = front.get(0).get();
            assertTrue(Host.waitFor(() -> MailScreensTest.title(shown).contains("INBOX"), 10));
            chooseFolder(shown, "Sent");
            assertTrue(Host.waitFor(() -> MailScreensTest.title(shown).contains("Sent"), 10));
            String subject = "Ferry tickets " + run;
            deliver(alice, subject);
            ContentResolver.requestSync(new android.accounts.Account("alice@example.com", "com.android.email"),
                    EmailContent.AUTHORITY, new android.os.Bundle());
            assertTrue(Host.waitFor(() -> messageId(account, subject) > 0, 60));
            String id = String.valueOf(messageId(account, subject));
            android.app.PendingIntent[] touched = {null};
            assertTrue(Host.waitFor(() -> {
                for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
                    Intent intent = notification.contentIntent == null ? null
                            : Shadows.shadowOf(notification.contentIntent).getSavedIntent();
                    touched[0] = intent != null && intent.getData() != null
                            && id.equals(intent.getData().getLastPathSegment()) ? notification.contentIntent : touched[0];
                }
                return touched[0] != null;
            }, 60));
            // the touch clears the app's task: the screen in front goes, and a new one shows the message
            touched[0].send();
            front.get(0).pause();
            front.add(0, Robolectric.buildActivity(AllInOneActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup());
            front.remove(1).stop().destroy();
            Activity opened = front.get(0).get();
            MailScreensTest.assertMessageView(opened, "bob@example.com", subject, subject + " text");
            MailScreensTest.back(opened.getWindow().getDecorView());
            inbox.add(0, subject);
            assertTrue(run + ": " + MailScreensTest.rows(opened), Host.waitFor(() -> MailScreensTest.rows(opened).size() > 1
                    && MailScreensTest.rows(opened).subList(0, 2).equals(inbox.subList(0, 2)), 5));
            assertEquals("INBOX", MailScreensTest.title(opened).get(0));
            assertFalse(Shadows.shadowOf(opened).isTaskMovedToBack());
        }
    }
}
