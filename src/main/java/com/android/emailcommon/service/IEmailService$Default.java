/*
 * Gives a no-op IEmailService: every method does nothing and returns 0, false or null as its
 * return type needs, and asBinder returns null. It keeps no state and needs no setup or call
 * order. An instance can be assigned wherever an IEmailService is expected, including the static
 * defaultImpl field that the proxy calls when a transaction is not handled.
 */
package com.android.emailcommon.service;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.HostAuth;

/**
 * None of these overrides declares RemoteException, which Java allows because an override may
 * throw fewer checked exceptions than the interface method.
 */
public class IEmailService$Default implements IEmailService {
    @Override
    public int countMessages(long accountId, String mailboxType) {
        // Zero is the answer of every int method here, so a caller cannot tell it apart from a
        // real zero count or a zero status from a service.
        return 0;
    }

    @Override
    public void deleteAccount(long accountId) {
    }

    @Override
    public void startSync(IEmailServiceCallback callback, long accountId, long mailboxId, boolean doDummyUpdate) {
    }

    @Override
    public Bundle validate(HostAuth hostauth) {
        // Null is likewise the answer of validateConfig, getAttachment, autoDiscover,
        // setGlobalConfig and getMailboxes, so callers of this class must handle a missing Bundle.
        return null;
    }

    @Override
    public void stopSync(long accountId) {
    }

    @Override
    public void updateAccount(long accountId,
            Account acc,
            Bundle om) {
    }

    @Override
    public boolean hasPendingSync(long acctId, String uidString) {
        return false;
    }

    @Override
    public int searchMessages(long accountId, SearchParams params, long destMailboxId) {
        return 0;
    }

    @Override
    public int setOofSettings(long acctId, ExchangeContent$OofSettings oofSettings) {
        return 0;
    }

    @Override
    public void setSyncWindow(long accountId, boolean replace, int MessageCount) {
    }

    @Override
    public int createAccount(com.android.emailcommon.provider.Account account) {
        return 0;
    }

    @Override
    public void setSyncFrequency(long accountId, int persist) {
    }

    @Override
    public void clearCache(String accountType) {
    }

    @Override
    public int createFolder(long accountId, long destParentId, String folderName, String folderType) {
        return 0;
    }

    @Override
    public int findMessages(long accountId, SearchParams params, long destMailboxId) {
        return 0;
    }

    @Override
    public IBinder asBinder() {
        // With no binder, an instance can only be called in-process and has nothing to hand to
        // Parcel.writeStrongBinder.
        return null;
    }

    @Override
    public void cancelSync(long accountId) {
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int updateMailbox(long accountId, long mailboxId, Bundle om) {
        return 0;
    }

    @Override
    public void loadMore(long messageId) {
    }

    @Override
    public void sendMail(long accountId) {
    }

    @Override
    public Bundle validateConfig(Bundle config) {
        return null;
    }

    @Override
    public Bundle getAttachment(long attachmentId, String accountId, int destName) {
        return null;
    }

    @Override
    public void loadAttachment2(long attachmentId) {
    }

    @Override
    public boolean hasAttachment(long messageId, String uid, String name) {
        return false;
    }

    @Override
    public Bundle autoDiscover(String address, String associatedUri, String accountId) {
        return null;
    }

    @Override
    public void updateMailboxName(long accountId, int mailboxType, String oldName) {
    }

    @Override
    public Bundle setGlobalConfig(Bundle config) {
        return null;
    }

    @Override
    public Bundle getMailboxes(long accountId, int path) {
        return null;
    }

    @Override
    public int syncMailbox(long accountId, Bundle syncExtras) {
        return 0;
    }

    @Override
    public void deleteMailbox(long mailboxId) {
    }

    @Override
    public void removeAccountByName(String oldName) {
    }

    @Override
    public int updateFolderList(long accountId, Bundle om) {
        return 0;
    }
}
