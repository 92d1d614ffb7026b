package com.android.email.mail;

import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.EmailServiceProxy;

import java.util.HashMap;

/**
 * The incoming side of an account. IMAP and POP3 accounts get a store that talks to the server
 * itself ({@link ImapStore}, {@link Pop3Store}); other protocols (Exchange) get this base, which
 * asks the account's mail service to check settings and to read or write out-of-office replies.
 * Stores of saved accounts are kept per account and server, so connections are reused.
 */
public class Store {
    private static final String TAG = "Store";

    private static final HashMap<String, Store> STORES = new HashMap<>();

    protected final Context context;
    protected final Account account;
    protected final HostAuth hostAuth;

    protected Store(Context context, Account account) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        this.account = account;
        this.hostAuth = account.getOrCreateRecvAuth(context);
    }

    public static Store getStore(Account account, Context context) throws MessagingException {
        return getInstance(account, context);
    }

    /**
     * The store for the account's receive settings: a new one for an account not saved yet, else
     * the kept one as long as the server settings are the same.
     */
    public static synchronized Store getInstance(Account account, Context context)
            throws MessagingException {
        HostAuth recv = account.getOrCreateRecvAuth(context);
        if (recv == null) {
            throw new MessagingException("No receive settings for account " + account.id);
        }
        String key = account.id + ":" + recv.protocol + "://" + recv.login + "@" + recv.address
                + ":" + recv.port + "/" + recv.flags + "/" + (recv.password == null ? 0
                : recv.password.hashCode());
        Store store = account.isSaved() ? STORES.get(key) : null;
        if (store == null) {
            if ("imap".equals(recv.protocol)) {
                store = new ImapStore(context, account);
            } else if ("pop3".equals(recv.protocol)) {
                store = new Pop3Store(context, account);
            } else {
                store = new Store(context, account);
            }
            if (account.isSaved()) {
                STORES.put(key, store);
            }
        }
        return store;
    }

    public Folder getFolder(String name) throws MessagingException {
        throw new MessagingException("Folders of " + hostAuth.protocol + " are synced by its service");
    }

    public Folder[] getFolders() throws MessagingException {
        return new Folder[0];
    }

    /**
     * Checks the incoming settings. The bundle holds "validate_result_code" (-1 when they work,
     * else the failure type) and "validate_error_message".
     */
    public Bundle checkSettings() throws MessagingException {
        EmailServiceProxy service = EmailServiceUtils.getServiceForProtocol(context, hostAuth.protocol);
        if (service == null) {
            throw new MessagingException("No service for protocol " + hostAuth.protocol);
        }
        return service.validate(hostAuth);
    }

    /** Whether a connection to the server can be made now, so sent mail can be filed there. */
    public boolean isConnectionReady() {
        return false;
    }

    public void closeConnections() {
    }

    public Bundle getOofSettings(long accountId, int trigger) throws MessagingException {
        return getService().getMailboxes(accountId, trigger);
    }

    public int setOofSettings(long accountId, ExchangeContent$OofSettings settings)
            throws MessagingException {
        return getService().setOofSettings(accountId, settings);
    }

    public int setOofSettingsCompat(long accountId, Bundle settings) throws MessagingException {
        try {
            return getService().updateFolderList(accountId, settings);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "setOofSettingsCompat: %s", e.toString());
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    private EmailServiceProxy getService() throws MessagingException {
        EmailServiceProxy service = EmailServiceUtils.getServiceForProtocol(context, hostAuth.protocol);
        if (service == null) {
            throw new MessagingException("No service for protocol " + hostAuth.protocol);
        }
        return service;
    }
}
