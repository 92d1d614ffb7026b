package com.hihonor.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.email.Host;
import com.android.mail.compose.ComposeActivity;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.email.R;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.mail.compose.JavaScriptInterface;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The compose screen through the start's host: recipients typed, sending, replies, drafts and shares. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    private Application app;
    private GreenMail greenMail;
    private GreenMailUser alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Free ports on loopback: other runs on this machine may hold the usual ones.
        greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort()});
        greenMail.start();
        alice = greenMail.setUser("alice@example.com", "alice", "secret");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /** An account as the app's setup leaves it: its row, its system account and its system mailboxes. */
    private Account account(boolean pop3) {
        HostAuth recv = new HostAuth();
        recv.setConnection(pop3 ? "pop3" : "imap", "127.0.0.1",
                pop3 ? greenMail.getPop3().getPort() : greenMail.getImap().getPort(), 0);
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
        android.accounts.Account system = new android.accounts.Account(account.emailAddress, "com.android.email");
        AccountManager.get(app).addAccountExplicitly(system, "secret", null);
        ContentResolver.setSyncAutomatically(system, EmailContent.AUTHORITY, true);
        account.save(app);
        Bundle extras = new Bundle();
        extras.putLong("account_id", account.id);
        app.getContentResolver().call(EmailContent.CONTENT_URI, "createSystemMailboxIfNeeded", null, extras);
        return account;
    }

    private static MessageCompose open(Intent intent) throws Exception {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        Host.settle(5);
        return compose;
    }

    /** As a keyboard types: one character after another through the field's input connection. */
    private static void type(EmailChipsContainer field, String text) throws Exception {
        EditText edit = field.getEditText();
        edit.requestFocus();
        InputConnection input = edit.onCreateInputConnection(new EditorInfo());
        for (char c : text.toCharArray()) {
            input.commitText(String.valueOf(c), 1);
        }
        Host.settle(5);
    }

    /**
     * The editor page hands its document to the app when asked (getHtml); Robolectric's WebView
     * runs no script, so here the page answers with the document it was given.
     */
    private static void pageAnswers(EditableWebView editor) {
        JavaScriptInterface page = (JavaScriptInterface) Shadows.shadowOf(editor).getJavascriptInterface("aliasInHtml");
        page.getHtml(Shadows.shadowOf(editor).getLastLoadDataWithBaseURL().data);
    }

    private static String shown(EditableWebView editor) {
        return Shadows.shadowOf(editor).getLastLoadDataWithBaseURL().data;
    }

    private File file(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Waits, with time passing on the main looper, until the server holds that many deliveries. */
    private boolean received(int deliveries) throws Exception {
        return Host.waitFor(() -> greenMail.getReceivedMessages().length >= deliveries, 30);
    }

    /** The account as the mail screens hold it (the UI provider's row). */
    private com.android.mail.providers.Account uiAccount(long accountId) {
        try (Cursor c = app.getContentResolver().query(EmailProvider.uiUri("uiaccount", accountId),
                null, null, null, null)) {
            c.moveToFirst();
            return new com.android.mail.providers.Account(c);
        }
    }

    /** The screen that an intent naming ComposeActivity opens: the alias's target. */
    private MessageCompose openCompose(Intent intent) throws Exception {
        assertEquals(MessageCompose.class.getName(), Host.activityClass(app, intent.getComponent()));
        return open(intent);
    }

    private long messageId(String subject, int mailboxType, long accountId) {
        long mailbox = Mailbox.findMailboxOfType(app, accountId, mailboxType);
        try (Cursor c = app.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[] {"_id"},
                "subject=? and mailboxKey=?", new String[] {subject, String.valueOf(mailbox)}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private int count(long accountId, int mailboxType) {
        long mailbox = Mailbox.findMailboxOfType(app, accountId, mailboxType);
        try (Cursor c = app.getContentResolver().query(EmailContent.Message.CONTENT_URI, new String[] {"_id"},
                "mailboxKey=?", new String[] {String.valueOf(mailbox)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void newMessageToTwoTypedRecipientsWithAFileArrivesAtBothAndIsFiledInSent() throws Exception {
        Account account = account(true);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "bob@test.com,");
        type(compose.mToView, "carol@test.com,");
        assertEquals(2, compose.mToView.getAddresses().size());
        compose.subjectView.setText("Plans");
        compose.bodyView.setHtmlContent("<div>See the notes.</div>");
        compose.onAttachmentTypeSelected(2);
        ShadowActivity screen = Shadows.shadowOf(compose);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        screen.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("notes.txt", "Bring maps."))));
        Host.settle(5);
        assertEquals("notes.txt", compose.mAttachments.get(0).fileName);

        compose.sendMessage();
        pageAnswers(compose.bodyView);
        assertTrue(compose.isFinishing());
        assertTrue(received(2));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Plans", received.getSubject());
        assertEquals(2, received.getAllRecipients().length);
        Multipart parts = (Multipart) received.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("See the notes."));
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertTrue(Host.waitFor(() -> count(account.id, Mailbox.TYPE_SENT) == 1, 20));
        assertEquals(0, count(account.id, Mailbox.TYPE_OUTBOX));
    }

    @Test
    public void emptyToIsRefused() throws Exception {
        Account account = account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        compose.subjectView.setText("Nobody");
        compose.sendMessage();
        assertEquals(app.getString(R.string.message_compose_error_no_recipients), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        assertEquals(0, count(account.id, Mailbox.TYPE_OUTBOX));
    }

    @Test
    public void replyReplyAllAndForwardOfASyncedMessageCarryTheQuotedText() throws Exception {
        Account account = account(true);
        MimeMessage trip = GreenMailUtil.createTextEmail("alice@example.com", "dave@test.com", "Trip",
                "Train at nine.", greenMail.getSmtp().getServerSetup());
        trip.addRecipients(jakarta.mail.Message.RecipientType.CC, "erin@test.com");
        alice.deliver(trip);
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> messageId("Trip", Mailbox.TYPE_INBOX, account.id) > 0, 30));
        Uri message = EmailProvider.uiUri("uimessage", messageId("Trip", Mailbox.TYPE_INBOX, account.id));
        com.android.mail.providers.Account ui = uiAccount(account.id);

        MessageCompose reply = openCompose(ComposeActivity.createReplyIntent(app, ui, message, false));
        assertEquals("dave@test.com", reply.mToView.getAddresses().get(0).getAddress());
        assertEquals(app.getString(R.string.reply_subject_label) + "Trip", reply.subjectView.getText().toString());
        reply.sendMessage();
        pageAnswers(reply.quotedView);
        pageAnswers(reply.bodyView);
        assertTrue(received(1));

        MessageCompose replyAll = openCompose(ComposeActivity.createReplyIntent(app, ui, message, true));
        assertEquals("erin@test.com", replyAll.mCcView.getAddresses().get(0).getAddress());
        replyAll.sendMessage();
        pageAnswers(replyAll.quotedView);
        pageAnswers(replyAll.bodyView);
        assertTrue(received(3));

        Intent forwardIntent = ComposeActivity.createReplyIntent(app, ui, message, false)
                .setAction(MessageCompose.ACTION_FORWARD);
        MessageCompose forward = openCompose(forwardIntent);
        assertTrue(forward.mToView.getAddresses().isEmpty());
        type(forward.mToView, "frank@test.com,");
        forward.sendMessage();
        pageAnswers(forward.quotedView);
        pageAnswers(forward.bodyView);
        assertTrue(received(4));
        for (MimeMessage sent : greenMail.getReceivedMessages()) {
            assertTrue(sent.getSubject(), sent.getSubject().endsWith("Trip"));
            assertTrue(GreenMailUtil.getBody(sent).contains("Train at nine."));
        }
    }

    @Test
    public void savedDraftReopensWithItsFields() throws Exception {
        Account account = account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "bob@test.com,");
        compose.subjectView.setText("Later");
        compose.bodyView.setHtmlContent("<div>Half written.</div>");
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST + 1);
        pageAnswers(compose.bodyView);
        assertTrue(Host.waitFor(() -> messageId("Later", Mailbox.TYPE_DRAFTS, account.id) > 0, 20));

        ComposeActivity.launchEditDraft(app, uiAccount(account.id), messageId("Later", Mailbox.TYPE_DRAFTS, account.id));
        MessageCompose draft = openCompose(Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals("bob@test.com", draft.mToView.getAddresses().get(0).getAddress());
        assertEquals("Later", draft.subjectView.getText().toString());
        assertTrue(shown(draft.bodyView).contains("Half written."));
    }

    @Test
    public void mailtoFillsTheScreenAndWithoutAnAccountTheScreenCloses() throws Exception {
        Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@test.com?subject=Hi&body=Hello%20there"));
        assertTrue(open(mailto).isFinishing());

        account(false);
        MessageCompose compose = open(mailto);
        assertEquals(new Address("bob@test.com"), compose.mToView.getAddresses().get(0));
        assertEquals("Hi", compose.subjectView.getText().toString());
        assertTrue(shown(compose.bodyView).contains("Hello there"));
    }

    @Test
    public void sendMultipleFromAnotherAppFillsTheScreen() throws Exception {
        account(false);
        java.util.ArrayList<Uri> files = new java.util.ArrayList<>();
        files.add(Uri.fromFile(file("a.txt", "one")));
        files.add(Uri.fromFile(file("b.pdf", "two")));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putExtra(Intent.EXTRA_EMAIL, new String[] {"bob@test.com"})
                .putExtra(Intent.EXTRA_SUBJECT, "Files")
                .putExtra(Intent.EXTRA_TEXT, "Both attached.")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        MessageCompose compose = open(share);
        assertEquals("bob@test.com", compose.mToView.getAddresses().get(0).getAddress());
        assertEquals("Files", compose.subjectView.getText().toString());
        assertTrue(shown(compose.bodyView).contains("Both attached."));
        assertEquals(2, compose.mAttachments.size());
        for (EmailContent.Attachment attachment : compose.mAttachments) {
            assertEquals(attachment.fileName.endsWith(".pdf") ? "application/pdf" : "text/plain", attachment.mimeType);
        }
    }
}
