package com.hihonor.email.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.Host;
import com.android.email.KeyChainStandIn;
import com.android.email.Preferences;
import com.android.email.activity.MailScreensTest;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.security.SmimeControllerFactory;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.utils.Utils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.email.R;
import com.hihonor.handoff.service.HandoffService;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.mail.compose.JavaScriptInterface;
import com.hihonor.mail.conversation.ChatSendItemView;
import com.hihonor.work.activity.AllInOneActivity;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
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
    public void tearDown() throws Exception {
        // The syncs the test started end before their server goes.
        Host.waitFor(() -> Host.syncsRunning() == 0, 30);
        Host.answerPages();
        greenMail.stop();
    }

    /** An account as the app's setup leaves it: its row, its system account and its system mailboxes. */
    private Account account(boolean pop3) throws Exception {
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
        Host.saveAccount(app, account);
        return account;
    }

    public static MessageCompose open(Intent intent) throws Exception {
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, intent).setup().get();
        Host.settle(5);
        return compose;
    }

    /** As a keyboard types: one character after another through the field's input connection. */
    private static void type(EmailChipsContainer field, String text) throws Exception {
        type(field.getEditText(), text);
    }

    private static void type(EditText edit, String text) throws Exception {
        edit.requestFocus();
        InputConnection input = edit.onCreateInputConnection(new EditorInfo());
        for (char c : text.toCharArray()) {
            input.commitText(String.valueOf(c), 1);
        }
        Host.settle(5);
    }

    /**
     * The editor page hands its document to the app when asked (getHtml); Robolectric's WebView
     * runs no script, so here the page, once the app asked it, answers with the document it was given.
     */
    private static void pageAnswers(EditableWebView editor) {
        assertEquals("javascript:window.aliasInHtml.getHtml(document.documentElement.outerHTML);",
                Shadows.shadowOf(editor).getLastLoadedUrl());
        JavaScriptInterface page = (JavaScriptInterface) Shadows.shadowOf(editor).getJavascriptInterface("aliasInHtml");
        page.getHtml(Shadows.shadowOf(editor).getLastLoadDataWithBaseURL().data);
    }

    /** For ExchangeTest: types the recipient, and sends what the screen holds, its pages answering. */
    public static void typeTo(MessageCompose compose, String address) throws Exception {
        type(compose.mToView, address);
    }

    public static void send(MessageCompose compose, String subject, String html) {
        if (subject != null) {
            compose.subjectView.setText(subject);
            compose.bodyView.setHtmlContent(html);
        }
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        if (Shadows.shadowOf(compose.quotedView).getLastLoadDataWithBaseURL() != null) {
            pageAnswers(compose.quotedView);
        }
        pageAnswers(compose.bodyView);
    }

    /** The row's first recipient and count of the rest, as the row shows them. */
    private static String firstChip(EmailChipsContainer row) {
        TextView first = row.findViewById(R.id.chips_first);
        assertTrue(MailScreensTest.shown(first));
        return first.getText().toString();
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

    /** What the server received from the app (mail put into alice's mailbox aside). */
    private List<MimeMessage> sent() {
        List<MimeMessage> sent = new ArrayList<>();
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            try {
                if (message.getFrom()[0].toString().contains("alice@example.com")) {
                    sent.add(message);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw new AssertionError(e);
            }
        }
        return sent;
    }

    /** The number of messages in that recipient's mailbox on the server. */
    private int copies(String address) throws Exception {
        return greenMail.getManagers().getImapHostManager()
                .getInbox(greenMail.getManagers().getUserManager().getUserByEmail(address)).getMessageCount();
    }

    /** Waits, with time passing on the main looper, until the server holds that many deliveries. */
    private boolean received(int deliveries) throws Exception {
        return Host.waitFor(() -> sent().size() >= deliveries, 30);
    }

    /** The account as the mail screens hold it (the UI provider's row). */
    public static com.android.mail.providers.Account uiAccount(long accountId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                EmailProvider.uiUri("uiaccount", accountId), null, null, null, null)) {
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

    /** Taps the attach item and, in its dialog, the app of that label; returns what the app is asked for. */
    private static ShadowActivity.IntentForResult attachFrom(MessageCompose compose, String label) throws Exception {
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST + 2);
        Host.settle(5);
        android.app.DialogFragment dialog = (android.app.DialogFragment) compose.getFragmentManager()
                .findFragmentByTag("AttachmentTypeSelectDialog");
        android.widget.GridView grid = dialog.getDialog().findViewById(R.id.attselectgridview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((AttachmentTypeSelectorAdapter$IconListItem) grid.getAdapter().getItem(i)).label);
        }
        assertTrue(shown.toString(), shown.containsAll(List.of("Gallery", "Camera", "Files")));
        int row = shown.indexOf(label);
        MailScreensTest.tapBar(dialog.getDialog(), grid.getChildAt(row - grid.getFirstVisiblePosition()));
        return Shadows.shadowOf(compose).getNextStartedActivityForResult();
    }

    /** An attachment part whose file can no longer be read fails its write instead of going out empty. */
    @Test
    public void anAttachmentPartThatCannotBeReadFailsItsWrite() {
        org.junit.Assert.assertThrows(com.android.emailcommon.mail.MessagingException.class, () ->
                new com.android.email.mail.internet.AttachmentBinaryBody(app, Uri.fromFile(
                        new java.io.File(app.getCacheDir(), "gone.pdf"))).writeTo(new java.io.ByteArrayOutputStream()));
    }

    @Test
    public void newMessageToTwoTypedRecipientsWithAFileArrivesAtBothAndIsFiledInSent() throws Exception {
        Host.putPickers(app);
        Account account = account(true);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        // A mistake left in To before the chips, the Subject tapped and To again: each chip is sent once.
        type(compose.mToView, "frank@");
        MailScreensTest.tapBar(compose, compose.subjectView);
        MailScreensTest.tapBar(compose, compose.mToView.getEditText());
        type(compose.mToView, "bob@test.com,");
        type(compose.mToView, "carol@test.com,");
        assertEquals(2, compose.mToView.getAddresses().size());
        compose.subjectView.setText("Plans");
        compose.bodyView.setHtmlContent("<div>See the notes.</div>");
        ShadowActivity.IntentForResult pick = attachFrom(compose, "Files");
        Shadows.shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("notes.txt", "Bring maps."))));
        Host.settle(5);
        assertEquals("notes.txt", compose.mAttachments.get(0).fileName);

        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(compose.bodyView);
        assertTrue(compose.isFinishing());
        assertTrue(received(2));
        MimeMessage received = sent().get(0);
        assertEquals("Plans", received.getSubject());
        assertEquals(2, received.getAllRecipients().length);
        assertEquals("bob@test.com, carol@test.com", received.getHeader("To")[0]);
        assertEquals(List.of(1, 1), List.of(copies("bob@test.com"), copies("carol@test.com")));
        Multipart parts = (Multipart) received.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("See the notes."));
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertTrue(Host.waitFor(() -> count(account.id, Mailbox.TYPE_SENT) == 1, 20));
        assertEquals(0, count(account.id, Mailbox.TYPE_OUTBOX));
    }

    /**
     * The attach dialog lists the device's gallery and camera; a picture picked in the gallery and
     * one taken with the camera are attached and sent.
     */
    @Test
    public void picturesFromTheGalleryAndTheCameraOfTheAttachDialogAreSent() throws Exception {
        // The app's FileProvider (and HnUtils's storage path, where the camera's capture goes) keeps the
        // folders of the first application that used it for the JVM's life; this test's application has
        // its own, as a new process on a device would.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        java.lang.reflect.Field storage = com.hihonor.emailcommon.utility.HnUtils.class.getDeclaredField("storagePath");
        storage.setAccessible(true);
        storage.set(null, null);
        Host.putPickers(app);
        account(true);
        MessageCompose compose = composeTo("Photos", "Two pictures.");
        List<String> sources = List.of("Gallery", "Camera");
        for (String source : sources) {
            ShadowActivity.IntentForResult pick = attachFrom(compose, source);
            Activity picker = Host.open(pick.intent);
            if ("Gallery".equals(source)) {
                android.widget.ListView pictures = (android.widget.ListView)
                        ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals("Harbour.png", pictures.getAdapter().getItem(0));
                MailScreensTest.tapBar(picker, pictures.getChildAt(0));
            }
            Shadows.shadowOf(compose).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(),
                    Shadows.shadowOf(picker).getResultIntent());
            assertTrue(Host.waitFor(() -> compose.mAttachments.size() == sources.indexOf(source) + 1, 10));
        }
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        // Asked for the pictures' size, the user keeps them as they are.
        assertTrue(Host.waitFor(() -> compose.getFragmentManager().findFragmentByTag("ResizeImageDialogFragment") != null, 10));
        Shadows.shadowOf((android.app.AlertDialog) ((android.app.DialogFragment) compose.getFragmentManager()
                .findFragmentByTag("ResizeImageDialogFragment")).getDialog()).clickOnItem(3);
        pageAnswers(compose.bodyView);
        assertTrue(received(1));
        Multipart parts = (Multipart) sent().get(0).getContent();
        assertEquals(3, parts.getCount());
        assertEquals("Harbour.png", parts.getBodyPart(1).getFileName());
        assertTrue(parts.getBodyPart(1).getContentType().startsWith("image/png"));
        assertTrue(parts.getBodyPart(2).getFileName().startsWith("IMG_"));
        assertTrue(parts.getBodyPart(2).getSize() > 0);
    }

    /** The body editor given focus, as a tap on its page gives it on a device (the host's WebView takes none by touch). */
    private static void focusBody(MessageCompose compose) throws Exception {
        compose.bodyView.requestFocus();
        // The page answers the html that the focus asks for, as it does on a device (a send's wait stays alone).
        ((JavaScriptInterface) Shadows.shadowOf(compose.bodyView).getJavascriptInterface("aliasInHtml"))
                .getHtml(Shadows.shadowOf(compose.bodyView).getLastLoadDataWithBaseURL().data);
        Host.settle(1);
    }

    /** What the app last asked the editor's page to run. */
    private static String asked(EditableWebView editor) {
        return Shadows.shadowOf(editor).getLastEvaluatedJavascript();
    }

    /**
     * The page's updateRichTextState, once the app asked for it: it tells the app the state at the
     * cursor (style bits, size in points, colour).
     */
    private static void pageState(EditableWebView editor, int state, int size, String color) throws Exception {
        assertEquals("javascript:updateRichTextState()", Shadows.shadowOf(editor).getLastLoadedUrl());
        ((JavaScriptInterface) Shadows.shadowOf(editor).getJavascriptInterface("aliasInHtml"))
                .updateRichEditStateFinished(state, size, color);
        Host.settle(1);
    }

    /** The editor menu shows while the body has focus; its undo and redo follow the page's history. */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void undoAndRedoOfTheEditorMenuFollowTheBodysPage() throws Exception {
        account(true);
        MessageCompose compose = composeTo("Menus", "Typed text.");
        View undo = compose.findViewById(R.id.ic_undo);
        View redo = compose.findViewById(R.id.ic_redo);
        assertFalse(MailScreensTest.shown(undo));
        focusBody(compose);
        assertTrue(MailScreensTest.shown(undo) && MailScreensTest.shown(redo));
        // Text typed: the page can undo it.
        pageState(compose.bodyView, 0x400, 12, "rgb(0, 0, 0)");
        assertEquals(List.of(true, false), List.of(undo.isEnabled(), redo.isEnabled()));
        MailScreensTest.tapBar(compose, undo);
        assertEquals("javascript:command('undo')", asked(compose.bodyView));
        pageState(compose.bodyView, 0x800, 12, "rgb(0, 0, 0)");
        assertEquals(List.of(false, true), List.of(undo.isEnabled(), redo.isEnabled()));
        MailScreensTest.tapBar(compose, redo);
        assertEquals("javascript:command('redo')", asked(compose.bodyView));
        MailScreensTest.tapBar(compose, compose.subjectView);
        assertFalse(MailScreensTest.shown(undo));
    }

    /** The text format menu runs its commands on the body's page and shows the state the page tells at the cursor. */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void textFormatMenuStylesTheBodyAndShowsThePagesState() throws Exception {
        account(true);
        MessageCompose compose = composeTo("Format", "Bold words.");
        focusBody(compose);
        View format = compose.findViewById(R.id.editor_text_format_menu);
        assertFalse(MailScreensTest.shown(format));
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_text));
        assertTrue(MailScreensTest.shown(format));
        // The size list shows 12, the menu's third size: the page is given its level, 3.
        assertEquals("javascript:setFontSize('3');", asked(compose.bodyView));
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_bold));
        assertEquals("javascript:command('bold')", asked(compose.bodyView));
        // Bold, left-aligned 18 pt text in the menu's second colour (#F7B500) at the cursor.
        pageState(compose.bodyView, 1 | 4096 | 0x400, 18, "rgb(247, 181, 0)");
        List<Boolean> selected = new ArrayList<>();
        for (int id : new int[] {R.id.ic_bold, R.id.ic_italic, R.id.ic_underline, R.id.ic_align_left, R.id.ic_center_aligned}) {
            selected.add(compose.findViewById(id).isSelected());
        }
        assertEquals(List.of(true, false, false, true, false), selected);
        android.widget.Spinner size = compose.findViewById(R.id.font_size);
        assertEquals("18", ((TextView) size.getSelectedView()).getText().toString());
        assertEquals(R.drawable.ic_font_color_yellow, Shadows.shadowOf(((android.widget.ImageView)
                compose.findViewById(R.id.font_color_bar)).getDrawable()).getCreatedFromResId());
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_center_aligned));
        assertEquals("javascript:command('justifyCenter')", asked(compose.bodyView));
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.text_format_cancel));
        assertFalse(MailScreensTest.shown(format));
    }

    /** The format menu's colour button opens the palette; the colour tapped goes to the page and shows on the button. */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void colourPickedFromThePaletteColoursTheBodyAndShowsOnItsButton() throws Exception {
        account(true);
        MessageCompose compose = composeTo("Colour", "Blue words.");
        focusBody(compose);
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_text));
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_font_color_container));
        View palette = compose.editorMenus.colorPopup.getContentView();
        View purple = palette.findViewById(R.id.menu_color_purple);
        MailScreensTest.tapBar(palette.getRootView()::dispatchTouchEvent, purple);
        assertEquals("javascript:setForeColor('#8a4fd6');", asked(compose.bodyView));
        assertFalse(MailScreensTest.shown(purple));
        assertEquals(R.drawable.ic_font_color_purple, Shadows.shadowOf(((android.widget.ImageView)
                compose.findViewById(R.id.font_color_bar)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Text selected in the body: the selection's action mode (which the page's WebView starts with its
     * own items) gets the Style item, whose Bold runs on the page.
     */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void styleOfTheSelectionsActionModeMakesTheSelectionBold() throws Exception {
        account(true);
        MessageCompose compose = composeTo("Style", "Selected words.");
        focusBody(compose);
        compose.bodyView.startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                menu.add(0, android.R.id.copy, 0, "Copy");
                menu.add(0, android.R.id.selectAll, 1, "Select all");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        }, android.view.ActionMode.TYPE_PRIMARY);
        Host.settle(1);
        MailScreensTest.tapBar(compose, actionItem(compose, "Style"));
        Host.settle(1);
        assertNull(actionItem(compose, "Copy"));
        MailScreensTest.tapBar(compose, actionItem(compose, "Bold"));
        assertEquals("(function(){ return document.execCommand(\"bold\");})()", asked(compose.bodyView));
    }

    /** The item of that title shown in the action mode's bar. */
    private static View actionItem(Activity activity, String title) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getClass().getSimpleName().equals("ActionMenuItemView") && MailScreensTest.shown(view)) {
                return view;
            }
        }
        return null;
    }

    /** The editor menu's photo: a picture of the gallery goes into the body and is sent as its inline part. */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void photoOfTheEditorMenuGoesIntoTheBodyAndIsSentInline() throws Exception {
        Host.putPickers(app);
        File pier = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Pier.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(bitmap).drawColor(android.graphics.Color.rgb(200, 80, 20));
        try (FileOutputStream out = new FileOutputStream(pier)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        account(true);
        MessageCompose compose = composeTo("Pier", "The pier at noon.");
        String picture = insertPicture(compose, "Pier.png");
        // The page puts the picture at the cursor, after the text, and answers with that document.
        String page = shown(compose.bodyView).replace("The pier at noon.</div>", "The pier at noon.</div>" + picture);
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        ((JavaScriptInterface) Shadows.shadowOf(compose.bodyView).getJavascriptInterface("aliasInHtml")).getHtml(page);
        assertTrue(received(1));
        List<jakarta.mail.Part> leaves = new ArrayList<>();
        leaves(sent().get(0), leaves);
        jakarta.mail.Part inline = null;
        String body = null;
        for (jakarta.mail.Part part : leaves) {
            if (part.isMimeType("image/png")) {
                inline = part;
            } else if (part.isMimeType("text/html")) {
                body = (String) part.getContent();
            }
        }
        assertEquals(jakarta.mail.Part.INLINE, inline.getDisposition());
        String cid = ((jakarta.mail.internet.MimePart) inline).getContentID().replaceAll("[<>]", "");
        assertTrue(body, body.contains("src=\"cid:" + cid + "\"") && body.contains("The pier at noon."));
        assertArrayEquals(java.nio.file.Files.readAllBytes(pier.toPath()), inline.getInputStream().readAllBytes());
    }

    /** A gallery picture whose address holds an apostrophe goes to the page escaped in the script's string. */
    @Test
    @Config(shadows = Host.SizedPages.class)
    public void photoWhoseAddressHoldsAnApostropheIsEscapedInTheScript() throws Exception {
        Host.putPickers(app);
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Ann's");
        album.mkdirs();
        java.nio.file.Files.copy(new File(album.getParentFile(), "Harbour.png").toPath(), new File(album, "Quay.png").toPath());
        account(true);
        String picture = insertPicture(composeTo("Quay", "The quay."), "Quay.png");
        assertTrue(picture, picture.contains("/Ann\\'s/Quay.png\""));
    }

    /**
     * Puts the gallery's picture of that name into the body through the editor menu's photo (in a test with
     * Host.SizedPages) and gives the picture's html that the app asked the page to insert.
     */
    public static String insertPicture(MessageCompose compose, String name) throws Exception {
        focusBody(compose);
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.ic_photo));
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        Activity gallery = Host.open(pick.intent);
        android.widget.ListView pictures = (android.widget.ListView)
                ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        int row = 0;
        while (!name.equals(pictures.getAdapter().getItem(row))) {
            row++;
        }
        MailScreensTest.tapBar(gallery, pictures.getChildAt(row));
        Shadows.shadowOf(compose).receiveResult(pick.intent, Shadows.shadowOf(gallery).getResultCode(),
                Shadows.shadowOf(gallery).getResultIntent());
        Host.settle(5);
        String insert = asked(compose.bodyView);
        assertTrue(insert, insert.startsWith("javascript:insertPicture('") && insert.contains("src=\"file:"));
        return insert.substring("javascript:insertPicture('".length(), insert.length() - "');".length());
    }

    /** Picks the file of that name in the attach dialog's file manager. */
    public static void pickFile(MessageCompose compose, String name) throws Exception {
        ShadowActivity.IntentForResult pick = attachFrom(compose, "Files");
        Activity picker = Host.open(pick.intent);
        android.widget.ListView files = MailScreensTest.find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < files.getChildCount(); i++) {
            if (MailScreensTest.texts(files.getChildAt(i), new ArrayList<>()).contains(name)) {
                MailScreensTest.tapBar(picker, files.getChildAt(i));
                break;
            }
        }
        Shadows.shadowOf(compose).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        Host.settle(5);
    }

    /** HEIF pictures picked ask to be converted: Cancel attaches nothing, Convert attaches each as a JPEG, sent so. */
    @Test
    public void heifPicturesAreConvertedToJpegBeforeSending() throws Exception {
        Host.putPickers(app);
        File folder = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // The host's decoder reads no HEIF coding: the pictures are PNG coded under HEIF names.
        for (String name : List.of("Boat.heic", "Dock.heic")) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(name.startsWith("B") ? android.graphics.Color.BLUE : android.graphics.Color.GREEN);
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        account(true);
        MessageCompose compose = composeTo("Boats", "Two photos.");
        pickFile(compose, "Boat.heic");
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(MailScreensTest.texts(ask.getWindow().getDecorView(), new ArrayList<>())
                .contains("Convert HEIF images to JPEG before sending?"));
        MailScreensTest.tapBar(ask, ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        Host.settle(5);
        assertFalse(MailScreensTest.shown(compose.findViewById(R.id.attachments)));
        for (String name : List.of("Boat.heic", "Dock.heic")) {
            pickFile(compose, name);
            ask = ShadowAlertDialog.getLatestAlertDialog();
            MailScreensTest.tapBar(ask, ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
            assertTrue(Host.waitFor(() -> ((android.view.ViewGroup) compose.findViewById(R.id.attachments)).getChildCount()
                    == (name.startsWith("B") ? 1 : 2), 20));
        }
        List<String> shown = MailScreensTest.texts(compose.findViewById(R.id.attachments), new ArrayList<>());
        assertTrue(shown.toString(), shown.get(0).contains("Boat.JPG") && shown.get(1).contains("Dock.JPG"));
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(Host.waitFor(() -> compose.getFragmentManager().findFragmentByTag("ResizeImageDialogFragment") != null, 10));
        Shadows.shadowOf((android.app.AlertDialog) ((android.app.DialogFragment) compose.getFragmentManager()
                .findFragmentByTag("ResizeImageDialogFragment")).getDialog()).clickOnItem(2);
        pageAnswers(compose.bodyView);
        assertTrue(received(1));
        Multipart parts = (Multipart) sent().get(0).getContent();
        assertEquals(3, parts.getCount());
        for (int i = 1; i < 3; i++) {
            String name = parts.getBodyPart(i).getFileName();
            assertTrue(name, name.contains(i == 1 ? "Boat" : "Dock") && name.endsWith(".JPG"));
            assertTrue(parts.getBodyPart(i).getContentType().startsWith("image/jpeg"));
            byte[] jpeg = parts.getBodyPart(i).getInputStream().readAllBytes();
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
        // Made smaller for sending, the converted pictures leave the app's cache.
        assertEquals(List.of(), List.of(app.getCacheDir().list((dir, name) -> name.contains("HEIF_JPG"))));
    }

    /** The rows of the field's drop-down: each suggestion's name and second line. */
    private static List<String> suggestions(EmailChipsContainer field) {
        android.widget.AutoCompleteTextView edit = field.getEditText();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < edit.getAdapter().getCount(); i++) {
            android.view.View row = edit.getAdapter().getView(i, null, new android.widget.FrameLayout(edit.getContext()));
            rows.add(((android.widget.TextView) row.findViewById(R.id.display_name)).getText() + " / "
                    + ((android.widget.TextView) row.findViewById(R.id.email_address)).getText());
        }
        return rows;
    }

    @Test
    public void toSuggestsContactsAndAGroupAddsItsMembers() throws Exception {
        Host.putContacts(app, "Ann Lee <ann@example.com>;Ben Ode <ben@example.com>", "Team=ann@example.com");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "ann");
        assertEquals(List.of("Ann Lee / ann@example.com", "Team / 1 member, including Ann Lee"),
                suggestions(compose.mToView));
        compose.mToView.getEditText().setText("");
        type(compose.mToView, "Team");
        assertEquals(List.of("Team / 1 contact"), suggestions(compose.mToView));
        compose.mToView.getEditText().getOnItemClickListener().onItemClick(null, null, 0, 0);
        Host.settle(5);
        assertEquals(List.of(new Address("ann@example.com", "Ann Lee")), compose.mToView.getAddresses());
    }

    /** Two batches added to To in quick succession (a group's 20 members, then one more) keep every address in order. */
    @Test
    public void twoBatchesAddedToToInQuickSuccessionKeepTheirAddressesInOrder() throws Exception {
        account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add("p" + i + "@example.com");
        }
        com.hihonor.mail.chips.EmailChipsEditText to = (com.hihonor.mail.chips.EmailChipsEditText) compose.mToView.getEditText();
        to.addAddresses(expected.toArray(new String[0]), true);
        to.addAddresses(new String[] {"ann@example.com"}, true);
        expected.add("ann@example.com");
        Host.settle(5);
        assertEquals(expected, addresses(compose.mToView));
    }

    /** Taps the row's "+" and, in the contacts app's picker, checks the people named and taps Done (none: Back). */
    private static void pickContacts(MessageCompose compose, EmailChipsContainer row, String... people) throws Exception {
        View plus = row.findViewById(R.id.chips_add);
        assertEquals(compose.getString(R.string.add_recipients_from_contacts), plus.getContentDescription());
        MailScreensTest.tapBar(compose, plus);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(compose).getNextStartedActivityForResult();
        Activity picker = Host.open(asked.intent);
        android.widget.ListView list = MailScreensTest.find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        for (String person : people) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (MailScreensTest.texts(list.getChildAt(i), new ArrayList<>()).contains(person)) {
                    MailScreensTest.tapBar(picker, list.getChildAt(i));
                }
            }
        }
        if (people.length == 0) {
            MailScreensTest.back(picker.getWindow().getDecorView());
        } else {
            MailScreensTest.tapBar(picker, MailScreensTest.find(picker.getWindow().getDecorView(), android.widget.Button.class));
        }
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(compose).receiveResult(asked.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
        Host.settle(5);
    }

    /** Each row's "+" opens the contacts app's picker; the people picked join that row once each. */
    @Test
    public void plusOfTheRowsPicksRecipientsFromTheContactsApp() throws Exception {
        Host.putContacts(app, "Ann Lee <ann@example.com>;Ben Ode <ben@example.com>;Cy Ray <cy@example.com>", "");
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        compose.subjectView.setText("Team");
        type(compose.mToView, "ann@example.com,");
        // The To row open (typed in) shows the Cc and Bcc rows.
        pickContacts(compose, compose.mCcView, "Cy Ray <cy@example.com>");
        assertEquals(List.of("cy@example.com"), addresses(compose.mCcView));
        pickContacts(compose, compose.mToView);
        assertEquals(List.of(new Address("ann@example.com")), compose.mToView.getAddresses());
        pickContacts(compose, compose.mToView, "Ann Lee <ann@example.com>", "Ben Ode <ben@example.com>");
        assertEquals(List.of("ann@example.com", "ben@example.com"), addresses(compose.mToView));
        assertEquals("ann@example.com +1", firstChip(compose.mToView));
        assertEquals("Cy Ray", firstChip(compose.mCcView));
        send(compose, null, null);
        assertTrue(received(3));
        assertEquals("Ben Ode <ben@example.com>", sent().get(0).getHeader("To")[0].replaceFirst(".*, ", ""));
        assertEquals("Cy Ray <cy@example.com>", sent().get(0).getHeader("Cc")[0]);
        assertEquals(List.of(1, 1, 1), List.of(copies("ann@example.com"), copies("ben@example.com"), copies("cy@example.com")));
    }

    private static List<String> addresses(EmailChipsContainer row) {
        List<String> addresses = new ArrayList<>();
        for (Address address : row.getAddresses()) {
            addresses.add(address.getAddress());
        }
        return addresses;
    }

    /**
     * A signature saved with a picture in the signature screen (its whole page), saved there again unchanged as it was,
     * shows it once in a new message, which sends it inline; reopened, the screen shows it once, and emptied there, a
     * new message has none.
     */
    @Test
    public void signaturesPictureShowsInComposeAndGoesAsAnInlinePart() throws Exception {
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        Account account = account(true);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(200, 60, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = new File(app.getFilesDir(), "me.jpg");
        java.nio.file.Files.write(photo.toPath(), jpeg.toByteArray());
        saveSignature(account, "<div>Alice</div><img src=\"" + Uri.fromFile(photo) + "\">");
        String stored = Account.restoreAccountWithId(app, account.id).getSignature();
        assertTrue(stored, stored.matches("<div>Alice</div><img src=\"cid:\\w+\">"));
        // Reopened and saved unchanged, twice: it shows and is stored as the first save left it (its picture renamed).
        for (int i = 0; i < 2; i++) {
            String again = saveSignature(account, null);
            assertEquals(again, List.of(1, 1), List.of(times(again, "hw_signature"), times(again, "Alice")));
            assertEquals(stored.replaceAll("cid:\\w+", "cid:"),
                    Account.restoreAccountWithId(app, account.id).getSignature().replaceAll("cid:\\w+", "cid:"));
        }

        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        // The editor template's page, holding the signature once.
        String page = shown(compose.bodyView);
        assertEquals(page, List.of(1, 1, 1, 1), List.of(times(page, "<body"), times(page, "TextFormatManager.js"),
                times(page, "hw_signature"), times(page, "Alice")));
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
        assertTrue(shown(compose.bodyView), img.find());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(Uri.parse(img.group(1)))) {
            assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
        }
        type(compose.mToView, "bob@test.com,");
        compose.subjectView.setText("Card");
        send(compose, null, null);
        assertTrue(received(1));
        Multipart parts = (Multipart) sent().get(0).getContent();
        String html = String.valueOf(((Multipart) parts.getBodyPart(0).getContent()).getBodyPart(1).getContent());
        jakarta.mail.BodyPart picture = parts.getBodyPart(parts.getCount() - 1);
        String cid = picture.getHeader("Content-ID")[0].replaceAll("[<>]", "");
        assertTrue(html, html.contains("cid:" + cid));
        assertArrayEquals(jpeg.toByteArray(), picture.getInputStream().readAllBytes());

        // Reopened, the screen shows the signature once; emptied there, it is stored as "" and a new message has none.
        page = saveSignature(account, "<div title=\"hw_signature\"><br></div>");
        assertEquals(page, List.of(1, 1, 1),
                List.of(times(page, "<body"), times(page, "hw_signature"), times(page, "Alice")));
        assertEquals("", Account.restoreAccountWithId(app, account.id).getSignature());
        assertFalse(shown(open(new Intent(Intent.ACTION_MAIN)).bodyView).contains("hw_signature"));
    }

    /**
     * The signature screen, left with Back: its page answers with its whole document (as the screen asks for it),
     * the body holding what the user left there (null: the body as shown). Gives the page that the screen showed.
     */
    private String saveSignature(Account account, String body) throws Exception {
        Intent intent = AccountSettingsSignature.createIntent(app, Account.restoreAccountWithId(app, account.id));
        AccountSettingsSignature screen = Robolectric.buildActivity(AccountSettingsSignature.class, intent).setup().get();
        android.webkit.WebView editor = screen.findViewById(R.id.signature_content);
        String page = Shadows.shadowOf(editor).getLastLoadDataWithBaseURL().data;
        MailScreensTest.back(screen.getWindow().getDecorView());
        String left = body == null ? "$0" : "$1" + java.util.regex.Matcher.quoteReplacement(body) + "$2";
        ((JavaScriptInterface) Shadows.shadowOf(editor).getJavascriptInterface("aliasInHtml"))
                .getHtml(page.replaceFirst("(?s)(<body[^>]*>).*(</body>)", left));
        assertTrue(Host.waitFor(screen::isFinishing, 10));
        return page;
    }

    private static int times(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void emptyToIsRefused() throws Exception {
        Account account = account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        compose.subjectView.setText("Nobody");
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(app.getString(R.string.message_compose_error_no_recipients), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        assertEquals(0, count(account.id, Mailbox.TYPE_OUTBOX));
    }

    @Test
    public void replyReplyAllAndForwardOfASyncedMessageCarryTheQuotedText() throws Exception {
        // On IMAP, where an attachment stays on the server until it is loaded.
        Account account = account(false);
        MimeMessage trip = GreenMailUtil.createTextEmail("alice@example.com", "Carol King <carol@test.com>", "Trip",
                "Train at nine.", greenMail.getSmtp().getServerSetup());
        trip.addRecipients(jakarta.mail.Message.RecipientType.CC, "erin@test.com");
        // A text attachment, sent 7bit as plain text often is (with no line break at its end, which GreenMail drops).
        byte[] route = "Nine: the station. Ten: the bridge. Noon: the pier.\r\n".repeat(10).trim().getBytes(StandardCharsets.US_ASCII);
        Multipart parts = GreenMailUtil.createMultipartWithAttachment("Train at nine.", route, "text/plain", "route.txt", "");
        parts.getBodyPart(1).setHeader("Content-Transfer-Encoding", "7bit");
        trip.setContent(parts);
        trip.saveChanges();
        alice.deliver(trip);
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> messageId("Trip", Mailbox.TYPE_INBOX, account.id) > 0, 30));
        Uri message = EmailProvider.uiUri("uimessage", messageId("Trip", Mailbox.TYPE_INBOX, account.id));
        com.android.mail.providers.Account ui = uiAccount(account.id);

        MessageCompose reply = openCompose(ComposeActivity.createReplyIntent(app, ui, message, false));
        assertEquals("carol@test.com", reply.mToView.getAddresses().get(0).getAddress());
        assertEquals("Carol King", firstChip(reply.mToView));
        assertEquals("Re: Trip", reply.subjectView.getText().toString());
        Shadows.shadowOf(reply).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(reply.quotedView);
        pageAnswers(reply.bodyView);
        assertTrue(received(1));

        MessageCompose replyAll = openCompose(ComposeActivity.createReplyIntent(app, ui, message, true));
        assertEquals("erin@test.com", replyAll.mCcView.getAddresses().get(0).getAddress());
        // Tapped, the To row's editor shows its recipient while one more is typed; each gets one copy.
        MailScreensTest.tapBar(replyAll, replyAll.mToView.findViewById(R.id.chips_first));
        type(replyAll.mToView, "dave@test.com");
        EditText to = replyAll.mToView.getEditText();
        assertTrue(MailScreensTest.shown(to) && to.getText().toString().contains("carol@test.com"));
        Shadows.shadowOf(replyAll).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(replyAll.quotedView);
        pageAnswers(replyAll.bodyView);
        assertTrue(received(4));
        assertEquals(List.of(2, 1, 1), List.of(copies("carol@test.com"), copies("erin@test.com"), copies("dave@test.com")));

        Intent forwardIntent = ComposeActivity.createReplyIntent(app, ui, message, false)
                .setAction(MessageCompose.ACTION_FORWARD);
        MessageCompose forward = openCompose(forwardIntent);
        assertTrue(forward.mToView.getAddresses().isEmpty());
        assertEquals("Fwd: Trip", forward.subjectView.getText().toString());
        type(forward.mToView, "frank@test.com,");
        type(forward.mToView, "gina@test.com,");
        forward.bodyView.setHtmlContent("<div>For you both.</div>");
        // Sent while the IMAP server refuses, the attachment's load fails and the forward waits in the Outbox.
        HostAuth recv = HostAuth.restoreHostAuthWithId(app, account.hostAuthKeyRecv);
        recv.port = freePort();
        recv.update(app, recv.toContentValues());
        Shadows.shadowOf(forward).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(forward.quotedView);
        pageAnswers(forward.bodyView);
        assertTrue(Host.waitFor(() -> java.util.Arrays.stream(EmailContent.Attachment.restoreAttachmentsWithMessageId(app,
                messageId("Fwd: Trip", Mailbox.TYPE_OUTBOX, account.id)))
                .anyMatch(a -> a.state == com.android.mail.providers.Attachment.STATE_FAILED), 10));
        Host.settle(5);
        assertEquals(4, sent().size());
        // With the server back, the account's next sync loads it and sends the forward.
        recv.port = greenMail.getImap().getPort();
        recv.update(app, recv.toContentValues());
        periodicSync(account);
        assertTrue(received(6));
        assertEquals(6, sent().size());
        String intro = "-------- " + app.getString(R.string.quoted_message_info) + " --------";
        for (MimeMessage sent : sent()) {
            assertTrue(sent.getSubject(), sent.getSubject().endsWith("Trip"));
            assertEquals(trip.getMessageID(), sent.getHeader("In-Reply-To")[0]);
            assertEquals(trip.getMessageID(), sent.getHeader("References")[0]);
            // The typed text, then the intro line, then the original inside the blockquote.
            String html = html(sent);
            assertFalse(html, html.contains("<script") || html.contains("<head"));
            int quote = html.indexOf("<blockquote>");
            assertTrue(html, html.indexOf(intro) > 0 && html.indexOf(intro) < quote
                    && quote < html.indexOf("Train at nine.") && html.indexOf("Train at nine.") < html.indexOf("</blockquote>"));
        }
        assertTrue(html(sent().get(4)).startsWith("<div>For you both.</div>"));
        // The forward carries the attachment that the phone had not loaded, byte for byte, to each once.
        assertEquals(List.of(1, 1), List.of(copies("frank@test.com"), copies("gina@test.com")));
        for (MimeMessage sent : sent().subList(4, 6)) {
            assertArrayEquals(route, attachment(sent, "route.txt"));
        }
    }

    /** The bytes of the sent message's attachment of that name. */
    private static byte[] attachment(MimeMessage sent, String name) throws Exception {
        Multipart parts = (Multipart) sent.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            if (name.equals(parts.getBodyPart(i).getFileName())) {
                return parts.getBodyPart(i).getInputStream().readAllBytes();
            }
        }
        return null;
    }

    /** The text/html part of a sent message. */
    private static String html(jakarta.mail.Part part) throws Exception {
        if (part.isMimeType("text/html")) {
            return (String) part.getContent();
        }
        Multipart parts = (Multipart) part.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            if (parts.getBodyPart(i).isMimeType("text/html") || parts.getBodyPart(i).isMimeType("multipart/*")) {
                return html(parts.getBodyPart(i));
            }
        }
        return "";
    }

    @Test
    public void replyAndReplyAllWithAttachmentsFromTheMessageViewsMenuSendTheFileOnce() throws Exception {
        Account account = account(false);
        // A message with an inline picture that its page shows and a file, synced over IMAP.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        byte[] plan = "Day one: the coast.\r\nDay two: the hills.".getBytes(StandardCharsets.US_ASCII);
        jakarta.mail.internet.MimeMultipart page = new jakarta.mail.internet.MimeMultipart("related");
        jakarta.mail.internet.MimeBodyPart html = new jakarta.mail.internet.MimeBodyPart();
        html.setContent("<div>The route.</div><img src=\"cid:map1\">", "text/html; charset=utf-8");
        page.addBodyPart(html);
        jakarta.mail.internet.MimeBodyPart map = new jakarta.mail.internet.MimeBodyPart();
        map.setContent(picture, "image/png");
        map.setContentID("<map1>");
        map.setDisposition("inline");
        map.setFileName("map.png");
        page.addBodyPart(map);
        jakarta.mail.internet.MimeMultipart parts = new jakarta.mail.internet.MimeMultipart();
        jakarta.mail.internet.MimeBodyPart body = new jakarta.mail.internet.MimeBodyPart();
        body.setContent(page);
        parts.addBodyPart(body);
        jakarta.mail.internet.MimeBodyPart file = new jakarta.mail.internet.MimeBodyPart();
        file.setContent(plan, "application/octet-stream");
        file.setFileName("plan.bin");
        file.setDisposition("attachment");
        parts.addBodyPart(file);
        MimeMessage route = new MimeMessage(GreenMailUtil.getSession(greenMail.getSmtp().getServerSetup()));
        route.setFrom("Carol King <carol@test.com>");
        route.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com, dave@test.com");
        route.setRecipients(jakarta.mail.Message.RecipientType.CC, "erin@test.com");
        route.setSubject("Route");
        route.setContent(parts);
        route.saveChanges();
        alice.deliver(route);
        // and one with the inline picture alone
        MimeMessage inline = new MimeMessage(route);
        inline.setSubject("Map");
        inline.setContent(page);
        inline.saveChanges();
        alice.deliver(inline);
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> messageId("Route", Mailbox.TYPE_INBOX, account.id) > 0
                && messageId("Map", Mailbox.TYPE_INBOX, account.id) > 0, 30));
        Preferences.getInstance(app).setFirstEnter(2);
        try {
            replyWithAttachments(MailScreensTest.openRow("Map"), plan);
        } finally {
            Preferences.getInstance(app).setFirstEnter(1);
        }
    }

    private void replyWithAttachments(Activity view, byte[] plan) throws Exception {
        MailScreensTest.assertMessageView(view, "Carol King", "Map", "The route.");
        List<String> titles = MailScreensTest.overflow(view, null);
        assertTrue(titles.contains("Move to"));
        assertFalse(titles.toString(), titles.contains("Reply with attachments") || titles.contains("Reply all with attachments"));
        view.onBackPressed();
        MailScreensTest.openRow(view, "Route");
        MailScreensTest.assertMessageView(view, "Carol King", "Route", "The route.");
        // the More menu offers both, and each compose holds the file, the picture staying inline in the quote
        int delivered = 0;
        for (String item : List.of("Reply with attachments", "Reply all with attachments")) {
            titles = MailScreensTest.overflow(view, item);
            assertTrue(titles.toString(), titles.containsAll(List.of("Reply with attachments", "Reply all with attachments")));
            MessageCompose compose = openCompose(Shadows.shadowOf(view).getNextStartedActivity());
            assertEquals("Re: Route", compose.subjectView.getText().toString());
            assertEquals(List.of("plan.bin"), compose.mAttachments.stream().map(a -> a.fileName).toList());
            assertEquals(List.of("map.png"), compose.mInlineAttachments.stream().map(a -> a.fileName).toList());
            send(compose, null, null);
            delivered += item.startsWith("Reply all") ? 3 : 1;
            assertTrue(received(delivered));
        }
        // each recipient gets one copy, whose one plan.bin is the file byte for byte, and the picture once
        assertEquals(List.of(2, 1, 1), List.of(copies("carol@test.com"), copies("dave@test.com"), copies("erin@test.com")));
        for (MimeMessage sent : sent()) {
            List<jakarta.mail.Part> leaves = new ArrayList<>();
            leaves(sent, leaves);
            assertEquals(1, leaves.stream().filter(p -> "plan.bin".equals(fileName(p))).count());
            assertTrue(leaves.stream().filter(p -> "map.png".equals(fileName(p))).count() <= 1);
            for (jakarta.mail.Part leaf : leaves) {
                if ("plan.bin".equals(fileName(leaf))) {
                    assertArrayEquals(plan, leaf.getInputStream().readAllBytes());
                }
            }
        }
    }

    /** The parts of a message that are no multipart, in order. */
    private static void leaves(jakarta.mail.Part part, List<jakarta.mail.Part> out) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart parts = (Multipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                leaves(parts.getBodyPart(i), out);
            }
        } else {
            out.add(part);
        }
    }

    private static String fileName(jakarta.mail.Part part) {
        try {
            return part.getFileName();
        } catch (jakarta.mail.MessagingException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatReplyTypedInTheChatPanelIsSentAndFiledInSent() throws Exception {
        Host.putPickers(app);
        Account account = account(false);
        MimeMessage lunch = GreenMailUtil.createTextEmail("alice@example.com", "dave@test.com", "Lunch",
                "Noon at the corner.", greenMail.getSmtp().getServerSetup());
        lunch.setSentDate(new Date(System.currentTimeMillis() - 3600_000L));
        alice.deliver(lunch);
        alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "dave@test.com", "Lunch Thursday",
                "Or Thursday, if today is full.", greenMail.getSmtp().getServerSetup()));
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> messageId("Lunch Thursday", Mailbox.TYPE_INBOX, account.id) > 0, 30));
        // Two files of the user's in the shared storage's Documents.
        File documents = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        byte[] plan = new byte[3000];
        new java.util.Random(7).nextBytes(plan);
        java.nio.file.Files.write(new File(documents, "plan.bin").toPath(), plan);
        java.nio.file.Files.write(new File(documents, "menu.txt").toPath(), "Soup, bread.".getBytes(StandardCharsets.UTF_8));
        // With chat mode on, a tapped row (the chat's, with its newest message) opens the chat panel of its sender's
        // chat, where the reply is typed.
        com.android.email.Preferences.getInstance(app).setFirstEnter(2);
        com.android.email.Preferences.getInstance(app).setConversationChatMode(true);
        try {
            Activity mail = MailScreensTest.openRow("Lunch Thursday");
            List<String> chat = List.of("dave: Noon at the corner.", "dave: Or Thursday, if today is full.");
            assertTrue(Host.waitFor(() -> chat.equals(chat(mail)), 10));
            // The reply field and, once it is typed in, the send button are on the screen.
            EditText field = mail.findViewById(R.id.reply_message_edittext);
            assertTrue(field.getGlobalVisibleRect(new android.graphics.Rect()));
            // The send button is drawn one way while it is off (nothing typed) and another once it is on.
            android.widget.ImageView send = mail.findViewById(R.id.btn_send);
            android.graphics.drawable.Drawable off = send.getDrawable().getCurrent();
            type(field, "On my way.");
            assertTrue(send.getGlobalVisibleRect(new android.graphics.Rect()));
            assertNotSame(off, send.getDrawable().getCurrent());
            MailScreensTest.tapBar(mail, send);
            // The reply shows in the chat as the user's own, without the quoted message or its header line.
            assertTrue(Host.waitFor(() -> chat(mail).size() == 3 && chat(mail).get(2).startsWith("self: On my way."), 20));
            assertEquals("self: On my way.", chat(mail).get(2));
            // A second reply, which names the quote header's words, follows; each shows only its own text.
            type(field, "Which Original message do you mean?");
            MailScreensTest.tapBar(mail, send);
            List<String> replied = List.of(chat.get(0), chat.get(1), "self: On my way.",
                    "self: Which Original message do you mean?");
            Host.waitFor(() -> replied.equals(chat(mail)), 20);
            assertEquals(replied, chat(mail));
            // The attach button shows the panel's tiles; the file manager's opens its picker, where each of two files
            // of the user's is picked (Back from it between them adds nothing); one is removed from the panel.
            MailScreensTest.tapBar(mail, mail.findViewById(R.id.add_attachment));
            View pager = mail.findViewById(R.id.attachment_pager);
            assertEquals(List.of("Gallery", "Camera", "Files", "Recorder", "Music", "Documents"),
                    MailScreensTest.texts(pager, new ArrayList<>()));
            android.widget.GridView tiles = MailScreensTest.find(pager, android.widget.GridView.class);
            android.view.ViewGroup previews = mail.findViewById(R.id.attachment_content_view);
            List<String> picked = new ArrayList<>();
            for (String name : new String[] {"menu.txt", null, "plan.bin"}) {
                Shadows.shadowOf(mail).clearNextStartedActivities();
                MailScreensTest.tapBar(mail, MailScreensTest.folderRow(tiles, "Files"));
                ShadowActivity.IntentForResult pick = Shadows.shadowOf(mail).getNextStartedActivityForResult();
                assertNotNull("the tile opened no picker", pick);
                Activity picker = Host.open(pick.intent);
                if (name == null) {
                    picker.onBackPressed();
                } else {
                    MailScreensTest.tapBar(picker, MailScreensTest.folderRow(MailScreensTest.find(
                            picker.getWindow().getDecorView(), android.widget.ListView.class), name));
                }
                Shadows.shadowOf(mail).receiveResult(pick.intent, Shadows.shadowOf(picker).getResultCode(),
                        Shadows.shadowOf(picker).getResultIntent());
                Host.settle(5);
                if (name != null) {
                    picked.add(name);
                }
                assertEquals(picked, MailScreensTest.texts(previews, new ArrayList<>()));
            }
            // The preview row's scroll to its end moves as the screen draws.
            MailScreensTest.frames(mail, 300);
            MailScreensTest.tapBar(mail, MailScreensTest.folderRow(previews, "menu.txt").findViewById(R.id.delete_btn));
            assertEquals(List.of("plan.bin"), MailScreensTest.texts(previews, new ArrayList<>()));
            type(field, "The plan.");
            MailScreensTest.tapBar(mail, send);
            // The reply shows in the chat with the kept file only.
            assertTrue(Host.waitFor(() -> chat(mail).contains("self: The plan."), 20));
            android.view.ViewGroup list = mail.findViewById(R.id.chat_list);
            List<String> shown = MailScreensTest.texts(list.getChildAt(list.getChildCount() - 1), new ArrayList<>());
            assertTrue(shown.toString(), shown.containsAll(List.of("The plan.", "plan.bin")) && !shown.contains("menu.txt"));
            // Back leaves the chat for the list.
            mail.onBackPressed();
            assertTrue(Host.waitFor(() -> chat(mail).isEmpty() && MailScreensTest.rows(mail).contains("Lunch Thursday"), 10));
            // dave writes to the club's list and the user; carol answers the list and dave, the user left
            // out. Her chat's reply, typed in the panel, shows as the user's own with the tip of who it brings in.
            MimeMessage club = GreenMailUtil.createTextEmail("club@list.org, alice@example.com", "dave@test.com", "Club night",
                    "The club eats at one.", greenMail.getSmtp().getServerSetup());
            club.setSentDate(new Date(System.currentTimeMillis() - 60_000L));
            club.saveChanges();
            alice.deliver(club);
            MimeMessage answer = GreenMailUtil.createTextEmail("club@list.org, dave@test.com", "carol@test.com",
                    "Re: Club night", "Make it two.", greenMail.getSmtp().getServerSetup());
            answer.setHeader("In-Reply-To", club.getMessageID());
            answer.setHeader("References", club.getMessageID());
            alice.deliver(answer);
            app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
            assertTrue(Host.waitFor(() -> MailScreensTest.rows(mail).contains("Re: Club night")
                    && Host.syncsRunning() == 0, 30));
            MailScreensTest.openRow(mail, "Re: Club night");
            List<String> clubChat = List.of("dave and 2 others: The club eats at one.", "carol and 2 others: Make it two.");
            assertTrue(Host.waitFor(() -> clubChat.equals(chat(mail)), 10));
            field = mail.findViewById(R.id.reply_message_edittext);
            type(field, "Count me in.");
            // with the reply goes a picture of the user's, picked in the Gallery's tile of the panel.
            MailScreensTest.tapBar(mail, mail.findViewById(R.id.add_attachment));
            Shadows.shadowOf(mail).clearNextStartedActivities();
            MailScreensTest.tapBar(mail, MailScreensTest.folderRow(MailScreensTest.find(
                    mail.findViewById(R.id.attachment_pager), android.widget.GridView.class), "Gallery"));
            ShadowActivity.IntentForResult gallery = Shadows.shadowOf(mail).getNextStartedActivityForResult();
            Activity pictures = Host.open(gallery.intent);
            MailScreensTest.tapBar(pictures, MailScreensTest.folderRow(MailScreensTest.find(
                    pictures.getWindow().getDecorView(), android.widget.ListView.class), "Harbour.png"));
            Shadows.shadowOf(mail).receiveResult(gallery.intent, Shadows.shadowOf(pictures).getResultCode(),
                    Shadows.shadowOf(pictures).getResultIntent());
            Host.settle(5);
            MailScreensTest.tapBar(mail, mail.findViewById(R.id.btn_send));
            assertTrue(Host.waitFor(() -> chat(mail).size() == 3, 20));
            assertEquals("self: Count me in.", chat(mail).get(2));
            android.view.ViewGroup clubList = mail.findViewById(R.id.chat_list);
            View mine = clubList.getChildAt(clubList.getChildCount() - 1);
            TextView tip = mine.findViewById(R.id.add_or_remove_tips);
            assertTrue(MailScreensTest.shown(tip));
            assertEquals("You added alice", tip.getText().toString());
            // The picture shows in its tile: a bitmap of the picture's colour.
            assertTrue("the sent picture's tile is empty", Host.waitFor(() -> MailScreensTest.pictureShown(
                    MailScreensTest.find(mine, com.hihonor.mail.conversation.attachment.GridImageView.class),
                    android.graphics.Color.rgb(30, 110, 160)), 10));
            // a panel reply goes to the people of the chat's newest message, filed by its own time. carol, whose
            // phone's clock runs an hour ahead, answers the list and the user: her message stays the chat's last, the
            // reply to it ("Sure.", to carol and the list) comes after "Count me in." and tells whom it leaves out.
            clubAnswerAhead(club, "carol@test.com", "I bring the cake.", 1, account);
            // the chat grows past the screen: it is read after a drag up to its newest message, as a user reads it
            java.util.function.Supplier<String> newest = () -> {
                MailScreensTest.drag(mail, clubList, 300);
                return String.join("|", chat(mail));
            };
            assertTrue(Host.waitFor(() -> newest.get().contains("carol and 2 others: I bring the cake.")
                    && Host.syncsRunning() == 0, 30));
            type(field, "Sure.");
            MailScreensTest.tapBar(mail, mail.findViewById(R.id.btn_send));
            String sure = String.join("|", "self: Count me in.", "self: Sure.", "carol and 2 others: I bring the cake.");
            assertTrue(chat(mail).toString(), Host.waitFor(() -> newest.get().endsWith(sure), 20));
            TextView removed = clubList.getChildAt(clubList.getChildCount() - 2).findViewById(R.id.add_or_remove_tips);
            assertTrue(MailScreensTest.shown(removed));
            assertEquals("You removed dave", removed.getText().toString());
            // erin, her clock two hours ahead, writes to the list and the user; the reply to her ("See you.") brings
            // her in and leaves carol out.
            clubAnswerAhead(club, "erin@test.com", "Room for one more?", 2, account);
            assertTrue(Host.waitFor(() -> newest.get().contains("erin and 2 others: Room for one more?")
                    && Host.syncsRunning() == 0, 30));
            type(field, "See you.");
            MailScreensTest.tapBar(mail, mail.findViewById(R.id.btn_send));
            String see = String.join("|", "self: Sure.", "self: See you.", "carol and 2 others: I bring the cake.",
                    "erin and 2 others: Room for one more?");
            assertTrue(chat(mail).toString(), Host.waitFor(() -> newest.get().endsWith(see), 20));
            TextView both = clubList.getChildAt(clubList.getChildCount() - 3).findViewById(R.id.add_or_remove_tips);
            assertTrue(MailScreensTest.shown(both));
            assertEquals("You added erin and removed carol", both.getText().toString());
            mail.onBackPressed();
        } finally {
            // The preferences outlive the test's application.
            com.android.email.Preferences.getInstance(app).setConversationChatMode(false);
            com.android.email.Preferences.getInstance(app).setFirstEnter(1);
        }
        assertTrue(received(4));
        MimeMessage reply = sent().get(0);
        assertEquals("dave@test.com", reply.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(reply).contains("On my way."));
        assertTrue(GreenMailUtil.getBody(reply).contains("Or Thursday, if today is full."));
        // The server has the reply with only the kept file, byte for byte.
        List<jakarta.mail.Part> files = new ArrayList<>();
        leaves(sent().stream().filter(m -> GreenMailUtil.getBody(m).contains("The plan.")).findFirst().get(), files);
        files.removeIf(part -> fileName(part) == null);
        assertEquals(List.of("plan.bin"), files.stream().map(ComposeTest::fileName).collect(java.util.stream.Collectors.toList()));
        assertArrayEquals(plan, files.get(0).getInputStream().readAllBytes());
        assertTrue(Host.waitFor(() -> count(account.id, Mailbox.TYPE_SENT) == 6, 20));
        // The club's reply goes to carol, dave and the list, with the picture.
        MimeMessage joined = sent().stream().filter(m -> GreenMailUtil.getBody(m).contains("Count me in.")).findFirst().get();
        assertEquals("carol@test.com, club@list.org, dave@test.com", java.util.Arrays.stream(joined.getAllRecipients())
                .map(Object::toString).collect(java.util.stream.Collectors.joining(", ")));
        List<jakarta.mail.Part> pictures = new ArrayList<>();
        leaves(joined, pictures);
        pictures.removeIf(part -> fileName(part) == null);
        assertEquals(List.of("Harbour.png"), pictures.stream().map(ComposeTest::fileName).collect(java.util.stream.Collectors.toList()));
        // The later two go to the people of the chat's newest message at their sending: carol or erin, and the list.
        for (String[] to : new String[][] {{"Sure.", "carol@test.com, club@list.org"}, {"See you.", "erin@test.com, club@list.org"}}) {
            MimeMessage later = sent().stream().filter(m -> GreenMailUtil.getBody(m).contains(to[0])).findFirst().get();
            assertEquals(to[1], java.util.Arrays.stream(later.getAllRecipients()).map(Object::toString)
                    .collect(java.util.stream.Collectors.joining(", ")));
        }
    }

    /**
     * The messages the chat panel shows, each as its sender ("self" for the user's own) and its text
     * (none where the text isn't on the screen).
     */
    private static List<String> chat(Activity activity) {
        List<String> messages = new ArrayList<>();
        android.view.ViewGroup list = activity.findViewById(R.id.chat_list);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String sender = item instanceof ChatSendItemView ? "self"
                    : ((TextView) item.findViewById(R.id.contact_name)).getText().toString();
            TextView text = item.findViewById(R.id.message_content);
            messages.add(sender + ": " + (MailScreensTest.shown(text) ? text.getText() : ""));
        }
        return messages;
    }

    /**
     * Sends "Later" while the account's SMTP server refuses (nothing listens on its port), which
     * leaves it in the Outbox; returns the SMTP server of that port, for the caller to start and stop.
     */
    private GreenMail leftInTheOutbox(Account account) throws Exception {
        int port = freePort();
        HostAuth send = HostAuth.restoreHostAuthWithId(app, account.hostAuthKeySend);
        send.port = port;
        send.update(app, send.toContentValues());
        MessageCompose compose = composeTo("Later", "When the server is back.");
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(compose.bodyView);
        Host.settle(10);
        assertEquals(1, count(account.id, Mailbox.TYPE_OUTBOX));

        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("alice@example.com", "alice", "secret");
        return smtp;
    }

    /** A loopback port that nothing listens on, so a connection to it is refused. */
    private static int freePort() throws Exception {
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The account's periodic sync, as the system runs it. */
    private static void periodicSync(Account account) {
        Bundle periodic = new Bundle();
        periodic.putBoolean("__isPeriodSync__", true);
        periodic.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(new android.accounts.Account(account.emailAddress, "com.android.email"),
                EmailContent.AUTHORITY, periodic);
    }

    @Test
    public void messageLeftInTheOutboxWhileSmtpIsRefusedGoesWithTheAccountsNextSync() throws Exception {
        Account account = account(true);
        GreenMail smtp = leftInTheOutbox(account);
        smtp.start();
        try {
            periodicSync(account);
            assertTrue(Host.waitFor(() -> smtp.getReceivedMessages().length == 1, 30));
            assertEquals("Later", smtp.getReceivedMessages()[0].getSubject());
            assertTrue(Host.waitFor(() -> count(account.id, Mailbox.TYPE_SENT) == 1, 20));
            assertEquals(0, count(account.id, Mailbox.TYPE_OUTBOX));
        } finally {
            Host.waitFor(() -> Host.syncsRunning() == 0, 30);
            smtp.stop();
        }
    }

    @Test
    public void sendInTheOutboxsListMenuDeliversWhatWaitsThere() throws Exception {
        Account account = account(true);
        GreenMail smtp = leftInTheOutbox(account);
        Preferences.getInstance(app).setFirstEnter(2);
        try {
            Activity outbox = MailScreensTest.start(AllInOneActivity.class, Utils.createViewFolderIntent(app,
                    EmailProvider.uiUri("uifolder", Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_OUTBOX)),
                    uiAccount(account.id)));
            MailScreensTest.assertRows(List.of("Later"), outbox);
            // the sync that opening the Outbox asks for ends while the server still refuses
            Host.settle(10);
            smtp.start();
            MailScreensTest.tapMenuItem(outbox, "Send");
            assertTrue(Host.waitFor(() -> smtp.getReceivedMessages().length == 1, 30));
        } finally {
            Preferences.getInstance(app).setFirstEnter(1);
            Host.waitFor(() -> Host.syncsRunning() == 0, 30);
            smtp.stop();
        }
    }

    @Test
    public void savedDraftReopensWithItsFieldsAndGoesToTheServersDrafts() throws Exception {
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Drafts");
        Account account = account(false);
        // The account's first sync: its folder list joins the server's Drafts to the local one.
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> "Drafts".equals(
                Mailbox.restoreMailboxOfType(app, account.id, Mailbox.TYPE_DRAFTS).serverId), 30));
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "bob@test.com,");
        compose.subjectView.setText("Later");
        compose.bodyView.setHtmlContent("<div>Half written.</div>");
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST + 1);
        pageAnswers(compose.bodyView);
        assertTrue(Host.waitFor(() -> messageId("Later", Mailbox.TYPE_DRAFTS, account.id) > 0, 20));

        // The draft's row in the Drafts folder's list (opened from its shortcut) opens the message
        // view, whose Edit button opens the draft in the compose screen.
        Activity drafts = drafts(account);
        MailScreensTest.openRow(drafts, "Later");
        MailScreensTest.assertMessageView(drafts, "Alice", "Later", "Half written.");
        MailScreensTest.tapBar(drafts, R.id.toolbar_edit_menu);
        Intent edit = Shadows.shadowOf(drafts).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), Host.activityClass(app, edit.getComponent()));
        ActivityController<MessageCompose> reopened = Robolectric.buildActivity(MessageCompose.class, edit).setup();
        Host.settle(5);
        MessageCompose draft = reopened.get();
        assertEquals("bob@test.com", draft.mToView.getAddresses().get(0).getAddress());
        assertEquals("Later", draft.subjectView.getText().toString());
        assertTrue(shown(draft.bodyView).contains("Half written."));

        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        assertTrue(Host.waitFor(() -> List.of("Later").equals(serverDrafts()), 30));
        // Changed and left with Back, the synced draft replaces its server copy; sent, it leaves the
        // server's Drafts, and opening Drafts (its sync) doesn't bring it back.
        MailScreensTest.tapBar(draft, draft.subjectView);
        type(draft.subjectView, " v2");
        MailScreensTest.back(draft.getWindow().getDecorView());
        assertEquals("Save the changes to this draft?", answerBack(draft, "Save"));
        reopened.pause();
        pageAnswers(draft.bodyView);
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        Host.waitFor(() -> List.of("Later v2").equals(serverDrafts()), 30);
        assertEquals(List.of("Later v2"), serverDrafts());
        drafts = drafts(account);
        MailScreensTest.openRow(drafts, "Later v2");
        MailScreensTest.tapBar(drafts, R.id.toolbar_edit_menu);
        send(openCompose(Shadows.shadowOf(drafts).getNextStartedActivity()), null, null);
        assertTrue(Host.waitFor(() -> count(account.id, Mailbox.TYPE_SENT) == 1, 30));
        // the only draft sent, the screen it was opened from is back at the Drafts list, with no Back.
        Activity sentFrom = drafts;
        assertTrue(MailScreensTest.title(sentFrom).toString(), Host.waitFor(() -> MailScreensTest.title(sentFrom)
                .contains("Drafts") && MailScreensTest.shown(sentFrom.findViewById(R.id.empty_view)), 10));
        drafts = drafts(account);
        Host.waitFor(() -> serverDrafts().isEmpty(), 30);
        assertEquals(List.of(), serverDrafts());
        Host.settle(10);
        MailScreensTest.assertRows(List.of(), drafts);

        // A recipient typed alone, even without its comma, is kept too: Back (the screen then pauses)
        // saves it as a draft; a half-typed one alone saves nothing (the page isn't asked for the body).
        ActivityController<MessageCompose> alone = Robolectric.buildActivity(MessageCompose.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle(5);
        type(alone.get().mToView, "dave@");
        MailScreensTest.back(alone.get().getWindow().getDecorView());
        alone.pause();
        assertFalse(Shadows.shadowOf(alone.get().bodyView).getLastLoadedUrl().startsWith("javascript:"));
        alone = Robolectric.buildActivity(MessageCompose.class, new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle(5);
        // Home (the screen pauses and stops) leaves a half-typed row as typed and saves nothing: typing goes on.
        type(alone.get().mToView, "gina@");
        alone.pause().stop().restart().resume();
        type(alone.get().mToView, "test.com");
        assertEquals(List.of("To:", "gina@test.com"), MailScreensTest.texts(alone.get().mToView, new ArrayList<>()));
        assertFalse(Shadows.shadowOf(alone.get().bodyView).getLastLoadedUrl().startsWith("javascript:"));
        MailScreensTest.back(alone.get().getWindow().getDecorView());
        assertEquals("Save this message as a draft?", answerBack(alone.get(), "Save"));
        alone.pause();
        pageAnswers(alone.get().bodyView);
        drafts = drafts(account);
        MailScreensTest.openRow(drafts, "");
        MailScreensTest.assertMessageView(drafts, "Alice", "(No subject)", "");
        assertTrue(MailScreensTest.texts(drafts.getWindow().getDecorView(), new ArrayList<>())
                .contains("To: gina@test.com"));

        // Discarded in the Drafts list's selection bar, the synced draft leaves the server's Drafts at the
        // next sync and opening Drafts (its sync) doesn't bring it back; the other draft stays on both sides.
        greenMail.getManagers().getImapHostManager().getFolder(alice, "Drafts").appendMessage(GreenMailUtil.createTextEmail(
                "frank@test.com", "alice@example.com", "Keep me", "Still wanted.", greenMail.getSmtp().getServerSetup()),
                new jakarta.mail.Flags(), new Date());
        drafts = drafts(account);
        assertTrue(Host.waitFor(() -> serverDrafts().size() == 2, 30));
        Host.settle(10);
        MailScreensTest.assertRows(List.of("Keep me", ""), drafts);
        MailScreensTest.select(drafts, "");
        MailScreensTest.tapBar(drafts, drafts.findViewById(R.id.toolbar_discard_drafts_menu));
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
        Host.waitFor(() -> List.of("Keep me").equals(serverDrafts()), 30);
        assertEquals(List.of("Keep me"), serverDrafts());
        drafts = drafts(account);
        Host.settle(10);
        MailScreensTest.assertRows(List.of("Keep me"), drafts);

        // Home with a whole address typed (no comma) saves it, the row still showing it typed; the app
        // then ended, its screen made again from the saved state shows it in To.
        alone = Robolectric.buildActivity(MessageCompose.class, new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle(5);
        type(alone.get().mToView, "eve@test.com");
        Bundle state = new Bundle();
        alone.pause().saveInstanceState(state).stop();
        pageAnswers(alone.get().bodyView);
        assertEquals(List.of("To:", "eve@test.com"), MailScreensTest.texts(alone.get().mToView, new ArrayList<>()));
        Host.waitFor(() -> state.containsKey(MessageCompose.STATE_DRAFT_ID), 20);
        MessageCompose remade = Robolectric.buildActivity(MessageCompose.class, new Intent(Intent.ACTION_MAIN))
                .setup(state).get();
        Host.settle(5);
        assertEquals(List.of("To:", "eve@test.com"), MailScreensTest.texts(remade.mToView, new ArrayList<>()));

        // a new message with two files of the user's own, picked in the file manager, left with
        // Back -> Save; its Edit from Drafts shows both, one is taken out by a touch, and Send delivers the
        // kept file alone, byte for byte, the draft leaving Drafts.
        GreenMailUser hanne = greenMail.setUser("hanne@test.com", "hanne", "secret");
        byte[] keys = saveDraftWithFiles("hanne@test.com");
        assertTrue(Host.waitFor(() -> messageId("Lock keys list", Mailbox.TYPE_DRAFTS, account.id) > 0, 20));
        drafts = drafts(account);
        MailScreensTest.openRow(drafts, "Lock keys list");
        MailScreensTest.tapBar(drafts, R.id.toolbar_edit_menu);
        MessageCompose edited = openCompose(Shadows.shadowOf(drafts).getNextStartedActivity());
        sendKeptFile(edited);
        com.icegreen.greenmail.store.MailFolder inbox = greenMail.getManagers().getImapHostManager().getInbox(hanne);
        assertTrue(Host.waitFor(() -> inbox.getMessageCount() == 1, 30));
        MimeMessage got = inbox.getMessages().get(0).getMimeMessage();
        assertEquals("Lock keys list", got.getSubject());
        Multipart gotParts = (Multipart) got.getContent();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gotParts.getCount(); i++) {
            if (gotParts.getBodyPart(i).getFileName() != null) {
                names.add(gotParts.getBodyPart(i).getFileName());
                assertArrayEquals(keys, gotParts.getBodyPart(i).getInputStream().readAllBytes());
            }
        }
        assertEquals(List.of("lock-keys.bin"), names);
        assertTrue(Host.waitFor(() -> messageId("Lock keys list", Mailbox.TYPE_DRAFTS, account.id) < 0, 20));
        // with other drafts left, the screen it was opened from shows one of them (its sender named) or the list.
        View keptFrom = drafts.getWindow().getDecorView();
        Activity sentAgainFrom = drafts;
        assertTrue(Host.waitFor(() -> !MailScreensTest.rows(sentAgainFrom).isEmpty() || "Alice".equals(MailScreensTest
                .contactName(keptFrom)) && !MailScreensTest.texts(keptFrom, new ArrayList<>()).contains("Lock keys list"), 10));
        drafts = drafts(account);
        Host.settle(10);
        assertFalse(MailScreensTest.rows(drafts).contains("Lock keys list"));
    }

    /** An answer in club's thread from that sender to the list and the user, dated hours ahead of now, and a sync asked for. */
    private void clubAnswerAhead(MimeMessage club, String from, String text, int hours, Account account) throws Exception {
        MimeMessage answer = GreenMailUtil.createTextEmail("club@list.org, alice@example.com", from, "Re: Club night", text,
                greenMail.getSmtp().getServerSetup());
        answer.setSentDate(new Date(System.currentTimeMillis() + hours * 3600_000L));
        answer.setHeader("In-Reply-To", club.getMessageID());
        answer.setHeader("References", club.getMessageID());
        alice.deliver(answer);
        app.getContentResolver().query(EmailProvider.uiUri("uirefresh", account.id), null, null, null, null);
    }

    /**
     * A new message "Lock keys list" to that address with two files of the user's own (lock-keys.bin, 2,600 bytes, and
     * door-codes.txt, in the shared storage's Documents) picked in the device's file manager, left with Back -> Save by
     * touch; returns lock-keys.bin's bytes.
     */
    public static byte[] saveDraftWithFiles(String to) throws Exception {
        Host.putPickers(RuntimeEnvironment.getApplication());
        File documents = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        byte[] keys = new byte[2600];
        new java.util.Random(125).nextBytes(keys);
        java.nio.file.Files.write(new File(documents, "lock-keys.bin").toPath(), keys);
        java.nio.file.Files.write(new File(documents, "door-codes.txt").toPath(),
                "Front 4411\r\nBack 2290\r\n".getBytes(StandardCharsets.US_ASCII));
        ActivityController<MessageCompose> compose = Robolectric.buildActivity(MessageCompose.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle(5);
        type(compose.get().mToView, to + ",");
        type(compose.get().subjectView, "Lock keys list");
        pickFile(compose.get(), "lock-keys.bin");
        pickFile(compose.get(), "door-codes.txt");
        assertEquals(List.of("lock-keys.bin  2.60 kB", "door-codes.txt  23 B"),
                MailScreensTest.texts(compose.get().findViewById(R.id.attachments), new ArrayList<>()));
        MailScreensTest.back(compose.get().getWindow().getDecorView());
        assertEquals("Save this message as a draft?", answerBack(compose.get(), "Save"));
        compose.pause();
        pageAnswers(compose.get().bodyView);
        return keys;
    }

    /** The draft of saveDraftWithFiles, opened for editing, shows both; door-codes.txt taken out by a touch, it is sent. */
    public static void sendKeptFile(MessageCompose draft) throws Exception {
        android.view.ViewGroup files = draft.findViewById(R.id.attachments);
        assertTrue("the draft's files aren't shown", Host.waitFor(() -> MailScreensTest.shown(files)
                && files.getChildCount() == 2, 10));
        assertEquals(List.of("lock-keys.bin  2.60 kB", "door-codes.txt  23 B"), MailScreensTest.texts(files, new ArrayList<>()));
        MailScreensTest.tapBar(draft, files.getChildAt(1));
        assertEquals(List.of("lock-keys.bin  2.60 kB"), MailScreensTest.texts(files, new ArrayList<>()));
        send(draft, null, null);
    }

    /** A draft with files, its screen left and come back to twice, watches its files as often as before. */
    @Test
    public void draftWithFilesLeftAndComeBackToWatchesItsFilesOnce() throws Exception {
        Account account = account(false);
        saveDraftWithFiles("bob@test.com");
        assertTrue(Host.waitFor(() -> messageId("Lock keys list", Mailbox.TYPE_DRAFTS, account.id) > 0, 20));
        long id = messageId("Lock keys list", Mailbox.TYPE_DRAFTS, account.id);
        ActivityController<MessageCompose> draft = Robolectric.buildActivity(MessageCompose.class, new Intent(
                MessageCompose.ACTION_EDIT_DRAFT).putExtra(MessageCompose.EXTRA_MESSAGE_ID, id)).setup();
        android.view.ViewGroup files = draft.get().findViewById(R.id.attachments);
        assertTrue(Host.waitFor(() -> files.getChildCount() == 2, 10));
        Uri uri = android.content.ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, id);
        int watching = Shadows.shadowOf(app.getContentResolver()).getContentObservers(uri).size();
        draft.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
        assertEquals(watching, Shadows.shadowOf(app.getContentResolver()).getContentObservers(uri).size());
    }

    /** The question that Back with changes put on the screen, answered by a touch on its button of that label. */
    private static String answerBack(MessageCompose compose, String button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((android.app.DialogFragment) compose
                .getFragmentManager().findFragmentByTag("DeleteMessageConfirmationDialog")).getDialog();
        List<String> texts = MailScreensTest.texts(dialog.getWindow().getDecorView(), new ArrayList<>());
        View tapped = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        if (!button.equals(((TextView) tapped).getText().toString())) {
            tapped = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        }
        assertEquals(button, ((TextView) tapped).getText().toString());
        MailScreensTest.tapBar(dialog, tapped);
        assertTrue(compose.isFinishing());
        return texts.get(0);
    }

    /**
     * Back with changes asks; Discard closes leaving no draft of a new message (also one a pause saved) and
     * an edited draft as it was; Back without changes closes at once.
     */
    @Test
    public void backAsksToSaveOrDiscardTheChanges() throws Exception {
        Account account = account(false);
        MessageCompose kept = composeTo("Keep", "Kept.");
        Shadows.shadowOf(kept).clickMenuItem(android.view.Menu.FIRST + 1);
        pageAnswers(kept.bodyView);
        Host.settle(5);
        MailScreensTest.back(kept.getWindow().getDecorView());
        assertTrue(kept.isFinishing());

        Activity drafts = drafts(account);
        MailScreensTest.assertRows(List.of("Keep"), drafts);
        MailScreensTest.openRow(drafts, "Keep");
        MailScreensTest.tapBar(drafts, R.id.toolbar_edit_menu);
        ActivityController<MessageCompose> edited = Robolectric.buildActivity(MessageCompose.class,
                Shadows.shadowOf(drafts).getNextStartedActivity()).setup();
        Host.settle(5);
        MailScreensTest.tapBar(edited.get(), edited.get().subjectView);
        type(edited.get().subjectView, " v2");
        MailScreensTest.back(edited.get().getWindow().getDecorView());
        assertEquals("Save the changes to this draft?", answerBack(edited.get(), "Discard"));
        edited.pause();

        // A new message that a pause (Home) saved, typed on and discarded.
        ActivityController<MessageCompose> gone = Robolectric.buildActivity(MessageCompose.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        Host.settle(5);
        type(gone.get().mToView, "bob@test.com,");
        type(gone.get().subjectView, "Gone");
        gone.pause().stop();
        pageAnswers(gone.get().bodyView);
        MailScreensTest.assertRows(List.of("Gone", "Keep"), drafts(account));
        gone.restart().resume();
        type(gone.get().subjectView, " soon");
        MailScreensTest.back(gone.get().getWindow().getDecorView());
        assertEquals("Save this message as a draft?", answerBack(gone.get(), "Discard"));
        gone.pause();
        Host.settle(5);
        MailScreensTest.assertRows(List.of("Keep"), drafts(account));
    }

    /** The subjects in alice's Drafts folder on the server. */
    private List<String> serverDrafts() {
        List<String> subjects = new ArrayList<>();
        try {
            for (com.icegreen.greenmail.store.StoredMessage stored : greenMail.getManagers().getImapHostManager()
                    .getFolder(alice, "Drafts").getMessages()) {
                subjects.add(stored.getMimeMessage().getSubject());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return subjects;
    }

    /** The account's Drafts folder's list, opened from its shortcut past the first start's guide. */
    private Activity drafts(Account account) {
        Preferences.getInstance(app).setFirstEnter(2);
        try {
            return MailScreensTest.start(AllInOneActivity.class, Utils.createViewFolderIntent(app,
                    EmailProvider.uiUri("uifolder", Mailbox.findMailboxOfType(app, account.id, Mailbox.TYPE_DRAFTS)),
                    uiAccount(account.id)));
        } finally {
            // The app's Preferences outlive the test's application.
            Preferences.getInstance(app).setFirstEnter(1);
        }
    }

    @Test
    public void mailtoFillsTheScreenAndWithoutAnAccountLeadsToSetup() throws Exception {
        Intent mailto = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:bob@test.com,carol@test.com?subject=Hi&body=Hello%20there"));
        assertTrue(open(mailto).isFinishing());
        Activity setup = Host.startActivities(null).get();
        assertEquals(AccountSetupFinal.class, setup.getClass());
        assertTrue(MailScreensTest.texts(setup.getWindow().getDecorView(), new ArrayList<>())
                .contains(app.getString(R.string.account_setup_manual)));

        account(false);
        MessageCompose compose = open(mailto);
        assertEquals(new Address("bob@test.com"), compose.mToView.getAddresses().get(0));
        assertEquals("bob@test.com +1", firstChip(compose.mToView));
        assertEquals("Hi", compose.subjectView.getText().toString());
        assertTrue(shown(compose.bodyView).contains("Hello there"));
    }

    @Test
    public void sendMultipleFromAnotherAppFillsTheScreen() throws Exception {
        account(false);
        ArrayList<Uri> files = new ArrayList<>();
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

    /** The entries of a zip file, by name, as text. */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private static String lastData() {
        List<String> data = HandoffService.get().data();
        return data.get(data.size() - 1);
    }

    @Test
    public void handOffSendsTheDraftToTheOtherDeviceAndClosesTheScreen() throws Exception {
        account(false);
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "bob@example.com,");
        compose.subjectView.setText("Plans");
        compose.bodyView.setHtmlContent("<div>Meet at noon.</div>");
        HandoffService handoff = HandoffService.get();
        int files = handoff.files().size();
        String node = handoff.requestContinuity();
        assertNotNull(node);
        Host.settle(5);
        pageAnswers(compose.bodyView);
        assertTrue(Host.waitFor(compose::isFinishing, 20));
        assertEquals(0, Shadows.shadowOf(compose).getResultCode());
        Map<String, String> draft = unzip(handoff.files().get(files));
        assertTrue(draft.get("envelope.eml"), draft.get("envelope.eml").contains("bob@example.com"));
        assertTrue(draft.get("envelope.eml").contains("Subject: Plans"));
        assertTrue(draft.get("body.html").contains("Meet at noon."));
        JSONObject finish = new JSONObject(lastData());
        assertEquals(node, finish.getString("nodeId"));
        assertEquals(0, finish.getJSONObject("dataContent").getInt("finish"));
    }

    @Test
    public void draftHandedInFromTheOtherDeviceOpensAndIsSent() throws Exception {
        Account account = account(false);
        HandoffService handoff = HandoffService.get();
        String node = handoff.handIn(app, "carol@example.com", "Trip", "<div>Train at nine.</div>");
        ActivityController<? extends Activity> top = Host.startActivities(null);
        assertTrue(handoff.handOver(app));
        assertEquals(top, Host.startActivities(top));
        MessageCompose compose = (MessageCompose) top.get();
        assertEquals("carol@example.com", compose.mToView.getAddresses().get(0).getAddress());
        assertEquals("Trip", compose.subjectView.getText().toString());
        assertTrue(shown(compose.bodyView).contains("Train at nine."));
        assertEquals(node, new JSONObject(lastData()).getString("nodeId"));
        assertFalse(handoff.handOver(app));

        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(compose.bodyView);
        assertTrue(received(1));
        MimeMessage received = sent().get(0);
        assertEquals("carol@example.com", received.getAllRecipients()[0].toString());
        assertEquals("Trip", received.getSubject());
        assertTrue(GreenMailUtil.getBody(received).contains("Train at nine."));

        // Handed in again and left at once with Back, the draft stays on this device, in Drafts.
        handoff.handIn(app, "carol@example.com", "Trip", "<div>Train at nine.</div>");
        top = Host.startActivities(null);
        assertTrue(handoff.handOver(app));
        Host.startActivities(top);
        MailScreensTest.back(top.get().getWindow().getDecorView());
        answerBack((MessageCompose) top.get(), "Save");
        top.pause();
        pageAnswers(((MessageCompose) top.get()).bodyView);
        MailScreensTest.assertRows(List.of("Trip"), drafts(account));
    }

    @Test
    public void draftHandedInWithoutAnAccountLeadsToSetup() throws Exception {
        HandoffService handoff = HandoffService.get();
        String node = handoff.handIn(app, "carol@example.com", "Trip", "<div>Train at nine.</div>");
        try {
            ActivityController<? extends Activity> guide = Host.startActivities(null);
            MailScreensTest.tapBar(guide.get(), guide.get().findViewById(R.id.btn_login));
            ActivityController<? extends Activity> setup = Host.startActivities(guide);
            assertEquals(AccountSetupFinal.class, setup.get().getClass());
            assertEquals(app.getString(R.string.handoff_notice_empty_account), Shadows.shadowOf(
                    ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The app refuses the hand-in when it registers, or (while an earlier screen still holds
            // the session) when the data comes.
            handoff.handOver(app);
            Host.startActivities(setup);
        } finally {
            // The app's Preferences outlive the test's application: the guide counts as unseen again.
            Preferences.getInstance(app).setFirstEnter(1);
        }
        assertFalse(handoff.handOver(app));
        JSONObject finish = new JSONObject(lastData());
        assertEquals(node, finish.getString("nodeId"));
        assertEquals(-1, finish.getJSONObject("dataContent").getInt("finish"));
    }

    public static X509Certificate certificate(String email, KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=" + email + ",E=" + email);
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A POP3 account whose signing and encryption certificate (a KeyChain alias) the settings chose. */
    private Account secureAccount(X509Certificate cert, KeyPair pair) throws Exception {
        KeyChainStandIn.install("alice-cert", pair.getPrivate(), cert);
        Account account = account(true);
        account.setSignCertAlias("alice-cert");
        account.setEncryptCertAlias("alice-cert");
        account.update(app, account.toContentValues());
        return account;
    }

    private MessageCompose composeTo(String subject, String text) throws Exception {
        MessageCompose compose = open(new Intent(Intent.ACTION_MAIN));
        type(compose.mToView, "bob@test.com,");
        compose.subjectView.setText(subject);
        compose.bodyView.setHtmlContent("<div>" + text + "</div>");
        return compose;
    }

    @Test
    @Config(shadows = {KeyChainStandIn.class, Host.Accounts.class, Host.Syncs.class})
    public void signedMessageArrivesWithItsSignaturePart() throws Exception {
        KeyPair pair = keyPair();
        X509Certificate cert = certificate("alice@example.com", pair);
        secureAccount(cert, pair);
        MessageCompose compose = composeTo("Signed", "It is me.");
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.sign_icon));
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(compose.bodyView);
        assertTrue(received(1));
        MimeMessage received = sent().get(0);
        assertTrue(received.getContentType(), received.getContentType().startsWith("multipart/signed"));
        Multipart parts = (Multipart) received.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("It is me."));
        assertTrue(parts.getBodyPart(1).getContentType().startsWith("application/pkcs7-signature"));
        CMSSignedData signature = new CMSSignedData(new CMSProcessableByteArray(toBytes(parts.getBodyPart(0))),
                parts.getBodyPart(1).getInputStream());
        assertTrue(signature.getSignerInfos().getSigners().iterator().next()
                .verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        // The account names no signature algorithm: the default signs with SHA-256.
        assertTrue(received.getContentType(), received.getContentType().contains("micalg=sha-256"));
        assertEquals("2.16.840.1.101.3.4.2.1",
                signature.getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
    }

    @Test
    @Config(shadows = {KeyChainStandIn.class, Host.Accounts.class, Host.Syncs.class})
    public void encryptedMessageOpensWithTheRecipientsKey() throws Exception {
        KeyPair pair = keyPair();
        Account account = secureAccount(certificate("alice@example.com", pair), pair);
        KeyPair bob = keyPair();
        X509Certificate bobCert = certificate("bob@test.com", bob);
        // Bob's certificate, as the app keeps it from his signed mail.
        SmimeControllerFactory.getController().storeCertificates(
                new X509Certificate[] {bobCert}, "bob@test.com", app, account.id);
        MessageCompose compose = composeTo("Secret", "Only for Bob.");
        MailScreensTest.tapBar(compose, compose.findViewById(R.id.encrypt_icon));
        // The recipients' certificates are looked up before the user sends.
        Host.settle(5);
        Shadows.shadowOf(compose).clickMenuItem(android.view.Menu.FIRST);
        pageAnswers(compose.bodyView);
        assertTrue(received(1));
        MimeMessage received = sent().get(0);
        assertTrue(received.getContentType(), received.getContentType().startsWith("application/pkcs7-mime"));
        RecipientInformation forBob = new CMSEnvelopedData(received.getInputStream()).getRecipientInfos()
                .get(new JceKeyTransRecipientId(bobCert));
        String content = new String(forBob.getContent(new JceKeyTransEnvelopedRecipient(bob.getPrivate())),
                StandardCharsets.UTF_8);
        assertTrue(content, content.contains("Only for Bob."));
    }

    private static byte[] toBytes(jakarta.mail.BodyPart part) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part.writeTo(out);
        return out.toByteArray();
    }

    /** The notifications' rule for a send that failed as too large (218) or after its retries (219). */
    @Test
    public void aSendTooLargeOrOutOfRetriesIsKnownThroughTheNotificationsRule() {
        com.android.mail.utils.HnCustNotificationUtils rule = (com.android.mail.utils.HnCustNotificationUtils)
                com.hihonor.cust.HnCustUtils.createObj(com.android.mail.utils.HnCustNotificationUtils.class);
        assertTrue(rule.getIsTooLargeOrSendRetryException(new com.android.emailcommon.mail.MessagingException(218)));
        assertTrue(rule.getIsTooLargeOrSendRetryException(new com.android.emailcommon.mail.MessagingException(219)));
        assertFalse(rule.getIsTooLargeOrSendRetryException(new com.android.emailcommon.mail.MessagingException(1)));
    }
}
