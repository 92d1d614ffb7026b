package com.android.email.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Host;
import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.browse.ConversationPager;
import com.android.mail.browse.MessageAttachmentBar;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.EmailSwipeLayout;
import com.android.mail.ui.SwipeableListView;
import com.android.mail.utils.Utils;
import com.hihonor.email.activity.ComposeTest;
import com.hihonor.email.activity.MessageCompose;
import com.hihonor.email.activity.vip.VipListActivity;
import com.hihonor.mail.ui.FilesActivity;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModuleController;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The mail screens with an account holding three inbox messages from two senders and one sent
 * message: the list, local search, shortcut and search-result openings, the message view, VIP,
 * attachments and the files picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MailScreensTest {
    private Application context;
    private Account account;
    private Mailbox inbox;
    private Mailbox sent;
    private EmailContent.Message lunch;
    private int imapPort;

    @Before
    public void setUp() throws Exception {
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            imapPort = free.getLocalPort();
        }
        context = RuntimeEnvironment.getApplication();
        Preferences.getInstance(context).setFirstEnter(2);
        account = Host.saveAliceAccount(context, imapPort);
        inbox = Mailbox.restoreMailboxOfType(context, account.id, Mailbox.TYPE_INBOX);
        sent = Mailbox.restoreMailboxOfType(context, account.id, Mailbox.TYPE_SENT);
        message(inbox, "Bob <bob@example.com>", "Budget for May", "The budget is ready.", 1);
        lunch = message(inbox, "Carol <carol@example.com>", "Lunch", "See you at noon.", 2);
        message(inbox, "Bob <bob@example.com>", "Re: budget", "Numbers attached." + " .".repeat(100) + " receipts", 3);
        message(sent, "Alice <alice@example.com>", "Trip", "Booked the train.", 4);
    }

    @After
    public void tearDown() throws Exception {
        // The work that a test set going ends in it: a list load or sync that ended later would post into
        // the next test's main looper, for a screen whose app is gone.
        Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 60);
        settle();
        Host.answerPages();
    }

    /** A folder Archive of the account's, holding "Old news". */
    private void archive() {
        Mailbox archive = new Mailbox();
        archive.accountKey = account.id;
        archive.displayName = "Archive";
        archive.serverId = "Archive";
        archive.type = Mailbox.TYPE_MAIL;
        archive.save(context);
        message(archive, "Bob <bob@example.com>", "Old news", "From last year.", 9);
    }

    private EmailContent.Message message(Mailbox box, String from, String subject, String text, int n) {
        return message(box, from, "alice@example.com", subject, text, n);
    }

    private EmailContent.Message message(Mailbox box, String from, String to, String subject, String text, int n) {
        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = box.accountKey;
        message.mailboxKey = box.id;
        message.subject = subject;
        message.from = from;
        message.to = to;
        message.displayName = from.contains(" ") ? from.substring(0, from.indexOf(' ')) : from;
        message.timeStamp = 1_700_000_000_000L + n * 60_000L;
        message.flagLoaded = 1;
        message.snippet = TextUtilities.makeSnippetFromPlainText(text);
        message.text = text;
        message.save(context);
        return message;
    }

    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the loaders' background work finish and the main looper run what they post. */
    public static void idle() {
        for (int i = 0; i < 4; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The subjects of the rows the list shows, once they are the expected ones or after 5 s. */
    public static void assertRows(List<String> expected, Activity activity) {
        for (int i = 0; i < 100 && !expected.equals(rows(activity)); i++) {
            idle();
        }
        assertEquals(expected, rows(activity));
    }

    /** The subjects of the rows that the list shows on the screen (its rows laid out in it). */
    public static List<String> rows(Activity activity) {
        ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (subject(list.getChildAt(i)) != null && list.getChildAt(i).getTop() < list.getHeight()) {
                subjects.add(subject(list.getChildAt(i)));
            }
        }
        return subjects;
    }

    private static String subject(View row) {
        return row instanceof EmailSwipeLayout
                ? ((EmailSwipeLayout) row).getConversationItemView().getConversation().subject : null;
    }

    private EmailModuleController controller(Activity activity) {
        return ((AllInOneActivity) activity).getEmailModule().getEmailController();
    }

    /**
     * The search view of the action bar, which one touch (through the window) on the list's search field
     * opens: the field shows its hint, and the tool bar's box and the search's tabs show.
     */
    static android.widget.SearchView searchBar(Activity activity) {
        View root = activity.getWindow().getDecorView();
        TextView field = find(root, com.hihonor.mail.ui.SearchTypeView.class).findViewById(
                activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        assertEquals("Search mail", shown(field) && field.getText().length() == 0 ? String.valueOf(field.getHint()) : null);
        tapBar(activity, field);
        android.widget.SearchView bar = find(find(root, android.widget.Toolbar.class), android.widget.SearchView.class);
        assertTrue(shown(bar) && shown(find(root, com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget.class)));
        return bar;
    }

    /** Whether the search's tabs or its box in the tool bar are on the screen. */
    private static boolean searchShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        return shown(find(root, com.hihonor.uikit.hwsubtab.widget.HwSubTabWidget.class))
                || shown(find(find(root, android.widget.Toolbar.class), android.widget.SearchView.class));
    }

    /**
     * Taps the search box's field and types the text into it key by key (a key's down and up) through the window,
     * at a person's pace (250 ms a key).
     */
    private static void type(Activity activity, String text) {
        tapBar(activity, find(find(activity.getWindow().getDecorView(), android.widget.Toolbar.class),
                android.widget.SearchView.class).findViewById(
                        activity.getResources().getIdentifier("android:id/search_src_text", null, null)));
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(text.toCharArray())) {
            activity.getWindow().getDecorView().dispatchKeyEvent(key);
            ShadowLooper.idleMainLooper(125, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void searchFilters() throws Exception {
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        try {
            GreenMailUser alice = server.setUser("alice@example.com", "alice@example.com", "secret");
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            Activity activity = start(AllInOneActivity.class, new Intent());
            assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
            // a pull from the list's top past its header syncs a message delivered since the list opened, and
            // the header closes when the sync ends
            Host.settle(30);
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Minutes", "",
                    ServerSetupTest.SMTP));
            View list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            drag(activity, list, -200);
            assertTrue(Host.waitFor(() -> rows(activity).contains("Minutes"), 60));
            assertTrue(Host.waitFor(() -> texts(activity.getWindow().getDecorView(), new ArrayList<>()).stream()
                    .noneMatch(text -> text.startsWith("Updated")), 10));
            // the search opens once the pull's syncs have ended: a list update that lands while the box is open with
            // nothing typed yet takes the box's focus (MailActionBarView.showSearchBar), which is left as it is
            Host.settle(30);
            android.widget.SearchView search = searchBar(activity);
            // typed at a person's pace, each key refines the search in the box shown, which keeps the focus
            type(activity, "budget");
            assertRows(List.of("Re: budget", "Budget for May"), activity);
            android.widget.SearchView shown = find(find(activity.getWindow().getDecorView(),
                    android.widget.Toolbar.class), android.widget.SearchView.class);
            assertEquals("budget", shown.getQuery().toString());
            assertTrue(shown.hasFocus() && shown.isShown());
            // while the results show, the tool bar's box is the only search box: the list's own is not shown
            assertFalse(shown(find(activity.getWindow().getDecorView(), com.hihonor.mail.ui.SearchTypeView.class)));
            // the search settles: no list and box made anew once the keys stop
            ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(shown == find(find(activity.getWindow().getDecorView(), android.widget.Toolbar.class),
                    android.widget.SearchView.class));
            // a pull while a search is shown starts nothing
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Budget agenda", "",
                    ServerSetupTest.SMTP));
            drag(activity, list, -200);
            Host.settle(30);
            assertRows(List.of("Re: budget", "Budget for May"), activity);
            // a word past the snippet, in the body alone
            search.setQuery("receipts", false);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertRows(List.of("Re: budget"), activity);
            search.setQuery("", false);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertRows(List.of("Minutes", "Re: budget", "Lunch", "Budget for May"), activity);
            controller(activity).onFolderSelectedAt("carol", 2);
            assertRows(List.of("Lunch"), activity);
            controller(activity).onFolderSelectedAt("", 0);
            assertRows(List.of("Minutes", "Re: budget", "Lunch", "Budget for May"), activity);
            // Back (a key through the window) leaves a search for the folder's list, whose pull syncs again
            find(find(activity.getWindow().getDecorView(), android.widget.Toolbar.class), android.widget.SearchView.class)
                    .setQuery("lunch", false);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertRows(List.of("Lunch"), activity);
            back(activity.getWindow().getDecorView());
            assertTrue(Host.waitFor(() -> title(activity).contains("INBOX"), 5));
            assertRows(List.of("Minutes", "Re: budget", "Lunch", "Budget for May"), activity);
            assertTrue(shown(find(activity.getWindow().getDecorView(), com.hihonor.mail.ui.SearchTypeView.class)));
            assertFalse(Shadows.shadowOf(activity).isTaskMovedToBack());
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Photos", "",
                    ServerSetupTest.SMTP));
            drag(activity, find(activity.getWindow().getDecorView(), SwipeableListView.class), -200);
            assertTrue(Host.waitFor(() -> rows(activity).contains("Photos"), 60));
            // Back before a key is typed ends the search as well: no tabs, no search box, and a pull syncs
            searchBar(activity);
            back(activity.getWindow().getDecorView());
            assertFalse(searchShown(activity));
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Agenda", "",
                    ServerSetupTest.SMTP));
            drag(activity, find(activity.getWindow().getDecorView(), SwipeableListView.class), -200);
            assertTrue(Host.waitFor(() -> rows(activity).contains("Agenda"), 60));
            Host.settle(30);
            // Back from a message opened from the results shows the results, the next the folder's list;
            // only a Back from the folder's list moves the task to the back
            searchBar(activity);
            type(activity, "lunch");
            assertRows(List.of("Lunch"), activity);
            openRow(activity, "Lunch");
            assertMessageView(activity, "Carol", "Lunch", "See you at noon.");
            back(activity.getWindow().getDecorView());
            assertRows(List.of("Lunch"), activity);
            assertTrue(searchShown(activity));
            back(activity.getWindow().getDecorView());
            assertTrue(Host.waitFor(() -> title(activity).contains("INBOX"), 5));
            // the folder's rows on screen (Agenda and Photos, delivered within a second or two, in either order)
            assertTrue(Host.waitFor(() -> rows(activity).containsAll(
                    List.of("Agenda", "Photos", "Budget agenda", "Minutes")), 5));
            assertFalse(searchShown(activity) || Shadows.shadowOf(activity).isTaskMovedToBack());
            // the top row (Agenda or Photos) swiped and its Mark as read touched: its unread dot goes with no
            // other action, and a message delivered after it shows at the next pull's sync; the same after Mark as
            // unread (the dot is back)
            ListView rows = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            String top = rows(activity).get(0);
            swipe(activity, row(rows, top));
            tapBar(activity, row(rows, top).findViewById(com.hihonor.email.R.id.mark_read));
            frames(activity, 500);
            assertTrue(top + " shows its unread dot",
                    Host.waitFor(() -> !shown(row(rows, top).findViewById(com.hihonor.email.R.id.unread_dot)), 5));
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Seating plan", "",
                    ServerSetupTest.SMTP));
            drag(activity, rows, -200);
            Host.waitFor(() -> rows(activity).contains("Seating plan"), 20);
            assertTrue(rows(activity).toString(), rows(activity).contains("Seating plan"));
            swipe(activity, row(rows, top));
            tapBar(activity, row(rows, top).findViewById(com.hihonor.email.R.id.mark_read));
            frames(activity, 500);
            assertTrue(top + " shows no unread dot",
                    Host.waitFor(() -> shown(row(rows, top).findViewById(com.hihonor.email.R.id.unread_dot)), 5));
            alice.deliver(GreenMailUtil.createTextEmail("alice@example.com", "bob@example.com", "Room booked", "",
                    ServerSetupTest.SMTP));
            drag(activity, rows, -200);
            Host.waitFor(() -> rows(activity).contains("Room booked"), 20);
            assertTrue(rows(activity).toString(), rows(activity).contains("Room booked"));
            back(activity.getWindow().getDecorView());
            assertTrue(Shadows.shadowOf(activity).isTaskMovedToBack());
        } finally {
            server.stop();
        }
    }

    /**
     * in chat mode, while the search box that one touch opened shows, each unread row shows the
     * search's unread dot (on the screen, with a size), and a row whose message was opened by touch (in the list,
     * with chat mode off) no longer does. Still in chat mode, the server's Trash lists a row per
     * message, each opened by touch in the message view.
     */
    @Test
    public void chatRowsShowTheUnreadSearchDot() throws Exception {
        Preferences.getInstance(context).setConversationChatMode(true);
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            Activity activity = start(AllInOneActivity.class, new Intent());
            // Bob's two messages are one chat, whose row is its newest
            assertRows(List.of("Re: budget", "Lunch"), activity);
            // a chat row shows its sender, text and date
            View lunchRow = row(find(activity.getWindow().getDecorView(), SwipeableListView.class), "Lunch");
            String date = new com.android.mail.FormattedDateBuilder(context).formatReceivedDate(lunch.timeStamp).toString();
            assertEquals(List.of("Carol", "Carol: See you at noon.", date, "1"), texts(lunchRow, new ArrayList<>()));
            assertTrue(shown(lunchRow.findViewById(com.hihonor.email.R.id.date)));
            settle();
            searchBar(activity);
            assertEquals(List.of(true, true), searchDots(activity));
            back(activity.getWindow().getDecorView());
            Preferences.getInstance(context).setConversationChatMode(false);
            Activity list = openRow("Lunch");
            assertMessageView(list, "Carol", "Lunch", "See you at noon.");
            back(list.getWindow().getDecorView());
            Preferences.getInstance(context).setConversationChatMode(true);
            Activity chats = start(AllInOneActivity.class, new Intent());
            assertRows(List.of("Re: budget", "Lunch"), chats);
            settle();
            searchBar(chats);
            assertEquals(List.of(true, false), searchDots(chats));
            // the server's Trash, which the chat panel doesn't list, lists and opens its rows as messages
            GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
            server.start();
            try {
                com.icegreen.greenmail.store.MailFolder trash = server.getManagers().getImapHostManager()
                        .createMailbox(server.setUser("alice@example.com", "alice@example.com", "secret"), "Trash");
                put(trash, "Shop <news@shop.example>", "Old promotion", "Half price until May.", 5, true);
                put(trash, "Omar Haddad <omar@example.com>", "Garden party", "Saturday at four.", 6, true);
                put(trash, "Omar Haddad <omar@example.com>", "Garden party photos", "The photos are up.", 7, false);
                start(AllInOneActivity.class, new Intent());
                Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 30);
                Activity trashed = start(AllInOneActivity.class, new Intent());
                pickInFolderList(trashed, "Trash");
                Host.waitFor(() -> rows(trashed).contains("Old promotion"), 60);
                assertRows(List.of("Garden party photos", "Garden party", "Old promotion"), trashed);
                openRow(trashed, "Garden party photos");
                assertMessageView(trashed, "Omar Haddad", "Garden party photos", "The photos are up.");
                back(trashed.getWindow().getDecorView());
                openRow(trashed, "Old promotion");
                assertMessageView(trashed, "Shop", "Old promotion", "Half price until May.");
            } finally {
                server.stop();
            }
        } finally {
            // the preferences stay for the next test in the same JVM
            Preferences.getInstance(context).setConversationChatMode(false);
        }
    }

    /** A chat row's text from an HTML mail that leaves out the optional head end tag keeps the body. */
    @Test
    public void chatTextOfHtmlWithoutTheHeadEndTagKeepsTheBody() {
        assertEquals("See you at noon.", com.android.mail.utils.NotificationUtils.htmlToPlainText(
                "<html><head><title>Lunch</title><body><p>See you at noon.</p></body></html>"));
    }

    /** A sent row's status, its tick still showing, rebound to a failed send keeps the failure icon past the tick's 2 s. */
    @Test
    public void chatSendStatusRecycledFromASentToAFailedRowKeepsItsFailureIcon() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        screen.setContentView(com.hihonor.email.R.layout.chat_list_item_send);
        View status = screen.findViewById(com.hihonor.email.R.id.send_status);
        for (Object[] row : new Object[][] {{1, 1}, {1, 3}, {2, -1}}) {
            android.database.MatrixCursor chat = new android.database.MatrixCursor(new String[] {"_id", "sendingState", "mailboxType"});
            chat.addRow(new Object[] {row[0], row[1], 4});
            chat.moveToFirst();
            ((com.hihonor.mail.conversation.ChatSendStatusView) status).bind(null, new com.android.mail.providers.Conversation(chat));
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    /** A plain row (no card background) given its card spacing again, as on each rebind, has it once. */
    @Test
    public void cardSpacingGivenTwiceToAPlainRowIsAddedOnce() {
        View row = new View(context);
        com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils.adjustCardPadding(row, 1);
        int top = row.getPaddingTop();
        com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils.adjustCardPadding(row, 1);
        assertEquals(top, row.getPaddingTop());
    }

    /** Whether each row on the screen shows the search's unread dot (its picture on the screen, with a size). */
    private static List<Boolean> searchDots(Activity activity) {
        ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
        List<Boolean> shown = new ArrayList<>();
        for (String subject : rows(activity)) {
            View dot = row(list, subject).findViewById(com.hihonor.email.R.id.unread_search_dot);
            shown.add(shown(dot) && ((android.widget.ImageView) dot).getDrawable() != null);
        }
        return shown;
    }

    /**
     * in chat mode each chat is one row with its newest message, its count and its unread count; a
     * row opened by touch shows the chat's messages, and a chat that a pull brings a third message moves to the top.
     * a chat row's actions from the selection bar (read, move, delete) reach each of its messages.
     */
    @Test
    public void chatModeListsOneRowPerChat() throws Exception {
        context.getContentResolver().delete(EmailContent.Message.CONTENT_URI, "mailboxKey=?",
                new String[] {String.valueOf(inbox.id)});
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        Preferences.getInstance(context).setConversationChatMode(true);
        try {
            GreenMailUser alice = server.setUser("alice@example.com", "alice@example.com", "secret");
            com.icegreen.greenmail.store.MailFolder box = server.getManagers().getImapHostManager().getInbox(alice);
            server.getManagers().getImapHostManager().createMailbox(alice, "Archive");
            put(box, "Nora Lind <nora@example.com>", "Kayak club", "Paddling at nine.", 1, false);
            put(box, "Nora Lind <nora@example.com>", "Re: Kayak club", "Bring a dry bag.", 2, true);
            put(box, "Omar Haddad <omar@example.com>", "Garden party", "Saturday at four.", 3, true);
            put(box, "Omar Haddad <omar@example.com>", "Garden party photos", "The photos are up.", 4, false);
            // the first opening reads the server's folders (in the app's service); the next one syncs the Inbox
            // (after the Outbox's sync when that one starts first: the host retries it once time has passed)
            start(AllInOneActivity.class, new Intent());
            Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 30);
            Host.settle(30);
            Activity activity = start(AllInOneActivity.class, new Intent());
            Host.waitFor(() -> rows(activity).equals(List.of("Garden party photos", "Re: Kayak club")), 60);
            assertRows(List.of("Garden party photos", "Re: Kayak club"), activity);
            // each row: the newest message's sender, text and date, the chat's count and its unread count
            ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            java.util.function.IntFunction<String> date = n -> new com.android.mail.FormattedDateBuilder(context)
                    .formatReceivedDate(1_700_000_000_000L + n * 60_000L).toString();
            assertEquals(List.of("Omar Haddad", "2", "Omar Haddad: The photos are up.", date.apply(4), "1"),
                    texts(row(list, "Garden party photos"), new ArrayList<>()));
            assertEquals(List.of("Nora Lind", "2", "Nora Lind: Bring a dry bag.", date.apply(2), "1"),
                    texts(row(list, "Re: Kayak club"), new ArrayList<>()));
            // a row opened by touch shows its chat's messages; a third one in that chat, brought by a pull, moves it up
            openRow(activity, "Re: Kayak club");
            assertTrue(Host.waitFor(() -> activity.findViewById(com.hihonor.email.R.id.chat_list) != null && texts(
                    activity.findViewById(com.hihonor.email.R.id.chat_list), new ArrayList<>()).containsAll(
                    List.of("Paddling at nine.", "Bring a dry bag.")), 10));
            back(activity.getWindow().getDecorView());
            put(box, "Nora Lind <nora@example.com>", "Kayak club: the river", "Meet at the bridge.", 5, false);
            Host.settle(30);
            list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            drag(activity, list, -200);
            Host.waitFor(() -> rows(activity).indexOf("Kayak club: the river") == 0, 60);
            assertRows(List.of("Kayak club: the river", "Garden party photos"), activity);
            assertEquals(List.of("Nora Lind", "3", "Nora Lind: Meet at the bridge.", date.apply(5), "2"),
                    texts(row(list, "Kayak club: the river"), new ArrayList<>()));
            // Nora's chat (2 unread) long-pressed and marked read: its row has no unread count, each message is \Seen
            List<String> nora = List.of("Kayak club", "Re: Kayak club", "Kayak club: the river");
            select(activity, "Kayak club: the river");
            tapBar(activity, activity.findViewById(com.hihonor.email.R.id.toolbar_mark_read_menu));
            ListView rows = list;
            Host.waitFor(() -> texts(row(rows, "Kayak club: the river"), new ArrayList<>()).size() == 4, 10);
            assertEquals(List.of("Nora Lind", "3", "Nora Lind: Meet at the bridge.", date.apply(5)),
                    texts(row(list, "Kayak club: the river"), new ArrayList<>()));
            assertTrue(Host.waitFor(() -> onServer(server, "INBOX", true).containsAll(nora), 60));
            // Omar's chat moved to Archive: its row leaves the Inbox, both of its messages are in the server's Archive
            select(activity, "Garden party photos");
            tapBar(activity, activity.findViewById(com.hihonor.email.R.id.toolbar_move_to_menu));
            AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
            tapBar(move, folderRow(move.getListView(), "Archive"));
            assertRows(List.of("Kayak club: the river"), activity);
            assertTrue(Host.waitFor(() -> onServer(server, "Archive", false).containsAll(
                    List.of("Garden party", "Garden party photos")), 60));
            // Nora's chat deleted: the Inbox is empty, the server's Trash holds each of her messages
            select(activity, "Kayak club: the river");
            tapBar(activity, activity.findViewById(com.hihonor.email.R.id.toolbar_delete_menu));
            assertRows(List.of(), activity);
            assertTrue(Host.waitFor(() -> onServer(server, "Trash", false).containsAll(nora)
                    && onServer(server, "INBOX", false).isEmpty(), 60));
            // Pia's chat of two, its row dragged left by touch and its trash icon touched: the server's Trash holds both
            // (the Inbox opened again syncs it: an empty Inbox shows its empty view, not a list to pull)
            Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 30);
            put(box, "Quinn Vale <quinn@example.com>", "Ferry times", "The early ferry is back.", 6, true);
            put(box, "Pia Ros <pia@example.com>", "Choir", "Practice moved.", 7, false);
            put(box, "Pia Ros <pia@example.com>", "Re: Choir", "To Tuesday.", 8, false);
            Activity again = start(AllInOneActivity.class, new Intent());
            ListView pia = find(again.getWindow().getDecorView(), SwipeableListView.class);
            Host.waitFor(() -> rows(again).equals(List.of("Re: Choir", "Ferry times")), 60);
            assertRows(List.of("Re: Choir", "Ferry times"), again);
            // Pia's chat (2 unread) swiped and its Mark as read touched: its row loses its unread count with
            // no other action, and a chat that comes after it gets its row at the next pull's sync; the same after Mark
            // as unread (the count is back)
            swipe(again, row(pia, "Re: Choir"));
            tapBar(again, row(pia, "Re: Choir").findViewById(com.hihonor.email.R.id.mark_read));
            frames(again, 500);
            List<String> read = List.of("Pia Ros", "2", "Pia Ros: To Tuesday.", date.apply(8));
            Host.waitFor(() -> texts(row(pia, "Re: Choir"), new ArrayList<>()).equals(read), 5);
            assertEquals(read, texts(row(pia, "Re: Choir"), new ArrayList<>()));
            put(box, "Rex Moor <rex@example.com>", "Boat hire", "Two kayaks booked.", 9, true);
            drag(again, pia, -200);
            Host.waitFor(() -> rows(again).contains("Boat hire"), 20);
            assertEquals(List.of("Boat hire", "Re: Choir", "Ferry times"), rows(again));
            swipe(again, row(pia, "Re: Choir"));
            tapBar(again, row(pia, "Re: Choir").findViewById(com.hihonor.email.R.id.mark_read));
            frames(again, 500);
            List<String> unread = List.of("Pia Ros", "2", "Pia Ros: To Tuesday.", date.apply(8), "2");
            Host.waitFor(() -> texts(row(pia, "Re: Choir"), new ArrayList<>()).equals(unread), 5);
            assertEquals(unread, texts(row(pia, "Re: Choir"), new ArrayList<>()));
            put(box, "Sam Berg <sam@example.com>", "Tide table", "Low tide at six.", 10, true);
            drag(again, pia, -200);
            Host.waitFor(() -> rows(again).contains("Tide table"), 20);
            assertEquals(List.of("Tide table", "Boat hire", "Re: Choir", "Ferry times"), rows(again));
            swipe(again, row(pia, "Re: Choir"));
            tapBar(again, row(pia, "Re: Choir").findViewById(com.hihonor.email.R.id.trash));
            assertRows(List.of("Tide table", "Boat hire", "Ferry times"), again);
            assertTrue(Host.waitFor(() -> onServer(server, "Trash", false).containsAll(List.of("Choir", "Re: Choir")), 60));
        } finally {
            // the preferences stay for the next test in the same JVM
            Preferences.getInstance(context).setConversationChatMode(false);
            server.stop();
        }
    }

    /** The subjects of the messages in Alice's folder on the server (only its \Seen ones when seen). */
    private static List<String> onServer(GreenMail server, String folder, boolean seen) {
        List<String> subjects = new ArrayList<>();
        try {
            for (com.icegreen.greenmail.store.StoredMessage message : server.getManagers().getImapHostManager().getFolder(
                    server.getManagers().getUserManager().getUser("alice@example.com"), folder).getMessages()) {
                if (!seen || message.getFlags().contains(jakarta.mail.Flags.Flag.SEEN)) {
                    subjects.add(message.getMimeMessage().getSubject());
                }
            }
        } catch (Exception e) {
            // not there yet
        }
        return subjects;
    }

    /** Puts a message from the sender on the server, sent at the minute n, read or not. */
    private static void put(com.icegreen.greenmail.store.MailFolder box, String from, String subject, String text,
            int n, boolean read) throws Exception {
        MimeMessage mime = GreenMailUtil.createTextEmail("alice@example.com", from, subject, text, ServerSetupTest.SMTP);
        mime.setSentDate(new java.util.Date(1_700_000_000_000L + n * 60_000L));
        box.appendMessage(mime, read ? new jakarta.mail.Flags(jakarta.mail.Flags.Flag.SEEN) : new jakarta.mail.Flags(),
                mime.getSentDate());
    }

    private com.android.mail.providers.Account uiAccount() {
        try (Cursor cursor = context.getContentResolver().query(MailAppProvider.getAccountsUri(),
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            return new com.android.mail.providers.Account(cursor);
        }
    }

    @Test
    public void sentShortcutOpensSent() throws Exception {
        Intent shortcut = Utils.createViewFolderIntent(context, EmailProvider.uiUri("uifolder", sent.id), uiAccount());
        assertRows(List.of("Trip"), start(AllInOneActivity.class, shortcut));
        // with two accounts the launcher's Create shortcut lists both, and Bob's Inbox makes the shortcut
        saveBob();
        Activity picker = Host.open(Shadows.shadowOf(Host.open(new Intent(Intent.ACTION_CREATE_SHORTCUT)))
                .getNextStartedActivity());
        ListView accounts = find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(List.of("alice@example.com", "bob@example.com"), texts(accounts, new ArrayList<>()));
        tapBar(picker, folderRow(accounts, "bob@example.com"));
        Intent pick = Shadows.shadowOf(picker).getNextStartedActivity();
        Activity folders = Host.open(pick);
        awaitText(folders, "Inbox");
        tapBar(folders, folderRow(find(folders.getWindow().getDecorView(), ListView.class), "Inbox"));
        Shadows.shadowOf(picker).receiveResult(pick, Shadows.shadowOf(folders).getResultCode(),
                Shadows.shadowOf(folders).getResultIntent());
        shortcut = Shadows.shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertRows(List.of("Invoice", "Tickets"), start(AllInOneActivity.class, shortcut));
    }

    /** Asserts that the message view shows the subject and body and names the sender (within 5 s). */
    public static void assertMessageView(Activity activity, String sender, String subject, String body) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && (find(root, WebView.class) == null || !sender.equals(contactName(root))
                || !texts(root, new ArrayList<>()).contains(subject)); i++) {
            idle();
        }
        assertTrue(texts(root, new ArrayList<>()).contains(subject));
        assertEquals(sender, contactName(root));
        assertTrue(Shadows.shadowOf(find(root, WebView.class)).getLastLoadDataWithBaseURL().data.contains(body));
    }

    /** The page of the pager that is on the screen. */
    private static View onScreen(ViewGroup pager) {
        View shown = new View(pager.getContext());
        for (int at = 0; at < pager.getChildCount(); at++) {
            shown = pager.getChildAt(at).getGlobalVisibleRect(new Rect()) ? pager.getChildAt(at) : shown;
        }
        return shown;
    }

    /** Whether the view is on the screen: shown, with a width and height there. */
    public static boolean shown(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The view with the id on the message view's page that is on the screen. */
    private static View onScreen(Activity activity, int id) {
        return onScreen(find(activity.getWindow().getDecorView(), ConversationPager.class)).findViewById(id);
    }

    /** The sender's name that the contact bar of the message on the screen shows. */
    public static String contactName(View root) {
        ConversationPager pager = find(root, ConversationPager.class);
        View name = pager == null ? null : onScreen(pager).findViewById(com.hihonor.email.R.id.contact_name);
        return shown(name) ? ((TextView) name).getText().toString() : null;
    }

    /** Taps the button of the message view's bar by touch at its place on the screen. */
    public static void tapBar(Activity activity, int id) {
        tapBar(activity, onScreen(activity, id));
    }

    /**
     * Taps the button by touch at its place on the screen (of an activity or a dialog), once it is shown
     * with a size, and lets the pressed state's time pass (a list runs its item click after it).
     */
    public static void tapBar(android.view.Window.Callback screen, View button) {
        tapBar(screen::dispatchTouchEvent, button);
    }

    /** Taps the button by touch through the window of the given touch handler (a popup window's root view). */
    public static void tapBar(java.util.function.Predicate<android.view.MotionEvent> screen, View button) {
        assertTrue(shown(button));
        drag(screen, button, 0, 16);
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration(),
                java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
    }

    @Test
    public void senderNamedFromContactsAndRecipientsAddedToAGroupFromTheHeader() throws Exception {
        Host.putContacts(context, "Ann Lee <ann@example.com>;Ben Ode <ben@example.com>", "Team=ann@example.com");
        Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        message(inbox, "ben@example.com", "Carol <carol@example.com>, Dan <dan@example.com>", "Plan", "At five.", 5);
        Activity activity = openRow("Plan");
        assertMessageView(activity, "Ben Ode", "Plan", "At five.");

        tapBar(activity, com.hihonor.email.R.id.conversation_to_add_group);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5);
        AlertDialog members = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView picked = find(members.getWindow().getDecorView(), ListView.class);
        assertEquals(List.of("To", "(2)"), texts(picked, new ArrayList<>()));
        tapBar(members, picked.getChildAt(0).findViewById(com.hihonor.email.R.id.expender));
        assertEquals(List.of("To", "(2)", "Carol", "carol@example.com", "Dan", "dan@example.com"),
                texts(picked, new ArrayList<>()));
        for (int i = 1; i < 3; i++) {
            assertTrue(((android.widget.CheckBox) picked.getChildAt(i).findViewById(com.hihonor.email.R.id.checkbox)).isChecked());
        }
        tapBar(members, members.getButton(AlertDialog.BUTTON_POSITIVE));
        Host.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 5);
        Activity groups = start(com.android.mail.group.ui.GroupSelectActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity());
        ListView list = groups.findViewById(com.hihonor.email.R.id.group_list);
        assertEquals(List.of("Team"), texts(list, new ArrayList<>()));
        tapBar(groups, list.getChildAt(0));
        tapBar(groups, groups.findViewById(com.hihonor.email.R.id.done));
        assertTrue(Host.waitFor(() -> List.of("ann@example.com", "carol@example.com", "dan@example.com")
                .equals(teamMembers()), 10));
        assertTrue(groups.isFinishing());
        assertEquals("Group added.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** an address that only a contact of another account (not the phone's) holds joins the group as a new contact. */
    @Test
    public void anAddressOfAnotherAccountsContactAddedToAGroup() throws Exception {
        Host.putContacts(context, "Ann Lee <ann@example.com>", "Team=ann@example.com");
        ContentValues work = new ContentValues();
        work.put("account_name", "erin@work.example");
        work.put("account_type", "com.android.exchange");
        ContentValues email = new ContentValues();
        email.put("raw_contact_id", android.content.ContentUris.parseId(context.getContentResolver()
                .insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, work)));
        email.put("mimetype", "vnd.android.cursor.item/email_v2");
        email.put("data1", "erin@example.com");
        context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, email);
        long team;
        try (Cursor groups = context.getContentResolver().query(android.provider.ContactsContract.Groups.CONTENT_URI,
                new String[] {"_id"}, "title = ?", new String[] {"Team"}, null)) {
            assertTrue(groups.moveToFirst());
            team = groups.getLong(0);
        }
        context.startService(com.android.mail.group.service.GroupAddService.createIntent(context, team,
                new ArrayList<>(List.of("erin@example.com")), new ArrayList<>(List.of("Erin"))));
        assertTrue(Host.waitFor(() -> List.of("ann@example.com", "erin@example.com").equals(teamMembers()), 10));
    }

    @Test
    public void aRecipientTouchedInTheHeaderOpensItsContactCard() throws Exception {
        EmailContent.Message plan = message(inbox, "Ben <ben@example.com>", "Carol <carol@example.com>, Dan <dan@example.com>",
                "Plan", "At five.", 5);
        ContentValues cc = new ContentValues();
        cc.put(EmailContent.MessageColumns.CC_LIST, "Erin <erin@example.com>");
        plan.update(context, cc);
        Activity activity = openRow("Plan");
        assertMessageView(activity, "Ben", "Plan", "At five.");
        // the To row's touch opens the header's details: each To address on its line, and the Cc line
        View to = onScreen(activity, com.hihonor.email.R.id.conversation_to_content);
        assertEquals(List.of("To:", "Carol +2"), texts(to, new ArrayList<>()));
        tapBar(activity, to);
        View ccRow = onScreen(activity, com.hihonor.email.R.id.conversation_cc_content);
        assertEquals(List.of("To: Carol", "Dan"), texts(to, new ArrayList<>()));
        assertEquals(List.of("Cc: Erin"), texts(ccRow, new ArrayList<>()));
        // a touch on a To or a Cc address opens that recipient's card
        for (String[] touched : new String[][] {{"Dan", "\"Dan\" <dan@example.com>"}, {"Cc: Erin", "\"Erin\" <erin@example.com>"}}) {
            ViewGroup lines = (touched[0].startsWith("Cc") ? ccRow : to).findViewById(com.hihonor.email.R.id.addaddress_view);
            View line = null;
            for (int i = 0; i < lines.getChildCount(); i++) {
                line = texts(lines.getChildAt(i), new ArrayList<>()).contains(touched[0]) ? lines.getChildAt(i) : line;
            }
            tapBar(activity, line);
            AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(card != null && card.isShowing());
            assertEquals(List.of(touched[1], "Contact", "Copy"), texts(card.getWindow().getDecorView(), new ArrayList<>()).subList(0, 3));
            card.onBackPressed();
        }
    }

    /** The addresses of the members of the contacts' group "Team". */
    private List<String> teamMembers() {
        List<String> members = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI,
                new String[] {"data1"}, "mimetype = ? AND contact_id IN (SELECT contact_id FROM view_data WHERE"
                        + " mimetype = ? AND data1 IN (SELECT _id FROM view_groups WHERE title = ?))",
                new String[] {"vnd.android.cursor.item/email_v2", "vnd.android.cursor.item/group_membership", "Team"},
                "data1")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getString(0));
            }
        }
        return members;
    }

    static List<String> awaitText(Activity activity, String text) {
        for (int i = 0; i < 100 && !texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains(text); i++) {
            idle();
        }
        return texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Lets the app's background work end (Host.settle) before a row is touched. */
    private static void settle() {
        try {
            Host.settle(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the mail screen and taps the row with the subject. */
    public static Activity openRow(String subject) {
        return openRow(start(AllInOneActivity.class, new Intent()), subject);
    }

    /**
     * Taps the row with the subject in the mail screen's list by touch, where the screen's next frame
     * shows it, once the app's background work (the sync that opening a folder asks for) has ended: a
     * list whose data changes between the press and its click drops the click, as AbsListView does.
     */
    public static Activity openRow(Activity activity, String subject) {
        for (int i = 0; i < 100 && !rows(activity).contains(subject); i++) {
            idle();
        }
        settle();
        frames(activity, 16);
        tapBar(activity, row(find(activity.getWindow().getDecorView(), SwipeableListView.class), subject));
        return activity;
    }

    /**
     * Opens the row with the subject by touch once it is whole on the screen: the list is dragged up by touch until
     * the row is above the list's end and above the to-top control that a dragged list shows there; a click that a
     * change of the list's data dropped (as AbsListView drops it) is tapped again, as a user does.
     */
    public static void openWholeRow(Activity screen, ListView list, String subject) {
        wholeRow(screen, list, subject);
        openRow(screen, subject);
        for (int i = 0; i < 2 && list.isShown(); i++) {
            openRow(screen, subject);
        }
    }

    /**
     * The row with the subject, whole on the screen: the list is dragged up by touch until the row is above the
     * list's end and above the to-top control that a dragged list shows there.
     */
    public static View wholeRow(Activity screen, ListView list, String subject) {
        View toTop = screen.findViewById(com.hihonor.email.R.id.action_button);
        for (int i = 0; i < 10 && bottom(row(list, subject))
                > (shown(toTop) ? bottom(toTop) - toTop.getHeight() : bottom(list)); i++) {
            drag(screen, list, 100);
            frames(screen, 500);
        }
        return row(list, subject);
    }

    /** Takes a dragged list back to its top by a tap on the "Back to top" control that it shows. */
    public static void backToTop(Activity screen) {
        View toTop = screen.findViewById(com.hihonor.email.R.id.action_button);
        if (shown(toTop)) {
            tapBar(screen, toTop);
            frames(screen, 1000);
        }
    }

    /** The bottom of the view in its window, or of the screen if the view is not laid out. */
    private static int bottom(View view) {
        int[] at = {0, Integer.MAX_VALUE};
        if (view != null) {
            view.getLocationInWindow(at);
        }
        return at[1] + (view != null ? view.getHeight() : 0);
    }

    /** The row on the screen that shows the subject (its list position is getPositionForView's). */
    public static View row(ListView list, String subject) {
        int at = 0;
        while (at < list.getChildCount() && !subject.equals(subject(list.getChildAt(at)))) {
            at++;
        }
        return list.getChildAt(at);
    }

    /**
     * Long-presses the rows with the subjects by touch, and taps a row whose subject is given again, once
     * the app's background work has ended (a press during a change of the list's data is dropped).
     */
    public static void select(Activity activity, String... subjects) {
        settle();
        ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
        for (int i = 0; i < subjects.length; i++) {
            drag(activity, row(list, subjects[i]), 0, List.of(subjects).subList(0, i).contains(subjects[i]) ? 16 : 800);
            idle();
        }
    }

    @Test
    public void senderMarkedVipFromTheMessageView() {
        Activity activity = openRow("Re: budget");
        assertMessageView(activity, "Bob", "Re: budget", "Numbers attached.");
        tapBar(activity, com.hihonor.email.R.id.contact_name);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> options = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            options.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        tapBar(dialog, dialog.getListView().getChildAt(options.indexOf("Add to VIP contacts")));

        Activity vips = start(VipListActivity.class, VipListActivity.createIntent(context, 1L << 60));
        assertTrue(awaitText(vips, "bob@example.com").contains("bob@example.com"));
        // Bob's row in the Inbox shows the VIP mark
        Activity list = start(AllInOneActivity.class, new Intent());
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), list);
        assertTrue(shown(row(find(list.getWindow().getDecorView(), SwipeableListView.class), "Re: budget")
                .findViewById(com.hihonor.email.R.id.vip)));
        // the VIP folder in the list, which the message view covers
        try (Cursor cursor = context.getContentResolver().query(Folder.getVipInboxUri(account.id),
                UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            cursor.moveToFirst();
            controller(list).onFolderSelected(new Folder(cursor));
        }
        assertRows(List.of("Re: budget", "Budget for May"), list);
        // a search in the VIP folder keeps to the folder and the query
        controller(list).onFolderSelectedAt("receipts", 0);
        assertRows(List.of("Re: budget"), list);
    }

    @Test
    public void globalSearchDetailOpensTheMessage() {
        Activity detail = start(GlobalSearchDetail.class, new Intent("com.android.email.GLOBAL_SEARCH_CLICKED",
                Uri.parse("content://com.android.email.provider/globalSearch?message_id=" + lunch.id
                        + "&mailbox_id=" + inbox.id + "&account_id=" + account.id)));
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertMessageView(start(AllInOneActivity.class, next), "Carol", "Lunch", "See you at noon.");
    }

    @Test
    public void filesPickerTitleCountsTheSelection() {
        Intent pick = new Intent(context, FilesActivity.class).putExtra("extra_enter_from_compose", true)
                .putExtra("max-select-count", 20);
        assertEquals("Selected 0/20", start(FilesActivity.class, pick).getActionBar().getTitle().toString());
    }

    /** The attachment list, given its loaded cursor again (back on the screen), still lists the file. */
    @Test
    public void attachmentListLoadedAgainFromTheSameCursorKeepsItsFile() throws Exception {
        android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "mimeType",
                "fileName", "size", "contentUri", "contentId", "timeStamp", "displayName", "accountKey"});
        cursor.addRow(new Object[] {1, "application/pdf", "notes.pdf", 10, "content://files/1", null, 1, "Bob", 1});
        List<Integer> listed = new ArrayList<>();
        java.lang.reflect.Constructor<com.hihonor.email.activity.attachment.DownloadAttachmentLoaderCallbacks> make =
                com.hihonor.email.activity.attachment.DownloadAttachmentLoaderCallbacks.class.getDeclaredConstructor(
                        android.content.Context.class,
                        com.hihonor.email.activity.attachment.DownloadAttachmentLoaderCallbacks.Callback.class);
        make.setAccessible(true);
        com.hihonor.email.activity.attachment.DownloadAttachmentLoaderCallbacks callbacks = make.newInstance(context,
                new com.hihonor.email.activity.attachment.DownloadAttachmentLoaderCallbacks.Callback() {
            public void onAttachmentsLoaded(
                    ArrayList<com.hihonor.email.activity.attachment.AttachmentInfoElement> attachments) {
                listed.add(attachments.size());
            }

            public void setEmptyState(boolean isShow) {
            }
        });
        callbacks.onLoadFinished(null, cursor);
        callbacks.onLoadFinished(null, cursor);
        cursor.close();
        // the screen's own loads from the provider: its saved attachments, then a search for the file's name
        EmailContent.Attachment saved = new EmailContent.Attachment();
        saved.messageKey = lunch.id;
        saved.fileName = "plan.pdf";
        saved.mimeType = "application/pdf";
        saved.setContentUri("content://files/2");
        saved.state = com.android.mail.providers.Attachment.STATE_SAVED;
        saved.save(context);
        Bundle search = new Bundle();
        search.putString("searchText", "plan");
        for (Bundle args : new Bundle[] {null, search}) {
            try (Cursor loaded =
                    ((android.content.CursorLoader) callbacks.onCreateLoader(2, args)).loadInBackground()) {
                callbacks.onLoadFinished(null, loaded);
            }
        }
        assertEquals(List.of(1, 1, 1, 1), listed);
    }

    /** A saved .eml file tapped in the attachment list opens in the app's viewer, titled with its subject. */
    @Test
    public void savedEmlTappedInTheAttachmentListOpensInTheViewer() throws Exception {
        java.io.File file = new java.io.File(context.getFilesDir(), "minutes.eml");
        java.nio.file.Files.writeString(file.toPath(), "From: bob@example.com\r\nSubject: Minutes of May\r\n\r\nThree items.\r\n");
        EmailContent.Attachment saved = new EmailContent.Attachment();
        saved.messageKey = lunch.id;
        saved.fileName = "minutes.eml";
        saved.mimeType = "message/rfc822";
        saved.size = file.length();
        saved.setContentUri(Uri.fromFile(file).toString());
        saved.state = com.android.mail.providers.Attachment.STATE_SAVED;
        saved.save(context);
        Activity files = start(com.hihonor.email.activity.attachment.AttachmentListActivity.class, new Intent());
        ListView list = find(files.getWindow().getDecorView(), ListView.class);
        assertTrue(Host.waitFor(() -> texts(list, new ArrayList<>()).contains("minutes.eml"), 10));
        int at = 0;
        while (!texts(list.getChildAt(at), new ArrayList<>()).contains("minutes.eml")) {
            at++;
        }
        tapBar(files, list.getChildAt(at));
        Activity viewer = Host.open(Shadows.shadowOf(files).getNextStartedActivity());
        assertTrue(Host.waitFor(() -> "Minutes of May".contentEquals(viewer.getTitle()), 10));
    }

    @Test
    public void attachmentLoadsFromTheServerAndSaves() throws Exception {
        // a file too big for the sync to fetch whole (its bar's name and size, the server's part size)
        byte[] bytes = new byte[280_000];
        new java.util.Random(112).nextBytes(bytes);
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        try {
            deliverNotes(server, "See you at noon.", bytes);

            // The sync that opening the Inbox asks for lists the server's folders, which name the
            // Inbox on the server (it may sync the Inbox before that); opening it again syncs it.
            start(AllInOneActivity.class, new Intent());
            Host.waitFor(() -> Host.syncsRunning() == 0 && !Host.serviceTasksRunning(), 30);
            Host.settle(30);
            Activity activity = start(AllInOneActivity.class, new Intent());
            assertTrue(Host.waitFor(() -> rows(activity).contains("Notes"), 60));
            openRow(activity, "Notes");
            assertMessageView(activity, "carol@example.com", "Notes", "See you at noon.");
            assertBar(activity, "notes.bin", "383 kB");
            // with the network down (the server out of reach) the touch's download fails, and the view says so
            android.net.ConnectivityManager network = context.getSystemService(android.net.ConnectivityManager.class);
            android.net.NetworkInfo up = network.getActiveNetworkInfo();
            Shadows.shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                    false, android.net.NetworkInfo.State.DISCONNECTED));
            server.stop();
            tapBar(activity, find(activity.getWindow().getDecorView(), MessageAttachmentBar.class));
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30));
            AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(failed.getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Download failed",
                    "Could not download the attachment. Check the network.", "OK")));
            tapBar(failed, failed.getButton(AlertDialog.BUTTON_NEGATIVE));
            // the network back, a second touch loads the file
            server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
            server.start();
            deliverNotes(server, "See you at noon.", bytes);
            Shadows.shadowOf(network).setActiveNetworkInfo(up);
            Host.settle(10);
            tapBar(activity, find(activity.getWindow().getDecorView(), MessageAttachmentBar.class));
            long attachment;
            try (Cursor cursor = context.getContentResolver().query(EmailContent.Attachment.CONTENT_URI,
                    new String[] {"_id"}, "fileName=?", new String[] {"notes.bin"}, null)) {
                assertTrue(cursor.moveToFirst());
                attachment = cursor.getLong(0);
            }
            Host.waitFor(() -> EmailContent.Attachment.restoreAttachmentWithId(context, attachment).state
                    == com.android.mail.providers.Attachment.STATE_SAVED, 10);
            String saved = EmailContent.Attachment.restoreAttachmentWithId(context, attachment).contentUri;
            try (java.io.InputStream in = context.getContentResolver().openInputStream(Uri.parse(saved))) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
            assertTrue(Host.waitFor(() -> texts(find(activity.getWindow().getDecorView(), MessageAttachmentBar.class),
                    new ArrayList<>()).contains("280 kB"), 10));
            assertBar(activity, "notes.bin", "280 kB");
        } finally {
            server.stop();
        }
    }

    /** The message view's file bar shows the name and size, each with a size on the screen. */
    private static void assertBar(Activity activity, String name, String size) {
        View bar = find(activity.getWindow().getDecorView(), MessageAttachmentBar.class);
        TextView file = bar.findViewById(com.hihonor.email.R.id.file_name);
        TextView summary = bar.findViewById(com.hihonor.email.R.id.file_summary);
        assertTrue(shown(file) && shown(summary));
        assertEquals(List.of(name, size), List.of(file.getText().toString(), summary.getText().toString()));
    }

    /**
     * in the chat view a sent and a received file show as attachment bars with their name and
     * size; a tap on the received one downloads it from the server, and a tap on each opens it as it was sent. Issue
     * 134: a received message's two pictures load when its chat opens.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chatFileBarsDownloadAndOpenByTouch() throws Exception {
        byte[] bytes = {'R', 0, 7, (byte) 0xfe, 'x'};
        byte[] minutes = "Minutes: 3 items".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        java.io.File file = new java.io.File(context.getFilesDir(), "minutes.txt");
        java.nio.file.Files.write(file.toPath(), minutes);
        EmailContent.Message mine = message(sent, "Alice <alice@example.com>", "carol@example.com", "Minutes",
                "The minutes.", 6);
        EmailContent.Attachment attached = new EmailContent.Attachment();
        attached.messageKey = mine.id;
        attached.fileName = "minutes.txt";
        attached.mimeType = "text/plain";
        attached.size = minutes.length;
        attached.setContentUri(Uri.fromFile(file).toString());
        attached.state = com.android.mail.providers.Attachment.STATE_SAVED;
        attached.save(context);
        ContentValues flag = new ContentValues();
        flag.put(EmailContent.MessageColumns.FLAG_ATTACHMENT, 1);
        mine.update(context, flag);
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        Preferences.getInstance(context).setConversationChatMode(true);
        try {
            deliverNotes(server, "The notes.", bytes);
            // vera's two pictures, which the sync leaves on the server
            List<byte[]> lake = List.of(png(android.graphics.Color.rgb(40, 120, 200)),
                    png(android.graphics.Color.rgb(230, 180, 30)));
            MimeMessage photos = new MimeMessage(GreenMailUtil.getSession(ServerSetupTest.SMTP));
            photos.setFrom("vera@example.com");
            photos.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
            photos.setSubject("Lake photos");
            jakarta.mail.Multipart parts = GreenMailUtil.createMultipartWithAttachment("The lake.", lake.get(0), "image/png",
                    "Lake.png", "");
            parts.addBodyPart(GreenMailUtil.createMultipartWithAttachment("", lake.get(1), "image/png", "Shore.png", "")
                    .getBodyPart(1));
            photos.setContent(parts);
            server.setUser("alice@example.com", "alice@example.com", "secret").deliver(photos);
            start(AllInOneActivity.class, new Intent());
            Host.settle(30);
            Activity chat = openRow(start(AllInOneActivity.class, new Intent()), "Notes");
            List<View> bars = new ArrayList<>();
            assertTrue(Host.waitFor(() -> chatBars(chat, bars).size() == 2, 10));
            assertEquals(List.of("minutes.txt", "16 B"), texts(bars.get(0), new ArrayList<>()));
            assertEquals(List.of("notes.bin", "5 B"), texts(bars.get(1), new ArrayList<>()));
            // the message read on another device while the phone asks for the file (when the app
            // logs that command, before it leaves): the server's answer adds an unsolicited FETCH of its flags.
            java.io.PrintStream log = ShadowLog.stream;
            ShadowLog.stream = new java.io.PrintStream(java.io.OutputStream.nullOutputStream()) {
                @Override
                public void println(String line) {
                    if (line.contains("BODY.PEEK[2]")) {
                        readElsewhere(server);
                    }
                }
            };
            try {
                tapBar(chat, bars.get(1));
                assertTrue(Host.waitFor(() -> ((com.hihonor.mail.conversation.ChatAttachmentBar) chatBars(chat, bars)
                        .get(1)).getAttachment().isDownloaded(), 20));
            } finally {
                ShadowLog.stream = log;
            }
            assertEquals(List.of("notes.bin", "5 B"), texts(chatBars(chat, bars).get(1), new ArrayList<>()));
            for (int i = 0; i < 2; i++) {
                // What the download started before (the storage permission's request) goes first.
                while (Shadows.shadowOf(chat).getNextStartedActivity() != null) {
                }
                // A tap that a refresh of the panel drops (its bars bound anew or moved, as the download ends and as
                // the chat marks the message read) starts nothing and is tapped again, as a user does.
                for (int t = 0; t < 5 && Shadows.shadowOf(chat).peekNextStartedActivity() == null; t++) {
                    tapBar(chat, chatBars(chat, bars).get(i));
                }
                try (java.io.InputStream in = context.getContentResolver().openInputStream(
                        Shadows.shadowOf(chat).getNextStartedActivity().getData())) {
                    assertArrayEquals(i == 0 ? minutes : bytes, in.readAllBytes());
                }
            }
            // with the server out of reach (the account's port closed) vera's chat's tiles stay empty; with
            // it back, her chat opened again loads and shows both pictures, and each opens as sent
            chat.onBackPressed();
            com.android.emailcommon.provider.HostAuth recv = com.android.emailcommon.provider.HostAuth
                    .restoreHostAuthWithId(context, account.hostAuthKeyRecv);
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                recv.port = free.getLocalPort();
            }
            recv.update(context, recv.toContentValues());
            chatPictures(chat, "Lake photos", lake, false);
            recv.port = imapPort;
            recv.update(context, recv.toContentValues());
            chatPictures(chat, "Lake photos", lake, true);
        } finally {
            // The preferences outlive the test's application.
            Preferences.getInstance(context).setConversationChatMode(false);
            server.stop();
        }
    }

    /** A picture of the user's: a PNG of the colour. */
    public static byte[] png(int colour) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * the chat with the subject, opened by touch from the list, shows the pictures (PNGs of one colour each)
     * in its tiles within 10 s, and a touch on each opens it as sent; or ({@code shown} false) its tiles stay empty for
     * 5 s and nothing fails. Back then leaves the chat for the list.
     */
    public static void chatPictures(Activity list, String subject, List<byte[]> pictures, boolean shown) throws Exception {
        openRow(list, subject);
        List<com.hihonor.mail.conversation.attachment.GridImageView> tiles = new ArrayList<>();
        java.util.function.IntPredicate drawn = i -> pictureShown(tiles.get(i), android.graphics.BitmapFactory
                .decodeByteArray(pictures.get(i), 0, pictures.get(i).length).getPixel(0, 0));
        Host.waitFor(() -> {
            tiles.clear();
            collectTiles(list.findViewById(com.hihonor.email.R.id.chat_list), tiles);
            tiles.removeIf(tile -> !shown(tile));
            return tiles.size() == pictures.size() && java.util.stream.IntStream.range(0, tiles.size()).allMatch(drawn);
        }, shown ? 10 : 5);
        assertEquals(pictures.size(), tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            assertEquals("picture " + i + " shown", shown, drawn.test(i));
            while (shown && Shadows.shadowOf(list).getNextStartedActivity() != null) {
            }
            for (int t = 0; shown && t < 5 && Shadows.shadowOf(list).peekNextStartedActivity() == null; t++) {
                tapBar(list, tiles.get(i));
            }
            if (shown) {
                try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                        Shadows.shadowOf(list).getNextStartedActivity().getData())) {
                    assertArrayEquals(pictures.get(i), in.readAllBytes());
                }
            }
        }
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        list.onBackPressed();
    }

    private static void collectTiles(View view, List<com.hihonor.mail.conversation.attachment.GridImageView> tiles) {
        if (view instanceof com.hihonor.mail.conversation.attachment.GridImageView) {
            tiles.add((com.hihonor.mail.conversation.attachment.GridImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    /** Whether the picture tile, on the screen, shows its picture: a bitmap of the picture's colour. */
    public static boolean pictureShown(android.widget.ImageView tile, int colour) {
        return shown(tile) && tile.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0) == colour;
    }

    /** Marks alice's messages read on the server, as another device of hers does. */
    private static void readElsewhere(GreenMail server) {
        try {
            com.icegreen.greenmail.store.MailFolder inbox = server.getManagers().getImapHostManager()
                    .getInbox(server.getManagers().getUserManager().getUserByEmail("alice@example.com"));
            for (long uid : inbox.getMessageUids()) {
                inbox.setFlags(new jakarta.mail.Flags(jakarta.mail.Flags.Flag.SEEN), true, uid, null, true);
            }
        } catch (com.icegreen.greenmail.store.FolderException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A signed message from carol with two files of one name, notes.bin: in the chat view each bar opens with its own
     * content.
     */
    @Test
    public void twoAttachmentsOfOneNameOpenEachWithItsOwnContent() throws Exception {
        String[] versions = {"First version", "Second version"};
        StringBuilder signed = new StringBuilder("Content-Type: multipart/mixed; boundary=\"m\"\r\n\r\n"
                + "--m\r\nContent-Type: text/plain\r\n\r\nTwo versions.\r\n");
        for (String version : versions) {
            signed.append("--m\r\nContent-Type: application/octet-stream; name=notes.bin\r\n"
                    + "Content-Disposition: attachment; filename=notes.bin\r\n\r\n").append(version).append("\r\n");
        }
        signed.append("--m--\r\n");
        java.security.KeyPair keys = ComposeTest.keyPair();
        java.security.cert.X509Certificate cert = ComposeTest.certificate("carol@example.com", keys);
        org.bouncycastle.cms.CMSSignedDataGenerator signer = new org.bouncycastle.cms.CMSSignedDataGenerator();
        signer.addSignerInfoGenerator(new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder()
                .build("SHA256withRSA", keys.getPrivate(), cert));
        signer.addCertificates(new org.bouncycastle.cert.jcajce.JcaCertStore(List.of(cert)));
        byte[] signature = signer.generate(new org.bouncycastle.cms.CMSProcessableByteArray(
                signed.toString().getBytes(java.nio.charset.StandardCharsets.US_ASCII)), false).getEncoded();
        String raw = "From: Carol <carol@example.com>\r\nTo: alice@example.com\r\nSubject: Two notes\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"s\"\r\n"
                + "\r\n--s\r\n" + signed + "\r\n--s\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\n"
                + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n\r\n"
                + java.util.Base64.getMimeEncoder().encodeToString(signature) + "\r\n--s--\r\n";
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        Preferences.getInstance(context).setConversationChatMode(true);
        try {
            server.setUser("alice@example.com", "alice@example.com", "secret").deliver(new MimeMessage(
                    GreenMailUtil.getSession(ServerSetupTest.SMTP), new java.io.ByteArrayInputStream(raw.getBytes())));
            start(AllInOneActivity.class, new Intent());
            Host.settle(30);
            Activity chat = openRow(start(AllInOneActivity.class, new Intent()), "Two notes");
            List<View> bars = new ArrayList<>();
            assertTrue(Host.waitFor(() -> chatBars(chat, bars).size() == 2, 10));
            List<String> opened = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                while (Shadows.shadowOf(chat).getNextStartedActivity() != null) {
                }
                for (int t = 0; t < 5 && Shadows.shadowOf(chat).peekNextStartedActivity() == null; t++) {
                    tapBar(chat, chatBars(chat, bars).get(i));
                    Host.settle(10);
                }
                try (java.io.InputStream in = context.getContentResolver().openInputStream(
                        Shadows.shadowOf(chat).getNextStartedActivity().getData())) {
                    opened.add(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.US_ASCII));
                }
            }
            assertEquals(List.of(versions), opened);
        } finally {
            // The preferences outlive the test's application.
            Preferences.getInstance(context).setConversationChatMode(false);
            server.stop();
        }
    }

    /** "Notes" from carol to alice on the IMAP server, with its text and the file notes.bin. */
    private static void deliverNotes(GreenMail server, String text, byte[] bytes) throws Exception {
        MimeMessage mime = new MimeMessage(GreenMailUtil.getSession(ServerSetupTest.SMTP));
        mime.setFrom("carol@example.com");
        mime.setRecipients(jakarta.mail.Message.RecipientType.TO, "alice@example.com");
        mime.setSubject("Notes");
        mime.setContent(GreenMailUtil.createMultipartWithAttachment(text, bytes,
                "application/octet-stream", "notes.bin", "notes"));
        server.setUser("alice@example.com", "alice@example.com", "secret").deliver(mime);
    }

    /** The file bars of the chat view that are on the screen, in its order (the list given, filled anew). */
    private static List<View> chatBars(Activity activity, List<View> bars) {
        bars.clear();
        collectBars(activity.findViewById(com.hihonor.email.R.id.chat_list), bars);
        bars.removeIf(bar -> !shown(bar));
        return bars;
    }

    private static void collectBars(View view, List<View> bars) {
        if (view instanceof com.hihonor.mail.conversation.ChatAttachmentBar) {
            bars.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /** Taps the item with the title in the menu of the list's tool bar. */
    public static void tapMenuItem(Activity activity, String title) {
        android.view.Menu menu = find(activity.getWindow().getDecorView(), android.widget.Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Taps Sort in the list's menu and the choice with the label. */
    public static void sortBy(Activity activity, String label) {
        tapMenuItem(activity, "Sort");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (label.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
                tapBar(dialog, dialog.getListView().getChildAt(i - dialog.getListView().getFirstVisiblePosition()));
            }
        }
    }

    @Test
    public void listMenuSortsAndOpensVipContactsAndSettings() throws Exception {
        Activity activity = start(AllInOneActivity.class, new Intent());
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        sortBy(activity, "Date (oldest first)");
        assertRows(List.of("Budget for May", "Lunch", "Re: budget"), activity);
        // the list menu's popup shows Sort, VIP contacts and Settings, and no Search mail, Group members or Send
        // (the Inbox is no special folder)
        List<String> shown = listMenu(activity);
        assertTrue(shown.containsAll(List.of("Sort", "VIP contacts", "Settings")));
        assertFalse(shown.contains("Search mail") || shown.contains("Group members") || shown.contains("Send"));
        tapMenuItem(activity, "VIP contacts");
        Intent vip = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VipListActivity.class.getName(), vip.getComponent().getClassName());
        tapMenuItem(activity, "Settings");
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.android.email.activity.setup.AccountSettings.class.getName(),
                context.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        // the empty VIP list shows its text and add button; contacts added through it and the tool bar's
        // Add show as rows, and one removed through the bar's Delete, a tap on its row and Delete is gone
        Activity vips = start(VipListActivity.class, vip);
        assertTrue(awaitText(vips, "No VIP contacts").containsAll(List.of("No VIP contacts", "Add VIP contact")));
        tapBar(vips, vips.findViewById(com.hihonor.email.R.id.add_new_account));
        addVip("ann@example.com");
        assertTrue(awaitText(vips, "ann@example.com").contains("ann@example.com"));
        tapToolbarItem(vips, "Add VIP contact");
        addVip("ben@example.com");
        assertTrue(awaitText(vips, "ben@example.com").contains("ann@example.com"));
        tapToolbarItem(vips, "Delete");
        // the bar's Select all selects both, and a second tap (now Deselect all) clears them
        View bar = find(vips.getWindow().getDecorView(), android.widget.Toolbar.class);
        tapToolbarItem(vips, "Select all");
        assertTrue(texts(bar, new ArrayList<>()).contains("2 selected"));
        tapToolbarItem(vips, "Deselect all");
        assertTrue(texts(bar, new ArrayList<>()).contains("0 selected"));
        ListView list = find(vips.getWindow().getDecorView(), ListView.class);
        tapBar(vips, list.getChildAt(texts(list.getChildAt(0), new ArrayList<>()).contains("ben@example.com") ? 0 : 1));
        tapToolbarItem(vips, "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tapBar(confirm, confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Host.waitFor(() -> !texts(list, new ArrayList<>()).contains("ben@example.com"), 5));
        assertTrue(texts(list, new ArrayList<>()).contains("ann@example.com"));
    }

    /**
     * the General settings, opened by touch from the list menu's Settings, hold the preview
     * lines; each choice picked there is kept, and the list that Back returns to shows that
     * many lines of a long text in its rows.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void previewLinesPickedInGeneralSettingsShowInTheList() throws Exception {
        try {
            org.robolectric.android.controller.ActivityController<AllInOneActivity> list =
                    Host.setup(Robolectric.buildActivity(AllInOneActivity.class, new Intent()));
            assertRows(List.of("Re: budget", "Lunch", "Budget for May"), list.get());
            for (String[] choice : new String[][] {{"2 lines", "2"}, {"None", "0"}, {"1 line", "1"}}) {
                tapMenuItem(list.get(), "Settings");
                Activity accounts = start(com.android.email.activity.setup.AccountSettings.class,
                        Shadows.shadowOf(list.get()).getNextStartedActivity());
                list.pause().stop();
                tapBar(accounts, rowWithText(((android.app.ListActivity) accounts).getListView(), "General"));
                Activity general = start(com.android.email.activity.setup.AccountSettingsDetailsActivity.class,
                        Shadows.shadowOf(accounts).getNextStartedActivity());
                ListView settings = general.findViewById(android.R.id.list);
                tapBar(general, rowWithText(settings, "Preview lines"));
                AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
                tapBar(lines, rowWithText(lines.getListView(), choice[0]));
                assertTrue(texts(rowWithText(settings, "Preview lines"), new ArrayList<>()).contains(choice[0]));
                // Back through each screen, and the system shows the list again
                back(general.getWindow().getDecorView());
                back(accounts.getWindow().getDecorView());
                assertTrue(general.isFinishing() && accounts.isFinishing());
                list.restart().resume();
                idle();
                assertEquals(choice[1], String.valueOf(previewLines(list.get(), "Re: budget")));
            }
        } finally {
            // The preferences outlive the test's application.
            Preferences.getInstance(context).setSnippetLines(1);
        }
    }

    /**
     * "Display pictures automatically" in the General settings asks first (Cancel leaves it
     * off, OK turns it on); on, a message with a picture from the network shows it, without "Show images"; turned
     * off (asking nothing), the picture is held back and the page asks for the button.
     */
    @Test
    public void picturesDisplayedAutomaticallyOnceTurnedOnInGeneralSettings() throws Exception {
        EmailContent.Message harbour = new EmailContent.Message();
        harbour.accountKey = account.id;
        harbour.mailboxKey = inbox.id;
        harbour.subject = "Harbour";
        harbour.from = "Dan <dan@example.com>";
        harbour.to = "alice@example.com";
        harbour.displayName = "Dan";
        harbour.timeStamp = 1_700_000_300_000L;
        harbour.flagLoaded = 1;
        harbour.snippet = "The harbour.";
        harbour.html = "<p>The harbour.</p><img src=\"http://localhost:8099/harbour.png\">";
        harbour.save(context);
        try {
            Activity general = generalSettings(start(AllInOneActivity.class, new Intent()));
            ListView settings = general.findViewById(android.R.id.list);
            for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                tapBar(general, rowWithText(settings, "Display pictures automatically"));
                AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(ask.isShowing() && texts(ask.getWindow().getDecorView(), new ArrayList<>())
                        .contains("Images are downloaded automatically, which uses data."));
                tapBar(ask, ask.getButton(button));
                assertEquals(button == AlertDialog.BUTTON_POSITIVE, find(rowWithText(settings,
                        "Display pictures automatically"), android.widget.Switch.class).isChecked());
            }
            Activity shown = openRow("Harbour");
            assertMessageView(shown, "Dan", "Harbour", "localhost:8099/harbour.png");
            WebView page = find(shown.getWindow().getDecorView(), WebView.class);
            assertFalse(page.getSettings().getBlockNetworkImage());
            assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("ALLOW_NETWORK_IMAGES=true"));
            assertFalse(shown(onScreen(shown, com.hihonor.email.R.id.show_pictures_button)));
            // Off again: nothing asks, the picture is held back, and the page (whose script Robolectric doesn't
            // run, played here) asks for "Show images", which shows.
            Dialog asked = ShadowDialog.getLatestDialog();
            tapBar(general, rowWithText(settings, "Display pictures automatically"));
            assertTrue(asked == ShadowDialog.getLatestDialog() && !asked.isShowing());
            assertFalse(find(rowWithText(settings, "Display pictures automatically"), android.widget.Switch.class).isChecked());
            Activity held = openRow("Harbour");
            assertMessageView(held, "Dan", "Harbour", "localhost:8099/harbour.png");
            WebView heldPage = find(held.getWindow().getDecorView(), WebView.class);
            assertTrue(heldPage.getSettings().getBlockNetworkImage());
            assertTrue(Shadows.shadowOf(heldPage).getLastLoadDataWithBaseURL().data.contains("ALLOW_NETWORK_IMAGES=false"));
            ((com.hihonor.mail.ui.HnViewMailJsBridge) Shadows.shadowOf(heldPage).getJavascriptInterface("mail"))
                    .showImgPromptButton();
            idle();
            assertEquals(List.of("Show images"), texts(onScreen(held, com.hihonor.email.R.id.show_pictures_button),
                    new ArrayList<>()));
        } finally {
            // The preferences outlive the test's application.
            Preferences.getInstance(context).setDisplayPictures(false);
        }
    }

    /** The General settings, opened by touch: the list menu's Settings, then the settings list's General row. */
    static Activity generalSettings(Activity list) {
        tapMenuItem(list, "Settings");
        com.android.email.activity.setup.AccountSettings settings = start(
                com.android.email.activity.setup.AccountSettings.class, Shadows.shadowOf(list).getNextStartedActivity());
        tapBar(settings, rowWithText(settings.getListView(), "General"));
        return start(com.android.email.activity.setup.AccountSettingsDetailsActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity());
    }

    /** The row of the list on the screen that shows the text. */
    static View rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The lines of the row's preview text that the screen shows: its height over its line height. */
    private static int previewLines(Activity activity, String subject) {
        TextView snippet = row(find(activity.getWindow().getDecorView(), SwipeableListView.class), subject)
                .findViewById(com.hihonor.email.R.id.snippet);
        return shown(snippet) && snippet.getText().length() > 0 ? Math.min(snippet.getLineCount(),
                (snippet.getHeight() - snippet.getTotalPaddingTop() - snippet.getTotalPaddingBottom())
                        / snippet.getLineHeight()) : 0;
    }

    /** The items of the tool bar's menu popup, opened by a tap on its More button and closed by Back. */
    private static List<String> listMenu(Activity activity) {
        android.widget.ActionMenuView more = find(activity.getWindow().getDecorView(), android.widget.ActionMenuView.class);
        drag(activity, more.getChildAt(more.getChildCount() - 1), 0);
        idle();
        ListView popup = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        List<String> shown = texts(popup, new ArrayList<>());
        back(popup.getRootView());
        return shown;
    }

    /** Presses Back: its key down and up through the window of the root view. */
    public static void back(View root) {
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            root.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    /** Types the address into the add-VIP dialog on the screen and taps its Save. */
    private static void addVip(String address) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView(), new ArrayList<>()).contains("Add VIP contact"));
        ((TextView) dialog.findViewById(com.hihonor.email.R.id.search_vip)).setText(address);
        tapBar(dialog, dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Taps the item of the screen's tool bar that shows the title (as its text or description) by touch. */
    static void tapToolbarItem(Activity activity, String title) {
        View bar = find(find(activity.getWindow().getDecorView(), android.widget.Toolbar.class), android.widget.ActionMenuView.class);
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            View item = ((ViewGroup) bar).getChildAt(i);
            if (shown(item) && (texts(item, new ArrayList<>()).contains(title) || android.text.TextUtils.equals(title, item.getContentDescription()))) {
                tapBar(activity, item);
                return;
            }
        }
        throw new AssertionError(title + " is not on the tool bar");
    }

    @Test
    public void rowsSelectedByALongPressAreDeletedFromTheSelectionBar() throws Exception {
        archive();
        Activity activity = start(AllInOneActivity.class, new Intent());
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        // selected and unselected, the title shows the folder and its count again; then and once the Cancel icon ends
        // the next selection, the tool bar's menu is the list's and the last row is shown whole, without the bar's room
        select(activity, "Lunch", "Lunch");
        View delete = activity.findViewById(com.hihonor.email.R.id.toolbar_delete_menu);
        assertFalse(delete.isShown());
        assertEquals(List.of("Inbox", "3"), title(activity));
        assertEquals(List.of("Email"), toolbarLine(activity));
        ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
        for (boolean cancel : new boolean[] {true, false}) {
            assertTrue(listMenu(activity).containsAll(List.of("Sort", "VIP contacts", "Settings")));
            View lastRow = row(list, "Budget for May");
            Rect last = new Rect();
            assertTrue(lastRow.getGlobalVisibleRect(last) && last.height() == lastRow.getHeight());
            select(activity, "Lunch");
            if (cancel) {
                ArrayList<View> icon = new ArrayList<>();
                activity.getWindow().getDecorView().findViewsWithText(icon, "Cancel", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                tapBar(activity, icon.get(0));
            }
        }
        // Select all selects the 3 rows and becomes Deselect all, which clears them: the folder's title again, and
        // the tool bar's line as before the selection, also after a pull's sync ended while the rows were selected
        View selectAll = activity.findViewById(com.hihonor.email.R.id.toolbar_select_all_menu);
        tapBar(activity, selectAll);
        assertEquals(List.of("3 selected"), title(activity));
        assertEquals("Deselect all", ((TextView) selectAll).getText().toString());
        drag(activity, list, -200);
        assertTrue(Host.waitFor(() -> Host.syncsRunning() == 0, 10));
        // once the sync's list update has ended, an untick and Select all count in the title and the tool bar's line
        settle();
        tapBar(activity, row(list, "Lunch"));
        assertEquals(List.of("2 selected"), title(activity));
        assertEquals(List.of("2 selected"), toolbarLine(activity));
        tapBar(activity, selectAll);
        assertEquals(List.of("3 selected"), title(activity));
        assertEquals(List.of("3 selected"), toolbarLine(activity));
        tapBar(activity, selectAll);
        assertEquals(List.of("Inbox", "3"), title(activity));
        assertEquals(List.of("Email"), toolbarLine(activity));
        select(activity, "Lunch");
        TextView title = activity.findViewById(com.hihonor.email.R.id.spinner_name);
        assertTrue(shown(title));
        assertEquals("1 selected", title.getText().toString());
        View bar = activity.findViewById(com.hihonor.email.R.id.conversation_list_toolbar_action);
        assertEquals(List.of("Mark as read", "Move to", "Delete", "Select all"), texts(bar, new ArrayList<>()));
        // the last row scrolls clear of the bar
        drag(activity, list, 200);
        frames(activity, 1000);
        Rect row = new Rect();
        Rect barRect = new Rect();
        row(list, "Budget for May").getGlobalVisibleRect(row);
        bar.getGlobalVisibleRect(barRect);
        assertTrue(row.height() == row(list, "Budget for May").getHeight() && row.bottom <= barRect.top);
        for (String count : List.of("2 selected", "1 selected", "2 selected")) {
            tapBar(activity, row(list, "Budget for May"));
            assertTrue(shown(title));
            assertEquals(count, title.getText().toString());
        }
        tapBar(activity, delete);
        assertRows(List.of("Re: budget"), activity);
        assertTrue(Host.waitFor(() -> title(activity).equals(List.of("Inbox", "1")), 5));
        // moved to Archive, the last row leaves the Inbox empty, with no unread count, showing its text and the button
        // that opens the add-VIP dialog
        select(activity, "Re: budget");
        tapBar(activity, activity.findViewById(com.hihonor.email.R.id.toolbar_move_to_menu));
        AlertDialog move = (AlertDialog) ShadowDialog.getLatestDialog();
        tapBar(move, folderRow(move.getListView(), "Archive"));
        assertTrue(Host.waitFor(() -> title(activity).equals(List.of("Inbox")), 5));
        String tip = "No messages. Add VIP contacts to see their mail with a VIP mark and its own notification, and with two or more"
                + " accounts in the combined view's VIP folder.";
        assertTrue(awaitText(activity, tip).containsAll(List.of(tip, "Add VIP contact")));
        tapBar(activity, activity.findViewById(com.hihonor.email.R.id.add_vip_btn));
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing() && texts(add.getWindow().getDecorView(), new ArrayList<>()).contains("Add VIP contact"));
    }

    /** The texts of the list's title row on the screen: the folder (or the selection's count) and its count. */
    public static List<String> title(Activity activity) {
        View name = activity.findViewById(com.hihonor.email.R.id.spinner_name);
        return shown(name) ? texts((View) name.getParent().getParent().getParent(), new ArrayList<>()) : List.of();
    }

    /** The texts of the tool bar's line on the screen, above the list's title row. */
    private static List<String> toolbarLine(Activity activity) {
        return texts(find(activity.getWindow().getDecorView(), android.widget.Toolbar.class), new ArrayList<>());
    }

    /** The visible items of the message view's overflow menu, tapping the one with the title when given. */
    public static List<String> overflow(Activity activity, String tap) {
        tapBar(activity, com.hihonor.email.R.id.toolbar_overflow_menu);
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
                if (menu.getItem(i).getTitle().toString().equals(tap)) {
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        }
        idle();
        return titles;
    }

    @Test
    public void createEventInTheMessageViewsMenuHandsTheCalendarTheSubjectAndAnHour() throws Exception {
        Activity activity = openRow("Lunch");
        assertMessageView(activity, "Carol", "Lunch", "See you at noon.");
        // without a calendar that takes the event no Create event; a message without files offers no reply with them
        List<String> titles = overflow(activity, null);
        assertTrue(titles.contains("Move to"));
        assertFalse(titles.toString(), titles.contains("Create event") || titles.contains("Reply with attachments")
                || titles.contains("Reply all with attachments"));
        Host.putCalendar(context);
        long before = System.currentTimeMillis();
        titles = overflow(activity, "Create event");
        assertTrue(titles.toString(), titles.contains("Create event"));
        long after = System.currentTimeMillis();
        Activity standIn = Host.open(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(calendar.CalendarStandIn.class, standIn.getClass());
        assertTrue(texts(standIn.getWindow().getDecorView(), new ArrayList<>()).contains("Lunch"));
        calendar.CalendarStandIn.Event event = calendar.CalendarStandIn.proposed;
        assertEquals("Lunch", event.subject);
        assertTrue(event.begin >= before / 1000 * 1000 && event.begin <= after);
        assertEquals(60 * 60 * 1000, event.end - event.begin);
    }

    /** A subject of UTF-8 B and Q words, ending in one, and a Latin-1 text without a charset read decoded. */
    @Test
    public void aSubjectOfEncodedWordsAndALatin1TextReadDecoded() throws Exception {
        byte[] raw = ("Subject: =?UTF-8?B?TMO8bmNo?= =?UTF-8?Q?f=C3=BCr_zwei?=\r\nContent-Type: text/plain\r\n\r\n"
                + "Caf\u00e9 2024").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        com.android.emailcommon.internet.MimeMessage message =
                new com.android.emailcommon.internet.MimeMessage(new java.io.ByteArrayInputStream(raw));
        assertEquals("L\u00fcnch f\u00fcr zwei", message.getSubject());
        assertEquals("Caf\u00e9 2024", com.android.emailcommon.internet.MimeUtility.getTextFromPart(message));
    }

    @Test
    public void markedUnreadInTheMessageViewItOffersMarkAsRead() throws Exception {
        archive();
        Activity activity = openRow("Lunch");
        assertMessageView(activity, "Carol", "Lunch", "See you at noon.");
        View to = onScreen(activity, com.hihonor.email.R.id.conversation_to_content);
        assertTrue(shown(to));
        assertEquals(List.of("To: alice@example.com"), texts(to, new ArrayList<>()));
        tapBar(activity, com.hihonor.email.R.id.toolbar_reply_menu);
        Intent reply = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), Host.activityClass(context, reply.getComponent()));
        assertTrue(texts(ComposeTest.open(reply).getWindow().getDecorView(), new ArrayList<>()).contains("Re: Lunch"));
        assertTrue(overflow(activity, "Mark as unread").containsAll(List.of("Mark as unread", "Move to")));
        List<String> titles = overflow(activity, null);
        assertTrue(titles.contains("Mark as read"));
        assertFalse(titles.contains("Mark as unread"));
        // Back leaves the message view for the list, also after the next message opened or a delete there
        activity.onBackPressed();
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        assertFalse(find(activity.getWindow().getDecorView(), WebView.class).isShown());
        assertMessageView(openRow(activity, "Budget for May"), "Bob", "Budget for May", "The budget is ready.");
        activity.onBackPressed();
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        assertMessageView(openRow(activity, "Re: budget"), "Bob", "Re: budget", "Numbers attached.");
        tapBar(activity, com.hihonor.email.R.id.toolbar_delete_menu);
        // once the list lost the row, the page on the screen shows the message the app has open (the next one)
        String current = controller(activity).getCurrentConversation().subject;
        ConversationPager pager = find(activity.getWindow().getDecorView(), ConversationPager.class);
        for (int i = 0; i < 100 && (pager.getAdapter().getCount() > 2
                || !texts(onScreen(pager), new ArrayList<>()).contains(current)); i++) {
            idle();
        }
        assertEquals("Lunch", current);
        assertTrue(texts(onScreen(pager), new ArrayList<>()).contains("Lunch"));
        assertEquals("Carol", contactName(activity.getWindow().getDecorView()));
        activity.onBackPressed();
        assertRows(List.of("Lunch", "Budget for May"), activity);
        // the folder title shows after Back, and a tap on it lists the folders
        tapBar(activity, (View) activity.findViewById(com.hihonor.email.R.id.spinner_name).getParent());
        View folders = Shadows.shadowOf(context).getLatestPopupWindow().getContentView();
        assertTrue(Host.waitFor(() -> texts(folders, new ArrayList<>()).containsAll(List.of("Inbox", "Sent")), 5));
        // five folder picks in a row (Archive under All folders), each tapped in the popup once the app's work has
        // ended, show their mail
        tapInPopup(folderRow(find(folders, ListView.class), "All folders"));
        for (String[] pick : new String[][] {{"Sent", "Trip"}, {"Archive", "Old news"}, {"Inbox", "Lunch", "Budget for May"},
                {"Archive", "Old news"}, {"Inbox", "Lunch", "Budget for May"}}) {
            tapInPopup(folderRow(find(folders, ListView.class), pick[0]));
            assertRows(List.of(pick).subList(1, pick.length), activity);
            folderList(activity, "Archive");
        }
    }

    /** A second account, Bob's, with Tickets and Invoice in its Inbox. */
    private Account saveBob() throws Exception {
        com.android.emailcommon.provider.HostAuth recv = new com.android.emailcommon.provider.HostAuth();
        recv.protocol = "imap";
        recv.address = "127.0.0.1";
        recv.port = imapPort;
        recv.login = "bob@example.com";
        recv.password = "secret";
        Account bob = new Account();
        bob.displayName = "Bob";
        bob.emailAddress = "bob@example.com";
        bob.hostAuthRecv = recv;
        Host.saveAccount(context, bob);
        Mailbox bobInbox = Mailbox.restoreMailboxOfType(context, bob.id, Mailbox.TYPE_INBOX);
        message(bobInbox, "Carol <carol@example.com>", "bob@example.com", "Tickets", "Two seats.", 5);
        message(bobInbox, "Dan <dan@example.com>", "bob@example.com", "Invoice", "Due Friday.", 6);
        return bob;
    }

    /** Mail that waits in the account's Outbox, as its SMTP server (on an unused port) refuses it. */
    private void waiting(Account owner, String subject, int n) throws Exception {
        com.android.emailcommon.provider.HostAuth send = new com.android.emailcommon.provider.HostAuth();
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0)) {
            send.setConnection("smtp", "127.0.0.1", unused.getLocalPort(), 0);
        }
        send.save(context);
        ContentValues smtp = new ContentValues();
        smtp.put(EmailContent.AccountColumns.HOST_AUTH_KEY_SEND, send.id);
        owner.update(context, smtp);
        message(Mailbox.restoreMailboxOfType(context, owner.id, Mailbox.TYPE_OUTBOX), owner.emailAddress,
                "carol@example.com", subject, "See you.", n);
    }

    @Test
    public void folderTitleListsTheAccountsAndTheCombinedView() throws Exception {
        waiting(saveBob(), "Dinner", 8);
        waiting(account, "Agenda", 9);
        ContentValues vip = new ContentValues();
        vip.put("accountKey", 1L << 60);
        vip.put("emailAddress", "carol@example.com");
        context.getContentResolver().insert(com.hihonor.emailcommon.provider.VipMember.CONTENT_URI, vip);
        // a phone the user touches is in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity activity = start(AllInOneActivity.class, new Intent());
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        // the folder title's list names the accounts above Alice's folders
        assertTrue(pickInFolderList(activity, "Bob").containsAll(List.of("Alice", "Bob", "All accounts", "Inbox")));
        assertRows(List.of("Invoice", "Tickets"), activity);
        assertTrue(awaitText(activity, "Bob").contains("Bob"));
        pickInFolderList(activity, "Alice");
        assertRows(List.of("Re: budget", "Lunch", "Budget for May"), activity);
        assertTrue(awaitText(activity, "Alice").contains("Alice"));
        // the combined view: both Inboxes in one list, and its folder list's VIP holds Carol's mail of both accounts
        pickInFolderList(activity, "All accounts");
        assertRows(List.of("Invoice", "Tickets", "Re: budget"), activity);
        assertTrue(awaitText(activity, "All accounts").contains("All accounts"));
        // its folder list has Drafts, Outbox, Sent and Trash too, and its Sent syncs both accounts' server Sent
        GreenMail server = new GreenMail(new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        server.start();
        try {
            for (String[] mail : new String[][] {{"alice@example.com", "Ferry"}, {"bob@example.com", "Seats"}}) {
                GreenMailUser user = server.setUser(mail[0], mail[0], "secret");
                server.getManagers().getImapHostManager().createMailbox(user, "Sent").store(
                        GreenMailUtil.createTextEmail("carol@example.com", mail[0], mail[1], "Booked.", ServerSetupTest.SMTP));
                server.getManagers().getImapHostManager().createMailbox(user, "Trash");
            }
            assertTrue(pickInFolderList(activity, "Sent").containsAll(List.of("Drafts", "Outbox", "Sent", "Trash")));
            assertTrue(Host.waitFor(() -> rows(activity).containsAll(List.of("Ferry", "Seats", "Trip")), 60));
            // a pull closes the header when its syncs end, also when Alice's folder-list update (ImapStore.getFolders, as the
            // sync adapter starts it) reads her Inbox while the pull's sync of it is loading and writes it after the sync's
            // end. The order is set, not raced: the sync, once it has written loading, starts the update and waits; the
            // update, at its first write (her server's Trash, before INBOX), waits for the sync's last write
            CompletableFuture<Object> read = new CompletableFuture<>(), go = new CompletableFuture<>();
            CompletableFuture<Object> ended = new CompletableFuture<>().orTimeout(30, TimeUnit.SECONDS);
            FutureTask<Object> folders = new FutureTask<>(() -> com.android.email.mail.Store.getStore(account, context).getFolders());
            Thread update = new Thread(folders);
            Uri inboxUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, inbox.id);
            ContentObserver order = new ContentObserver(null) {
                @Override
                public void onChange(boolean self, Uri uri) {
                    boolean loading = Mailbox.restoreMailboxWithId(context, inbox.id).uiSyncStatus != 0;
                    boolean sync = Thread.currentThread().getName().startsWith("SyncAdapterThread") && uri.equals(inboxUri);
                    if (Thread.currentThread() == update) {
                        read.complete(null);
                        ended.join();
                    } else if (sync && loading && update.getState() == Thread.State.NEW) {
                        update.start();
                        go.orTimeout(30, TimeUnit.SECONDS).join();
                    } else if (sync && !loading && go.isDone()) {
                        ended.complete(null);
                    }
                }
            };
            View list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            int[] at = new int[2];
            list.getLocationInWindow(at);
            int rest = at[1];
            Host.settle(30);
            context.getContentResolver().registerContentObserver(Mailbox.CONTENT_URI, true, order);
            drag(activity, list, -200);
            assertTrue(Host.waitFor(read::isDone, 30));
            // the list shows the loading; its looper then waits until the update has written, as the list did not look between
            Host.waitFor(() -> false, 1);
            go.complete(null);
            folders.get(30, TimeUnit.SECONDS);
            assertTrue(Host.waitFor(() -> {
                list.getLocationInWindow(at);
                return at[1] == rest && Host.syncsRunning() == 0;
            }, 20));
            context.getContentResolver().unregisterContentObserver(order);
            // a pull in the combined Inbox syncs the accounts' Inboxes: mail new on Bob's server comes in and the header closes
            pickInFolderList(activity, "Inbox");
            Host.settle(30);
            server.getManagers().getImapHostManager().getInbox(server.getManagers().getUserManager().getUser("bob@example.com"))
                    .store(GreenMailUtil.createTextEmail("bob@example.com", "erin@example.com", "Concert", "Row five.",
                            ServerSetupTest.SMTP));
            View inboxes = find(activity.getWindow().getDecorView(), SwipeableListView.class);
            drag(activity, inboxes, -200);
            assertTrue(Host.waitFor(() -> {
                inboxes.getLocationInWindow(at);
                return rows(activity).contains("Concert") && at[1] == rest && Host.syncsRunning() == 0;
            }, 30));
        } finally {
            server.stop();
        }
        // and its Outbox both accounts' mail that waits to go
        pickInFolderList(activity, "Outbox");
        assertRows(List.of("Agenda", "Dinner"), activity);
        pickInFolderList(activity, "VIP");
        assertRows(List.of("Tickets", "Lunch"), activity);
        // the combined folder list's edit button opens the folder manager, which offers its Starred and VIP
        tapInPopup(folderList(activity, "VIP").getRootView().findViewById(com.hihonor.email.R.id.edit_view));
        Activity manager = start(com.android.mail.ui.FolderListManagerActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(awaitText(manager, "VIP").containsAll(List.of("Starred", "VIP")));
        // with a starred message, Starred unchecked there and Back hide it from the combined folder list; checked, it shows
        ContentValues star = new ContentValues();
        star.put(EmailContent.MessageColumns.FLAG_FAVORITE, 1);
        context.getContentResolver().update(EmailContent.Message.CONTENT_URI, star, "subject=?", new String[] {"Tickets"});
        for (boolean starred : new boolean[] {false, true}) {
            awaitText(manager, "Starred");
            tapBar(manager, folderRow(((android.app.ListActivity) manager).getListView(), "Starred"));
            manager.onBackPressed();
            Shadows.shadowOf(activity).receiveResult(manager.getIntent(), Shadows.shadowOf(manager).getResultCode(), null);
            ListView folders = folderList(activity, "VIP");
            assertEquals(starred, texts(folders, new ArrayList<>()).contains("Starred"));
            tapInPopup(folders.getRootView().findViewById(com.hihonor.email.R.id.edit_view));
            manager = start(com.android.mail.ui.FolderListManagerActivity.class,
                    Shadows.shadowOf(activity).getNextStartedActivity());
        }
        // in chat mode a chat row of the combined Inbox opens its chat's messages; Back, the list
        Preferences.getInstance(context).setConversationChatMode(true);
        try {
            Activity chats = start(AllInOneActivity.class, new Intent());
            pickInFolderList(chats, "All accounts");
            Host.waitFor(() -> rows(chats).contains("Re: budget"), 10);
            List<String> inboxes = rows(chats);
            openRow(chats, "Re: budget");
            assertTrue(Host.waitFor(() -> chats.findViewById(com.hihonor.email.R.id.chat_list) != null
                    && texts(chats.findViewById(com.hihonor.email.R.id.chat_list), new ArrayList<>())
                    .contains("The budget is ready."), 10));
            back(chats.getWindow().getDecorView());
            assertRows(inboxes, chats);
        } finally {
            // the preferences stay for the next test in the same JVM
            Preferences.getInstance(context).setConversationChatMode(false);
        }
    }

    @Test
    public void aMailtoLinkComposesFromTheAccountOfItsMessage() throws Exception {
        Account bob = saveBob();
        ContentValues signature = new ContentValues();
        signature.put(EmailContent.AccountColumns.SIGNATURE, "Bob at B");
        bob.update(context, signature);
        EmailContent.Message picnic = new EmailContent.Message();
        picnic.accountKey = bob.id;
        picnic.mailboxKey = Mailbox.findMailboxOfType(context, bob.id, Mailbox.TYPE_INBOX);
        picnic.subject = "Picnic";
        picnic.from = "Erin <erin@example.com>";
        picnic.to = "bob@example.com";
        picnic.timeStamp = 1_700_000_900_000L;
        picnic.flagLoaded = 1;
        picnic.html = "<a href=\"mailto:dan@example.org?subject=Picnic%20plan\">Write to Dan</a>";
        picnic.save(context);
        Activity activity = start(AllInOneActivity.class, new Intent());
        // the link, followed in Bob's Inbox and in "All accounts", composes as Bob (his signature in the body)
        for (String view : new String[] {"Bob", "All accounts"}) {
            pickInFolderList(activity, view);
            openRow(activity, "Picnic");
            assertMessageView(activity, "Erin", "Picnic", "Write to Dan");
            WebView page = find(onScreen(find(activity.getWindow().getDecorView(), ConversationPager.class)), WebView.class);
            assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "mailto:dan@example.org?subject=Picnic%20plan"));
            Activity compose = ComposeTest.open(Shadows.shadowOf(activity).getNextStartedActivity());
            assertEquals("Picnic plan", ((TextView) compose.findViewById(com.hihonor.email.R.id.subject)).getText().toString());
            assertTrue(texts(compose.findViewById(com.hihonor.email.R.id.to), new ArrayList<>()).contains("dan@example.org"));
            assertTrue(Shadows.shadowOf((WebView) compose.findViewById(com.hihonor.email.R.id.message_content))
                    .getLastLoadDataWithBaseURL().data.contains("Bob at B"));
            activity.onBackPressed();
        }
    }

    /** Opens the folder title's list, once the app's background work has ended, and gives it once it shows the text. */
    private static ListView folderList(Activity activity, String text) {
        settle();
        tapBar(activity, (View) activity.findViewById(com.hihonor.email.R.id.spinner_name).getParent());
        ListView list = ((android.app.ListFragment) activity.getFragmentManager()
                .findFragmentById(com.hihonor.email.R.id.drawer_pullout)).getListView();
        for (int i = 0; i < 100 && !texts(list, new ArrayList<>()).contains(text); i++) {
            idle();
            // time passes while the user waits: first shown within 1.2 s of the app's start, the list
            // makes its adapter a second later (HnUtils.isDelayedInitEnabled)
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return list;
    }

    /** Taps the view of the folder list's popup window by touch at its place in the window. */
    public static void tapInPopup(View view) {
        tapBar(view.getRootView()::dispatchTouchEvent, view);
    }

    /** Opens the folder title's list, taps the row that shows the text, and gives the texts the list showed. */
    public static List<String> pickInFolderList(Activity activity, String text) {
        ListView list = folderList(activity, text);
        List<String> shown = texts(list, new ArrayList<>());
        tapInPopup(folderRow(list, text));
        return shown;
    }

    /** A folder list's (or a group's) last row that shows the text (a folder's row rather than a heading above it). */
    public static View folderRow(android.view.ViewGroup list, String text) {
        View row = list.getChildAt(0);
        for (int at = 0; at < list.getChildCount(); at++) {
            row = texts(list.getChildAt(at), new ArrayList<>()).contains(text) ? list.getChildAt(at) : row;
        }
        return row;
    }

    /** Drags a finger up the view by dy pixels (by 0: a tap; by a negative dy: down). */
    public static void drag(android.view.Window.Callback screen, View view, int dy) {
        drag(screen, view, dy, 16);
    }

    /** Puts a finger on the view, holds it still for ms, then drags it up by dy pixels (0: a tap or a long press). */
    static void drag(android.view.Window.Callback screen, View view, int dy, int ms) {
        drag(screen::dispatchTouchEvent, view, dy, ms);
    }

    private static void drag(java.util.function.Predicate<android.view.MotionEvent> screen, View view, int dy, int ms) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() * 3 / 4f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int moved = -20; moved <= Math.abs(dy); moved += 20) {
            ShadowLooper.idleMainLooper(moved == 0 ? ms : 16, java.util.concurrent.TimeUnit.MILLISECONDS);
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    moved < 0 ? android.view.MotionEvent.ACTION_DOWN : moved + 20 > Math.abs(dy)
                            ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE,
                    x, y - Math.signum(dy) * Math.max(moved, 0), 0);
            screen.test(event);
            event.recycle();
        }
    }

    /** Drags a finger left along the row from its right end, a third of its width (a swipe), once the app's work has ended. */
    static void swipe(Activity activity, View row) {
        settle();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long down = android.os.SystemClock.uptimeMillis();
        for (int moved = 0; moved <= row.getWidth() / 3; moved += 20) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    moved == 0 ? android.view.MotionEvent.ACTION_DOWN : moved + 20 > row.getWidth() / 3
                            ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE,
                    at[0] + row.getWidth() - 10 - moved, at[1] + row.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
        }
        frames(activity, 500);
    }

    /** Lets ms pass while the screen draws its frames (a scroll view's scrolls move as it draws). */
    public static void frames(Activity activity, int ms) {
        android.graphics.Canvas screen = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(360, 780, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < ms; i += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(screen);
        }
    }

    @Test
    public void aDraggedListStaysWhereItIsLeftAndTheToTopControlScrollsItBack() {
        EmailContent.Message note = null;
        for (int n = 5; n < 32; n++) {
            note = message(inbox, "Dan <dan@example.com>", "Note " + n, "Line " + n, n);
        }
        for (int i = 0; i < 10; i++) {
            EmailContent.Attachment attachment = new EmailContent.Attachment();
            attachment.messageKey = note.id;
            attachment.fileName = "page" + i + ".pdf";
            attachment.mimeType = "application/pdf";
            attachment.size = 1000;
            attachment.save(context);
        }
        note.flagAttachment = true;
        note.update(context, note.toContentValues());
        // a phone the user touches is in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Activity activity = start(AllInOneActivity.class, new Intent());
        assertRows(List.of("Note 31", "Note 30", "Note 29", "Note 28"), activity);
        ListView list = find(activity.getWindow().getDecorView(), SwipeableListView.class);
        View toTop = activity.findViewById(com.hihonor.email.R.id.action_button);
        assertFalse(toTop.isShown());
        drag(activity, list, list.getHeight() / 2);
        drag(activity, list, list.getHeight() / 2);
        frames(activity, 2000);
        assertTrue(list.getFirstVisiblePosition() > 1);
        assertTrue(toTop.isShown());
        tapBar(activity, toTop);
        frames(activity, 1000);
        assertEquals("Note 31", rows(activity).get(0));
        assertFalse(toTop.isShown());

        // the message opened from a list a little scrolled, then scrolled down past its attachments
        drag(activity, list, 60);
        frames(activity, 1000);
        assertTrue(toTop.isShown());
        openRow(activity, "Note 31");
        assertMessageView(activity, "Dan", "Note 31", "Line 31");
        frames(activity, 1000);
        assertFalse(toTop.isShown());
        View message = find(activity.getWindow().getDecorView(), com.android.mail.browse.MessageScrollView.class);
        drag(activity, message, message.getHeight() / 2);
        frames(activity, 1000);
        assertTrue(message.getScrollY() > 0);
        assertTrue(toTop.isShown());
        tapBar(activity, toTop);
        frames(activity, 1000);
        assertEquals(0, message.getScrollY());
        assertFalse(toTop.isShown());
    }
}
