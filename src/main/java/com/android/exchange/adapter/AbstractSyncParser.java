/*
 * Reads a sync response stream and walks its top-level tags, passing response and collection
 * blocks to subclass hooks while tracking the status and the new sync key. After the loop,
 * commitChanges applies whatever the subclass gathered, then the mailbox row is updated with the
 * new key. The context, resolver, mailbox and account fields are set once by either constructor
 * and shared with subclasses. parseSyncResponse must see tag 5 first, and it returns whether the
 * caller should sync again.
 */
package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.CommandStatusException.CommandStatus;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.monitor.CommandStatusExtention;
import com.hihonor.exchange.monitor.EasMonitorReporter;
import com.hihonor.exchange.utility.EasUtils;
import com.hihonor.exchange.utility.RecoveryUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Common parsing of sync responses; subclasses handle the mailbox-specific data.
 */
public abstract class AbstractSyncParser extends Parser {
    protected Context context;
    protected ContentResolver resolver;
    protected Mailbox mailbox;
    protected Account account;

    /**
     * Cleared at the start of each parse. Set only when more data is reported but neither the sync
     * key changed nor a reset happened.
     */
    private boolean loopingDetected;

    public AbstractSyncParser(Context _context, ContentResolver _resolver, InputStream in,
            Mailbox _mailbox, Account _account) throws IOException {
        super(in);
        setFields(_context, _resolver, _mailbox, _account);
    }

    /**
     * Continues reading from an existing parser's stream rather than opening a new one.
     */
    public AbstractSyncParser(Parser p, Context _context, ContentResolver _resolver,
            Mailbox _mailbox, Account _account) throws IOException {
        super(p);
        setFields(_context, _resolver, _mailbox, _account);
    }

    private void setFields(Context _context, ContentResolver _resolver, Mailbox _mailbox,
            Account _account) {
        context = _context;
        resolver = _resolver;
        mailbox = _mailbox;
        account = _account;
    }

    /**
     * Helper to determine if it is contact mail box
     *
     * @return true if contact mail box, false otherwise.
     */
    protected boolean isContactsMailbox() {
        // True only when a mailbox is set and its type field equals 3. A null mailbox yields false
        // rather than throwing.
        return mailbox != null
                && (mailbox.type == 3);
    }

