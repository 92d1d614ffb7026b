package com.android.email.mail;

import android.content.Context;

import com.android.email.mail.transport.SmtpSender;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.emailcommon.utility.MessageSendingListenerBridge;

/**
 * The outgoing side of an account. SMTP accounts get an {@link SmtpSender}; for other protocols
 * (Exchange) mail is sent by the account's service, so this base does nothing.
 */
public class Sender {
    protected final Context context;
    protected final Account account;

    protected Sender(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /** A sender for the protocol of the account's send settings. */
    public static synchronized Sender getInstance(Context context, Account account)
            throws MessagingException {
        HostAuth sendAuth = account.getOrCreateSendAuth(context);
        if (sendAuth != null && "smtp".equals(sendAuth.protocol)) {
            return new SmtpSender(context, account);
        }
        return new Sender(context, account);
    }

    public static Sender getSender(Context context, Account account) throws MessagingException {
        return getInstance(context, account);
    }

    /** Connects and signs in to the outgoing server, as a check of the settings. */
    public void open() throws MessagingException {
    }

    /** Checks the outgoing settings end to end: signs in and signs off again. */
    public void sendMessage() throws MessagingException {
    }

    /** Sends the stored message; progress goes to the bridge's notification. */
    public void sendMessage(long messageId, MessageSendingListenerBridge bridge)
            throws MessagingException {
    }

    /** Drops any open connection, so the next use starts afresh. */
    public void reset() {
        close();
    }

    public void close() {
    }
}
