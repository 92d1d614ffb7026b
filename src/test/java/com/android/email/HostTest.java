package com.android.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;

import com.android.email.activity.setup.AccountSetupFinal;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.mail.utils.SyncUtils;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host plays the system's part: the app's bound ImapService answers its proxy, the account
 * that setup saves stands in AccountManager through the app's authenticator, and the sync that it
 * requests runs the app's sync adapter against GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    private static final ServerSetup IMAP = new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP);
    private static final ServerSetup SMTP = new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        greenMail = new GreenMail(new ServerSetup[] {IMAP, SMTP});
        greenMail.start();
        GreenMailUser user = greenMail.setUser("alice@example.com", "alice", "secret");
        user.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Lunch",
                "See you at noon.", SMTP));
        greenMail.getManagers().getImapHostManager().createMailbox(user, "Work");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private static HostAuth hostAuth(String protocol, int port) {
        HostAuth hostAuth = new HostAuth();
        hostAuth.setConnection(protocol, "127.0.0.1", port, 0);
        hostAuth.setLogin("alice", "secret");
        return hostAuth;
    }

    /** Runs the work off the main thread, as the app does, while time passes on the main looper. */
    private static <T> T inBackground(java.util.concurrent.Callable<T> work) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                result.set(work.call());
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

    @Test
    public void savedAccountStandsInAccountManagerAndItsSyncBringsMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.displayName = "Alice";
        account.emailAddress = "alice@example.com";
        account.hostAuthRecv = hostAuth("imap", IMAP.getPort());
        account.hostAuthSend = hostAuth("smtp", SMTP.getPort());
        Method save = AccountSetupFinal.class.getDeclaredMethod("saveAccount",
                android.content.Context.class, Account.class);
        save.setAccessible(true);
        long id = inBackground(() -> (Long) save.invoke(null, app, account));
        assertTrue(id > 0);
        assertArrayEquals(new android.accounts.Account[] {
                        new android.accounts.Account("alice@example.com", "com.android.email")},
                AccountManager.get(app).getAccountsByType("com.android.email"));

        // The sync that saving requested lists GreenMail's folders through the bound ImapService.
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
        long inbox;
        try (Cursor c = app.getContentResolver().query(Mailbox.CONTENT_URI, new String[] {"_id", "serverId"},
                "accountKey=? and serverId in (?, ?)", new String[] {Long.toString(id), "INBOX", "Work"}, "serverId")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            inbox = c.getLong(0);
        }
        // The list's refresh requests a sync of the Inbox; it brings GreenMail's message.
        SyncUtils.startSync(app, new android.accounts.Account("alice@example.com", "com.android.email"), inbox,
                EmailContent.AUTHORITY, null);
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 60));
        try (Cursor c = app.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {"subject"}, "mailboxKey=?", new String[] {Long.toString(inbox)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lunch", c.getString(0));
        }
    }

    /** Closing a stream that the provider opened needs java.io opened to Robolectric (surefire's argLine). */
    @Test
    public void attachmentThroughTheProviderReadsAsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "Numbers".getBytes());
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        attachment.contentUri = "content://" + EmailContent.AUTHORITY + "/attachment/cachedFile?filePath="
                + file.getAbsolutePath();
        assertTrue(attachment.isSaved(app));
    }
}
