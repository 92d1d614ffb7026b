package com.hihonor.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.email.R;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.compose.JavaScriptInterface;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The compose screen: recipients typed into To, sending, replies, drafts and shares. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    private Application app;
    private GreenMail greenMail;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Free ports on loopback: other runs on this machine may hold the usual ones.
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort()});
        greenMail.start();
        greenMail.setUser("alice@example.com", "alice", "secret");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private Account account(String protocol, int port) {
        HostAuth recv = new HostAuth();
        recv.setConnection(protocol, "127.0.0.1", port, 0);
        recv.setLogin("alice", "secret");
        HostAuth send = new HostAuth();
        send.setConnection("smtp", "127.0.0.1", greenMail.getSmtp().getPort(), 0);
        send.setLogin("alice", "secret");
        Account account = new Account();
        account.displayName = "Alice";
        account.emailAddress = "alice@example.com";
        account.senderName = "Alice";
        account.hostAuthRecv = recv;
        account.hostAuthSend = send;
        account.isDefault = true;
        // The system account that the app's setup adds beside its own row.
        AccountManager.get(app).addAccountExplicitly(
                new android.accounts.Account(account.emailAddress, "com.android.email"), "secret", null);
        account.save(app);
        return account;
    }

    private MessageCompose open(Intent intent) {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return compose;
    }

    /** Lets background work and what it posts to the main thread finish. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void type(EmailChipsContainer field, String text) {
        android.widget.EditText edit = field.getEditText();
        edit.requestFocus();
        // As a keyboard types: one character after another through the field's input connection.
        android.view.inputmethod.InputConnection input =
                edit.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        for (char c : text.toCharArray()) {
            input.commitText(String.valueOf(c), 1);
        }
        settle();
        System.out.println("DBG text=[" + edit.getText() + "] chips=" + field.getAddresses());
    }

    @Test
    public void recipientsTypedBecomeChipsAndEmptyToIsRefused() {
        account("imap", greenMail.getImap().getPort());
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        System.out.println("DBG account=" + compose.mAccount + " id=" + Account.getDefaultAccountId(app) + " finishing=" + compose.isFinishing());
        compose.sendMessage();
        assertEquals(app.getString(R.string.message_compose_error_no_recipients), ShadowToast.getTextOfLatestToast());
        assertTrue(!compose.isFinishing());

        type(compose.mToView, "bob@test.com,");
        type(compose.mToView, "carol@test.com,");
        assertEquals(2, compose.mToView.getAddresses().size());
    }
}