    public boolean parseSyncResponse() throws IOException, CommandStatusException {
        loopingDetected = false;
        // Assume no more data is available
        boolean moreAvailable = false;
        // The response must start with tag 5
        if (nextTag(0) != 5) {
            throw new Parser.EasParserException();
        }
        // Set after a bad-key reset. Like skeyChanged, it keeps that pass from being flagged as
        // looping.
        boolean inCalendarReset = false;
        // Collects only the changed sync key, which is written to the mailbox row after
        // commitChanges succeeds.
        ContentValues cv = new ContentValues();
        boolean skeyChanged = false;
        boolean isWipeForEmail = false;
        // nextTag(0) returns 1 at the end of the document
        while (nextTag(0) != 1) {
            if (currentTag == 20) {
                // The server has more changes for us
                moreAvailable = true;
            } else if (currentTag == 22) {
                parseResponses();
            } else if (currentTag == 6) {
                parseCollection();
            } else if (currentTag == 11) {
                // A stored key of "0" forces moreAvailable, so the first pass after a reset always
                // asks for another sync.
                if (mailbox.syncKey.equals("0")) {
                    // Indicate that we need to be synced again
                    LogUtils.i("AbstractSyncParser",
                            "parse->mMailbox.mSyncKey is 0, set moreAvailable=true;");
                    moreAvailable = true;
                }
                String newKey = readString();
                LogUtils.i("AbstractSyncParser", "parse->Parsed key for "
                        + HnUtils.maskEmailAddress(mailbox.displayName)
                        + " ;oldKey:" + mailbox.syncKey + " ;newKey:" + newKey);
                // An identical key leaves skeyChanged false. For example, tag 20 plus an unchanged
                // key ends with loopingDetected set.
                if (!newKey.equals(mailbox.syncKey)) {
                    mailbox.syncKey = newKey;
                    cv.put("syncKey", newKey);
                    LogUtils.i("AbstractSyncParser", "parse->newKey:" + newKey
                            + ", prepare update. mMailbox:" + mailbox);
                    skeyChanged = true;
                }
            } else if (currentTag == 14) {
                int status = readInt();
                LogUtils.i("AbstractSyncParser", "parse->status:" + status);
                if (status != 1) {
                    LogUtils.e("AbstractSyncParser", "parse->Sync failed: status = " + status
                            + ", message is " + CommandStatus.toString(status));
                    // Status 3 or any bad-sync-key status resets the key to "0" and calls
                    // resetAndDeleteData. It then requests another sync instead of throwing. The
                    // loop keeps reading, so later tags are still parsed.
                    if (status == 3 || CommandStatus.isBadSyncKey(status)) {
                        mailbox.syncKey = "0";
                        String strCommandStatus = CommandStatus.toString(status);
                        String error = "account:" + account + " ;mailbox:" + mailbox + " ;status:" + status
                                + " ;statusStr:" + strCommandStatus;
                        EasMonitorReporter.report(907009002, EasMonitorReporter.getSource(this), error);
                        // We need to send a reset here...
                        resetAndDeleteData();
                        LogUtils.e("AbstractSyncParser", "parse->Bad sync key; RESET and delete data,"
                                + " mailbox type is " + mailbox.type);
                        long wipeboxid = RecoveryUtils.getBadSyncKeyMailboxId();
                        // When this mailbox is the one RecoveryUtils reports, the later mailbox
                        // update is skipped. The new key in cv is then not written to the row.
                        if (mailbox.id == wipeboxid) {
                            LogUtils.i("AbstractSyncParser", "parse->set isWipeForEmail=true;");
                            isWipeForEmail = true;
                        }
                        // Indicate that we want to be synced again
                        moreAvailable = true;
                        inCalendarReset = true;
                    } else if (status == 16 || status == 5) {
                        LogUtils.e("AbstractSyncParser", "parse->status:" + status
                                + " ;throw new IOException.");
                        EasMonitorReporter.report(
                                EasMonitorReporter.getEventId(mailbox.type),
                                EasMonitorReporter.getSource(this),
                                CommandStatusExtention.getStatusDetail(status, this));
                        throw new IOException();
                    } else if (status == 8 || status == 12) {
                        EasMonitorReporter.report(
                                EasMonitorReporter.getEventId(mailbox.type),
                                EasMonitorReporter.getSource(this),
                                CommandStatusExtention.getStatusDetail(status, this));
                        throw new CommandStatusException(status);
                    } else if (status == 7) {
                        // Request another sync
                        moreAvailable = true;
                    } else {
                        // Any other non-1 status, for example 9, is reported and thrown as a
                        // CommandStatusException carrying that status.
                        LogUtils.e("LogUtils", "Sync: Unknown status: " + status);
                        EasMonitorReporter.report(
                                EasMonitorReporter.getEventId(mailbox.type),
                                EasMonitorReporter.getSource(this),
                                CommandStatusExtention.getStatusDetail(status, this));
                        throw new CommandStatusException(status);
                    }
                }
            } else if (currentTag != 15 && currentTag != 28) {
                // Tags 15 and 28 are not skipped so that their children are read by this loop
                skipTag();
            }
        }

        // loopingDetected is only flagged here. moreAvailable is still returned unchanged.
        if (moreAvailable) {
            // We check for nothing changed (which would indicate a looping cycle)
            if (!inCalendarReset && !skeyChanged) {
                LogUtils.i("AbstractSyncParser", "Looping detected");
                loopingDetected = true;
            }
        }

        // A RemoteException or OperationApplicationException from commitChanges is only logged. It
        // also skips the mailbox update and removeSyncingId, yet the method still returns
        // normally. An IOException from commitChanges propagates.
        try {
            commitChanges();
            if (skeyChanged && !isWipeForEmail) {
                LogUtils.i("AbstractSyncParser", "parse->mailbox update, mailboxId:" + mailbox.id
                        + "; cv.size:" + cv.size());
                mailbox.update(context, cv);
            }
            // Remove flag for upload success.
            LogUtils.i("AbstractSyncParser", "parse->removeMailboxIdInHashSet mailbox.mId = " + mailbox.id);
            // Reached only after a successful commit, so a failed commit leaves the id registered.
            EasUtils.removeSyncingId(mailbox.id);
        } catch (RemoteException e) {
            LogUtils.e("AbstractSyncParser", "Failed to commit changes, RemoteException:", e);
        } catch (OperationApplicationException e) {
            LogUtils.e("AbstractSyncParser", "Failed to commit changes, OperationApplicationException:", e);
        }

        if (moreAvailable) {
            logUserLog("MoreAvailable");
        }

        return moreAvailable;
    }

    public abstract void parseResponses() throws IOException, CommandStatusException;

    public abstract void parseCollection() throws IOException;

    public abstract void commitChanges() throws IOException, RemoteException, OperationApplicationException;

    protected abstract void resetAndDeleteData();

    /**
     * Skips all children until the end of the given tag.
     */
    public void skipTag(int endTag) throws IOException {
        // nextTag returns 3 at the end of endTag. Each child in between is skipped in full by the
        // no-argument skipTag.
        while (nextTag(endTag) != 3) {
            skipTag();
        }
    }

    /**
     * Joins the parts with a trailing space after each, prefixed by the concrete subclass name. A
     * null array logs nothing, and a null element is appended as "null".
     */
    void logUserLog(String... contents) {
        if (contents == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String item : contents) {
            sb.append(item).append(" ");
        }
        LogUtils.i("AbstractSyncParser", getClass().getName() + "->userLog->" + sb.toString());
    }
}
