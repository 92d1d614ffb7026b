/*
 * Looks up, off the main thread, the contacts whose email entries match a set of addresses, and
 * hands their numbers, names and emails to a callback on the main thread. doInBackground first
 * queries the contacts Data table for the raw contact ids of email rows that match the addresses.
 * It then queries all Data rows of those ids, sorted by raw contact id. parseContacts folds those
 * rows into one Contact per distinct phone number. The result is filled in the background and
 * passed on in onPostExecute; it stays empty when nothing matches or a query fails.
 */
package com.hihonor.mail.conversation.hilink;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HiCallMemberRequest extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String phoneNumber;
    private HashSet<String> addresses;
    private HiCallMemberInfos result = new HiCallMemberInfos();
    private Callback callback;

    /**
     * Single-number form: the given number becomes the only value matched against the contacts'
     * email entries.
     */
    public HiCallMemberRequest(Context context, String phoneNumber, Callback callback) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.addresses = new HashSet<>();
        addresses.add(this.phoneNumber);
        this.callback = callback;
    }

    public HiCallMemberRequest(Context context, HashSet<String> addresses, Callback callback) {
        this.context = context;
        this.addresses = addresses;
        this.callback = callback;
    }

    /**
     * Builds a SQL placeholder list by appending " ? ," count times and dropping the trailing
     * comma. A count of 3 gives " ? , ? , ? ", and a count of 0 gives an empty string.
     */
    private String buildPlaceholders(int count) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            strBuilder.append(" ? ");
            strBuilder.append(',');
        }
        String result;
        if (!TextUtils.isEmpty(strBuilder)) {
            result = strBuilder.toString();
            int len = strBuilder.length();
            result = result.substring(0, len - 1);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * The array length equals the set size, which matches the placeholder count. HashSet order is
     * arbitrary, which does not matter inside an IN list.
     */
    private String[] toAddressArray() {
        ArrayList<String> strList = new ArrayList<>();
        for (String string:addresses) {
            strList.add(string);
        }
        String[] array = new String[addresses.size()];
        return addresses.toArray(array);
    }

    /**
     * Relies on rows arriving sorted by raw contact id. A new Contact is started only when the id
     * changes, and each following row fills that Contact according to its MIME type.
     */
    private void parseContacts(Cursor hicallNumberCursor) {
        HashMap<String, HiCallMemberInfos.Contact> numberCache = new HashMap<>();
        if (hicallNumberCursor != null && hicallNumberCursor.getCount() > 0 && hicallNumberCursor.moveToFirst()) {
            LogUtils.i("HiCallMemberRequest", "parseHiCallMemberResult hicallNumberCursor getCount:"
                    + hicallNumberCursor.getCount());
            HiCallMemberInfos.Contact preContact = null;
            do {
                int contactId = hicallNumberCursor.getInt(hicallNumberCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                if (preContact == null || preContact.getRawContactId() != contactId) {
                    LogUtils.d("HiCallMemberRequest", "new HiCallMemberInfo id:" + contactId);
                    preContact = new HiCallMemberInfos.Contact();
                    preContact.setRawContactId(contactId);
                }
                String mine = hicallNumberCursor.getString(hicallNumberCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // The cache stores the Contact object itself, so name and email rows read later
                // for the same raw contact still reach the cached entry. A repeated number keeps
                // its first contact.
                if (mine.equals("vnd.android.cursor.item/phone_v2")) {
                    preContact.setNumber(hicallNumberCursor.getString(hicallNumberCursor.getColumnIndex(ContactsContract.Data.DATA1)));
                    if (!numberCache.containsKey(preContact.getNumber())) {
                        numberCache.put(preContact.getNumber(), preContact);
                    }
                } else if (mine.equals("vnd.android.cursor.item/name")) {
                    preContact.setName(hicallNumberCursor.getString(hicallNumberCursor.getColumnIndex(ContactsContract.Data.DATA1)));
                } else if (mine.equals("vnd.android.cursor.item/email_v2")) {
                    preContact.setEmail(hicallNumberCursor.getString(hicallNumberCursor.getColumnIndex(ContactsContract.Data.DATA1)));
                } else {
                    LogUtils.d("HiCallMemberRequest", "parseHiCallMemberResult useless columns");
                }
            } while (hicallNumberCursor.moveToNext());
        }

        // A raw contact with two phones is cached under both numbers but holds only the last one.
        // Copying each entry and resetting its number restores each: phones A then B give two
        // copies, numbered A and B. Entries with empty numbers are dropped.
        Set<Map.Entry<String, HiCallMemberInfos.Contact>> entrySet = numberCache.entrySet();
        for (Map.Entry<String, HiCallMemberInfos.Contact> item : entrySet) {
            HiCallMemberInfos.Contact newMember = item.getValue();
            HiCallMemberInfos.Contact copyOfNewMember = newMember.copy();
            if (!TextUtils.isEmpty(item.getKey())) {
                copyOfNewMember.setNumber(item.getKey());
                result.addContact(copyOfNewMember);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Cursor hicallNumberCursor = null;
        Cursor contactsIdCursor = null;
        try {
            // One placeholder per address, so the IN list binds every address as a separate
            // argument.
            String addressPlaceholders = buildPlaceholders(addresses.size());
            contactsIdCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/email_v2' AND "
                            + ContactsContract.Data.DATA1 + " IN (" + addressPlaceholders + " )",
                    toAddressArray(), null);
            LogUtils.authQueryContactsDb("doInBackground");
            if (contactsIdCursor != null && contactsIdCursor.getCount() > 0 && contactsIdCursor.moveToFirst()) {
                // Sized to the row count. A raw contact that matches several addresses appears
                // more than once, which the IN list tolerates.
                String[] contactselection = new String[contactsIdCursor.getCount()];
                LogUtils.i("HiCallMemberRequest", "doInBackground contactsIdCursor getCount:"
                        + contactsIdCursor.getCount());
                int index = 0;
                do {
                    int contactid = contactsIdCursor.getInt(contactsIdCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    contactselection[index++] = Integer.toString(contactid);
                } while (contactsIdCursor.moveToNext());

                String selectionPlaceholders = buildPlaceholders(contactselection.length);
                hicallNumberCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                        "raw_contact_id in (" + selectionPlaceholders + ")", contactselection,
                        " raw_contact_id ");
                LogUtils.authQueryContactsDb("doInBackground");
                parseContacts(hicallNumberCursor);
            }
        } catch (SecurityException e) {
            LogUtils.e("HiCallMemberRequest", "doInBackground SecurityException");
        } catch (Exception e) {
            LogUtils.e("HiCallMemberRequest", "doInBackground Exception:" + e.getClass());
        } finally {
            // Both cursors are closed here, whether or not a query failed or the second query ran.
            if (contactsIdCursor != null) {
                contactsIdCursor.close();
            }
            if (hicallNumberCursor != null) {
                hicallNumberCursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after the background work and hands over the result even when it
        // is empty.
        callback.onMemberInfosLoaded(result);
    }

    public interface Callback {
        void onMemberInfosLoaded(HiCallMemberInfos result);
    }
}
