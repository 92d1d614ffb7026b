/*
 * Turns the Commands of a contacts folder's Sync response into contacts provider operations: one
 * raw contact per server item, plus data rows for its name, e-mail addresses and phone numbers.
 * parseResponses passes each command to command. For Add and Change, command queues a delete of
 * the existing raw contact, then the inserts built by addContact and addData. Everything is queued
 * in ops and sent as one batch by commitChanges. Data rows find their raw contact through a back
 * reference to its index in that batch, so the list order must stay as built.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses the Sync response of a contacts folder into raw contacts of the contacts provider: name,
 * e-mail addresses and phone numbers.
 */
public class ContactsSyncParser extends AbstractSyncParser {
    private static final String TAG = "ContactsSyncParser";
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";
    /**
     * The page value is shifted above the six low bits and OR-ed with a token: 1 << 6 is 64, and
     * EMAIL1 is 64 | 0x1B = 91.
     */
    private static final int CONTACTS_PAGE = 1 << 6;
    private static final int BUSINESS_PHONE = CONTACTS_PAGE | 0x13;
    private static final int EMAIL1 = CONTACTS_PAGE | 0x1B;
    private static final int EMAIL2 = CONTACTS_PAGE | 0x1C;
    private static final int EMAIL3 = CONTACTS_PAGE | 0x1D;
    private static final int FIRST_NAME = CONTACTS_PAGE | 0x1F;
    private static final int HOME_PHONE = CONTACTS_PAGE | 0x27;
    private static final int LAST_NAME = CONTACTS_PAGE | 0x29;
    private static final int MOBILE_PHONE = CONTACTS_PAGE | 0x2B;

    /**
     * Queued operations. addContact relies on their indices for back references, so nothing may be
     * removed or reordered before commitChanges.
     */
    private final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

    public ContactsSyncParser(Context context, ContentResolver resolver, InputStream in,
            Mailbox mailbox, Account account) throws IOException {
        super(context, resolver, in, mailbox, account);
    }

    /**
     * Adds the sync-adapter flag and this account's name and type as query parameters, which the
     * contacts provider reads to treat the call as the account's sync adapter.
     */
    private Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.emailAddress)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build();
    }

    /**
     * Queues a delete of this account's raw contacts whose SOURCE_ID equals the item's server id.
     */
    private void deleteContact(String serverId) {
        ops.add(ContentProviderOperation.newDelete(asSyncAdapter(RawContacts.CONTENT_URI))
                .withSelection(RawContacts.SOURCE_ID + "=? AND " + RawContacts.ACCOUNT_NAME + "=?",
                        new String[] {serverId, account.emailAddress}).build());
    }

    private void addContact(String serverId) throws IOException {
        // Index that the raw contact insert will have in the batch. With 5 operations already
        // queued it becomes operation 5, and each data row below takes the new raw contact id from
        // operation 5.
        final int rawIndex = ops.size();
        // SYNC1 keeps the folder's server id, so resetAndDeleteData can find this folder's
        // contacts.
        ops.add(ContentProviderOperation.newInsert(asSyncAdapter(RawContacts.CONTENT_URI))
                .withValue(RawContacts.ACCOUNT_NAME, account.emailAddress)
                .withValue(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .withValue(RawContacts.SOURCE_ID, serverId)
                .withValue(RawContacts.SYNC1, mailbox.serverId).build());
        String first = null;
        String last = null;
        while (nextTag(Tags.SYNC_APPLICATION_DATA) != END) {
            switch (tag) {
                case FIRST_NAME:
                    first = getValue();
                    break;
                case LAST_NAME:
                    last = getValue();
                    break;
                // All three e-mail tags become work addresses, one data row each.
                case EMAIL1:
                case EMAIL2:
                case EMAIL3:
                    addData(rawIndex, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, getValue(),
                            Email.TYPE, Email.TYPE_WORK);
                    break;
                case MOBILE_PHONE:
                    addData(rawIndex, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, getValue(),
                            Phone.TYPE, Phone.TYPE_MOBILE);
                    break;
                case HOME_PHONE:
                    addData(rawIndex, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, getValue(),
                            Phone.TYPE, Phone.TYPE_HOME);
                    break;
                case BUSINESS_PHONE:
                    addData(rawIndex, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, getValue(),
                            Phone.TYPE, Phone.TYPE_WORK);
                    break;
                default:
                    skipTag();
            }
        }
        // The name row is queued after the loop because first and last name may come in any order.
        // It is added even when both are null.
        ops.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, rawIndex)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, first)
                .withValue(StructuredName.FAMILY_NAME, last).build());
    }

    /**
     * Queues one data row of the given MIME type, holding the value and type and linked to the raw
     * contact at rawIndex.
     */
    private void addData(int rawIndex, String mimeType, String column, String value,
            String typeColumn, int type) {
        ops.add(ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, rawIndex)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(column, value)
                .withValue(typeColumn, type).build());
    }

    /**
     * ApplicationData is used only when a ServerId came before it; otherwise it is skipped whole.
     * An Add deletes any old contact just as a Change does, so the item ends up as one new raw
     * contact. Delete and SoftDelete queue their delete once the command closes.
     */
    private void command(int commandTag) throws IOException {
        String serverId = null;
        while (nextTag(commandTag) != END) {
            if (tag == Tags.SYNC_SERVER_ID) {
                serverId = getValue();
            } else if (tag == Tags.SYNC_APPLICATION_DATA && serverId != null
                    && commandTag != Tags.SYNC_DELETE) {
                // A change replaces the whole contact.
                deleteContact(serverId);
                addContact(serverId);
            } else {
                skipTag();
            }
        }
        if (serverId != null && (commandTag == Tags.SYNC_DELETE || commandTag == Tags.SYNC_SOFT_DELETE)) {
            deleteContact(serverId);
        }
    }

    @Override
    public void parseResponses() throws IOException {
        // Children other than the four commands are skipped whole, so reading continues after
        // them.
        while (nextTag(Tags.SYNC_COMMANDS) != END) {
            if (tag == Tags.SYNC_ADD || tag == Tags.SYNC_CHANGE || tag == Tags.SYNC_DELETE
                    || tag == Tags.SYNC_SOFT_DELETE) {
                command(tag);
            } else {
                skipTag();
            }
        }
    }

    @Override
    public void parseCollection() throws IOException {
        // The element is skipped whole, so nothing in it reaches the provider.
        skipTag();
    }

    @Override
    public void commitChanges() throws RemoteException, android.content.OperationApplicationException {
        // The list is cleared only after applyBatch returns, so if it throws, the operations stay
        // queued.
        if (!ops.isEmpty()) {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            LogUtils.i(TAG, "commitChanges -> %d operations", ops.size());
            ops.clear();
        }
    }

    @Override
    protected void resetAndDeleteData() {
        // Deletes every raw contact whose SYNC1 holds this folder's server id, as set by
        // addContact.
        resolver.delete(asSyncAdapter(RawContacts.CONTENT_URI), RawContacts.SYNC1 + "=?",
                new String[] {mailbox.serverId});
    }
}
