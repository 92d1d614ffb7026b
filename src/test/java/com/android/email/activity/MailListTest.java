package com.android.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.email.Preferences;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** An account with three messages from two senders, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {
    private Application context;
    private Account account;
    private Mailbox inbox;
    private Mailbox sent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EmailProvider.setCheckAccountDeletedEnabled(false);
        Preferences.getInstance(context).setFirstEnter(2);
        HostAuth recv = new HostAuth();
        recv.protocol = "imap";
        recv.address = "127.0.0.1";
        recv.port = 3143;
        recv.login = "alice@example.com";
        recv.password = "secret";
        account = new Account();
        account.displayName = "Alice";
        account.senderName = "Alice A.";
        account.emailAddress = "alice@example.com";
        account.hostAuthRecv = recv;
        account.save(context);
        inbox = mailbox(Mailbox.TYPE_INBOX, "Inbox");
        sent = mailbox(Mailbox.TYPE_SENT, "Sent");
        message(inbox, "Bob <bob@example.com>", "Budget for May", "The budget is ready.", 1);
        message(inbox, "Carol <carol@example.com>", "Lunch", "See you at noon.", 2);
        message(inbox, "Bob <bob@example.com>", "Re: budget", "Numbers attached.", 3);
        message(sent, "Alice <alice@example.com>", "Trip", "Booked the train.", 4);
    }

    private Mailbox mailbox(int type, String name) {
        Mailbox mailbox = new Mailbox();
        mailbox.accountKey = account.id;
        mailbox.type = type;
        mailbox.displayName = name;
        mailbox.serverId = name;
        mailbox.save(context);
        return mailbox;
    }

    private EmailContent.Message message(Mailbox box, String from, String subject, String text, int n) {
        EmailContent.Message message = new EmailContent.Message();
        message.accountKey = account.id;
        message.mailboxKey = box.id;
        message.subject = subject;
        message.from = from;
        message.to = "alice@example.com";
        message.displayName = from.substring(0, from.indexOf(' '));
        message.timeStamp = 1_700_000_000_000L + n * 60_000L;
        message.flagLoaded = 1;
        message.snippet = text;
        message.text = text;
        message.save(context);
        return message;
    }

    static List<String> texts(View view, List<String> out) {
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

    static <T> T find(View view, Class<T> type) {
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

    @Test
    public void listShowsRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Welcome.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        System.out.println(texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        android.widget.ListView list = find(activity.getWindow().getDecorView(), android.widget.ListView.class);
        System.out.println("count " + list.getAdapter().getCount() + " " + list.getClass()+" "+list.getHeight()+" "+list.getChildCount());
        System.out.println("bar " + activity.getActionBar());
    }
}
