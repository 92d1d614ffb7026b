/*
 * Declares the email service contract shared by the binder stub, its proxy and the no-op default.
 * The stub dispatches incoming transactions to these methods, the proxy marshals calls out to a
 * remote service, and the default answers every call with an empty result. Most methods declare
 * RemoteException because a call may cross processes. hasPendingSync, createAccount, sendMail and
 * hasAttachment do not, so their proxy versions catch that exception and return false, 0 or
 * nothing.
 */
package com.android.emailcommon.service;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.HostAuth;

public interface IEmailService extends IInterface {

    public abstract int countMessages(long mailboxId, String uid) throws RemoteException;

    public abstract void deleteAccount(long accountId) throws RemoteException;

    public abstract void startSync(IEmailServiceCallback cb, long accountId, long mailboxId,
            boolean priority) throws RemoteException;

    public abstract Bundle validate(HostAuth auth) throws RemoteException;

    public abstract void stopSync(long accountId) throws RemoteException;

    public abstract void updateAccount(long accountId, Account systemAccount, Bundle dataBundle)
            throws RemoteException;

    boolean hasPendingSync(long acctId, String uidString);

    public abstract int searchMessages(long accountId, SearchParams searchParams, long destMailboxId)
            throws RemoteException;

    public abstract int setOofSettings(long acctId, ExchangeContent$OofSettings oofSettings)
            throws RemoteException;

    /**
     * The proxy sends this one-way, so it returns before the service has acted. stopSync,
     * cancelSync, loadMore, setSyncFrequency, updateMailboxName, loadAttachment2 and sendMail are
     * sent the same way.
     */
    public abstract void setSyncWindow(long accountId, boolean sync, int days)
            throws RemoteException;

    int createAccount(com.android.emailcommon.provider.Account account);

    public abstract void setSyncFrequency(long accountId, int frequency) throws RemoteException;

    public abstract void clearCache(String accountId) throws RemoteException;

    public abstract int createFolder(long accountId, long parentMailboxId,
            String mailboxName, String mailboxType) throws RemoteException;

    public abstract int findMessages(long accountId, SearchParams searchParams, long destMailboxId)
            throws RemoteException;

    public abstract void cancelSync(long accountId) throws RemoteException;

    public abstract int getVersion() throws RemoteException;

    public abstract int updateMailbox(long accountId, long mailboxId, Bundle dataBundle)
            throws RemoteException;

    public abstract void loadMore(long messageId) throws RemoteException;

    void sendMail(long accountId);

    public abstract Bundle validateConfig(Bundle config) throws RemoteException;

    public abstract Bundle getAttachment(long attachmentId, String destFileName, int flags)
            throws RemoteException;

    public abstract void loadAttachment2(long attachmentId) throws RemoteException;

    boolean hasAttachment(long messageId, String uid, String name);

    public abstract Bundle autoDiscover(String userName, String password, String domain)
            throws RemoteException;

    public abstract void updateMailboxName(long accountId, int mailboxType, String name)
            throws RemoteException;

    public abstract Bundle setGlobalConfig(Bundle config) throws RemoteException;

    public abstract Bundle getMailboxes(long accountId, int type) throws RemoteException;

    /**
     * Through the proxy, dataBundle is in/out: changes the service makes are copied back into the
     * caller's bundle. updateAccount's bundle behaves the same way, while updateMailbox's and
     * updateFolderList's are input only.
     */
    public abstract int syncMailbox(long accountId, Bundle dataBundle)
            throws RemoteException;

    public abstract void deleteMailbox(long mailboxId) throws RemoteException;

    public abstract void removeAccountByName(String accountName) throws RemoteException;

    public abstract int updateFolderList(long accountId, Bundle bundle) throws RemoteException;
}
