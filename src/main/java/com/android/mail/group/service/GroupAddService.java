package com.android.mail.group.service;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Service class to add contacts to sepecified group.
 */
public class GroupAddService extends IntentService {

    /**
     * The email list to be added to group
     */
    ArrayList<String> emailList = new ArrayList<String>();
    /**
     * This list is parallel to the email list and holds the display name at the same index as its
     * email.
     */
    private ArrayList<String> displayNameList = null;
    /**
     * The new add contacts' id and whether they have been present in group.
     */
    ArrayList<Member> members = new ArrayList<Member>();
    /**
     * The id of to be added group
     */
    long groupId;
    /**
     * This tag differs from the class name. It is used for the logs and the worker thread name.
     */
    private static final String TAG = "AddGroupService";
    /**
     * Released when the contacts load of the current intent has been handled.
     */
    private CountDownLatch loadLatch;
    /*
     * Projection for the CursorLoader to get available contact data.
     */
    final String[] contactProjection =
            {
                    "contact_id",
                    "display_name",
                    "contact_presence",
                    "contact_status",
                    "photo_id",
                    "photo_thumb_uri",
                    "lookup",
                    "sort_key",
                    "name_raw_contact_id",
                    "times_contacted",
                    "data1",
                    "raw_contact_id",
                    "starred",
            };
    /**
     * Projection with the group presence flag for
     * {@link GroupContactsLoader#buildResultCursor(Context, Cursor)}
     */
    String[] contactProjectionWithPresence =
            new String[]
                    {
                            "contact_id",
                            "display_name",
                            "contact_presence",
                            "contact_status",
                            "photo_id",
                            "photo_thumb_uri",
                            "lookup",
                            "sort_key",
                            "name_raw_contact_id",
                            "times_contacted",
                            "data1", "raw_contact_id",
                            "starred",
                            "is_present_in_group",
                    };

    /**
     * Empty constructor for IntentService created by the system.
     */
    public GroupAddService() {
        // The tag is also used as the name of the worker thread.
        super(TAG);
        // If the process dies before onHandleIntent returns, the system redelivers the intent.
        setIntentRedelivery(true);
    }

    /**
     * Add the contacts in the group
     *
     * @param addContacts the contacts' id list to add group
     * @param groupId the id of group
     * @param context the current context
     */
    private void addGroupToExistingContacts(ArrayList<Member> addContacts, long groupId,
                                            Context context) {
        if (null == addContacts || null == context) {
            return;
        }
        try {
            // Only raw contacts of the phone account that are not deleted and have no data set get
            // a membership row. One contact may yield several raw contacts.
            final ArrayList<Long> ids = queryRawContactIds(addContacts, false);
            final ArrayList<ContentProviderOperation> operationList =
                    new ArrayList<ContentProviderOperation>();
            int size = ids.size();
            for (int i = 0; i < size; i++) {
                ContentProviderOperation.Builder builder =
                        ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                builder.withValue(
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
                builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, ids.get(i));
                operationList.add(builder.build());

                // This flushes every 52 memberships to keep each applyBatch bounded. A failed
                // batch jumps to the catch, and batches already applied are not rolled back.
                if ((operationList.size() % 52) == 0) {
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                            operationList);
                    operationList.clear();
                }
            }
            LogUtils.authUpdateContactsDb("addGroupToExistingContact");
            // This applies the remainder that did not fill a whole batch of 52.
            if (operationList.size() > 0) {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Unknown exception in addGroupToExistingContact");
        }
    }

    /**
     * Dispatch contacts between remove from group, add group, and create a contact with group
     *
     * @param context the current context
     * @param members the contacts be dispatched
     * @param groupId the group id
     */
    private void dispatchMembers(Context context, ArrayList<Member> members, long groupId) {
        // This is a shallow copy, so removing entries here leaves the members list unchanged.
        final ArrayList<Member> removeContacts = (ArrayList<Member>) members.clone();
        ArrayList<Member> addContacts = null;
        ArrayList<String> newContactEmails = null;
        int size = members.size();
        for (int i = 0; i < size; i++) {
            Member m = members.get(i);
            long id = m.contactId;
            boolean isPresenceInGroup = m.present;
            // Only rows synthesized in buildResultCursor have negative ids (-1000, -1001, ...).
            // Those rows stand for emails with no matching contact, and their display_name holds
            // the email itself.
            if (id < 0) {
                if (newContactEmails == null) {
                    newContactEmails = new ArrayList<String>();
                }
                newContactEmails.add(m.displayName);
            } else if (isPresenceInGroup) {
                removeContacts.remove(m);
            } else {
                if (addContacts == null) {
                    addContacts = new ArrayList<Member>();
                }
                addContacts.add(m);
            }
        }

        // The three steps touch separate sets of members, and each skips a null list.
        removeGroupFromExistingContacts(removeContacts, groupId, context);
        addGroupToExistingContacts(addContacts, groupId, context);
        createNewContactsWithGroup(newContactEmails, groupId, context);
    }

    /**
     * Construct an intent for group add service
     *
     * @param context the current context
     * @param groupId   the group id
     * @param emailList The email list selected by UI, which need to be added to the group.
     * @param emailDisplayNameList the display names matching the email list
     * @return the intent, or null if the context is null
     */
    public static Intent createIntent(Context context, long groupId, ArrayList<String> emailList,
                                      ArrayList<String> emailDisplayNameList) {
        // This stays null when context is null.
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, GroupAddService.class);
            // These extra keys must match those read in onHandleIntent.
            intent.putExtra("extra_group_id", groupId);
            intent.putStringArrayListExtra("email_list", emailList);
            intent.putStringArrayListExtra("email_displayname_list",
                    emailDisplayNameList);
        }
        return intent;
    }

    /**
     * Create contacts by the email list and add them to group
     *
     * @param newContactEmails The email list of new contacts would be created and added to the
     *            group
     * @param groupId The id of group to be added.
     * @param context The current context
     */
    private void createNewContactsWithGroup(ArrayList<String> newContactEmails, long groupId,
                                            Context context) {
        if (newContactEmails == null || context == null) {
            return;
        }
        try {
            createNewContactsInBatches(newContactEmails, groupId, context);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "RemoteException in createNewContactWithGroup::" + e.getMessage());
        } catch (OperationApplicationException e) {
            LogUtils.e(TAG,
                    "OperationApplicationException in createNewContactWithGroup::"
                            + e.getMessage());
        }
    }

    /**
     * Create contacts in batches and add them to group
     *
     * @param newContactEmails The email list of new contacts would be created and added to the
     *            group
     * @param groupId The id of group to be added.
     * @param context The current context
     * @throws OperationApplicationException
     * @throws RemoteException
     */
    private void createNewContactsInBatches(ArrayList<String> newContactEmails,
                                            long groupId, Context context)
            throws OperationApplicationException, RemoteException {
        final ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();

        int size = newContactEmails.size();
        for (int i = 0; i < size; i++) {
            String email = newContactEmails.get(i);
            // The email comes from a synthesized row whose display name is a lowercased entry of
            // this.emailList, so its position there also indexes displayNameList. onHandleIntent
            // only proceeds when both lists have equal size.
            int index = emailList.indexOf(email);
            String displayName = displayNameList.get(index);
            // This is the position of the raw contact insert within the current batch. It stays
            // valid because the batch is cleared after each flush, so the next contact starts at
            // index 0 again. For example, the third contact of a batch gets index 8.
            int rawContactInsertIndex = operationList.size();
            if (displayName.equals(email)) {
                int endIndex = displayName.indexOf("@");
                displayName = displayName.substring(0, endIndex);
            }
            ContentProviderOperation.Builder builder =
                    ContentProviderOperation
                            .newInsert(ContactsContract.RawContacts.CONTENT_URI);
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone");
            builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                    "com.android.hihonor.phone");
            operationList.add(builder.build());

            builder =
                    ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            // Both the display name and the given name receive the same value.
            builder.withValue(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    displayName);
            builder.withValue(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    displayName);
            // This back reference fills RAW_CONTACT_ID with the id returned by the insert at
            // rawContactInsertIndex in the same applyBatch call.
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex);
            operationList.add(builder.build());

            builder =
                    ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            // The email is stored lowercased, as it was normalized in onHandleIntent.
            builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, email);
            builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex);
            operationList.add(builder.build());

            builder =
                    ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
            builder.withValue(
                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                    groupId);
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                    rawContactInsertIndex);
            operationList.add(builder.build());
            // Each email adds exactly four operations, so this check only runs when the size is a
            // multiple of 4, and 52 flushes after every 13 contacts. Keep the limit a multiple of
            // 4. The back references index into the current batch, so one contact's four inserts
            // must never be split across two applyBatch calls.
            if ((operationList.size() % 52) == 0) {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                        operationList);
                operationList.clear();
            }
        }
        LogUtils.authUpdateContactsDb("createNewContactWithGroupSpecific");
        // This applies the remainder. For example, 5 contacts give 20 operations, which never
        // reach 52 and are applied only here. If an exception occurs, earlier batches stay applied
        // and the remaining emails are skipped.
        if (operationList.size() > 0) {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
        }
    }

    /**
     * Query the local phone raw contact ids of the given contacts.
     *
     * @param contactsList the contacts to look up
     * @param needRemoveContacts if true, only contacts already present in the group are used
     * @return the raw contact ids, never null
     */
    private ArrayList<Long> queryRawContactIds(ArrayList<Member> contactsList,
                                               boolean needRemoveContacts) {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor cur = null;
        try {
            final StringBuilder addIdsSelection = new StringBuilder();
            addIdsSelection.append(ContactsContract.Data.CONTACT_ID).append(" IN (");

            int size = contactsList.size();
            for (int i = 0; i < size; i++) {
                Member n = contactsList.get(i);
                if (needRemoveContacts) {
                    if (n.present) {
                        addIdsSelection.append(n.contactId);
                    } else {
                        continue;
                    }
                } else {
                    addIdsSelection.append(n.contactId);
                }
                addIdsSelection.append(",");
            }

            // This drops the trailing comma. For example, "contact_id IN (5,7," becomes
            // "contact_id IN (5,7" before the closing parenthesis is appended.
            addIdsSelection.setLength(addIdsSelection.length() - 1);
            addIdsSelection.append(")").append(" AND ")
                    .append(ContactsContract.RawContacts.DELETED).append("=0 AND ")
                    .append(ContactsContract.RawContacts.ACCOUNT_NAME).append("=?").append(" AND ")
                    .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=? AND ");
            ArrayList<String> selectionArgs = new ArrayList<String>();
            selectionArgs.add("Phone");
            selectionArgs.add("com.android.hihonor.phone");
            addIdsSelection.append(ContactsContract.RawContacts.DATA_SET)
                    .append(" IS NULL");
            // On any exception the partial id list is returned, so callers always get a non-null
            // list.
            cur = getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                        ContactsContract.RawContacts._ID },
                    addIdsSelection.toString(),
                    selectionArgs.toArray(new String[] {
                    }), null);
            LogUtils.authQueryContactsDb("getRawContactList");
            if (cur != null
                    && cur.moveToFirst()) {
                do {
                    final long id = cur.getLong(0);
                    ids.add(id);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Unknown exception in getContactListToAddInGroup");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ids;
    }

    /**
     * Remove this service from the foreground state.
     */
    final void stopForegroundNotification() {
        stopForeground(true);
    }

    /**
     * Remove the specific contacts' group id from contact list which contained in sepecified
     * contactMap list
     *
     * @param removeContacts contacts should be removed group
     * @param groupId group id
     * @param context the current context
     */
    private void removeGroupFromExistingContacts(ArrayList<Member> removeContacts, long groupId,
                                                 Context context) {
        if (null == removeContacts || null == context) {
            return;
        }
        // Only members flagged as present contribute raw contact ids here.
        final ArrayList<Long> ids = queryRawContactIds(removeContacts, true);
        // With no matching raw contact there is nothing to delete.
        if (ids.size() == 0) {
            return;
        }
        final StringBuilder removeIdSelection = new StringBuilder();
        removeIdSelection.append(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID)
                .append(" IN (");
        int size = ids.size();
        for (int i = 0; i < size; i++) {
            removeIdSelection.append(ids.get(i));
            removeIdSelection.append(",");
        }

        // This drops the trailing comma after the last id.
        removeIdSelection.setLength(removeIdSelection.length() - 1);
        removeIdSelection.append(")").append(" AND ")
                .append(ContactsContract.RawContacts.ACCOUNT_NAME).append("=?").append(" AND ")
                .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=? AND ");
        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add("Phone");
        selectionArgs.add("com.android.hihonor.phone");

        removeIdSelection.append(ContactsContract.RawContacts.DATA_SET)
                .append(" IS NULL ");
        removeIdSelection.append(" AND ")
                .append(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE)
                .append("=? AND ")
                .append(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)
                .append("=?");
        // The arguments must stay in placeholder order: account name, account type, membership
        // mimetype, then group id.
        selectionArgs.add(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        selectionArgs.add(String.valueOf(groupId));
        try {
            context.getContentResolver()
                    .delete(ContactsContract.Data.CONTENT_URI, removeIdSelection.toString(),
                            selectionArgs.toArray(new String[] {
                            }));
            LogUtils.authDeleteContactsDb("removeGroupToExistingContact");
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "exception in removeGroupToExistingContact ::" + e.getMessage());
        }
    }

    final void handleMembers(Context context, long groupId,
                             ArrayList<Member> members) {
        if (members == null || context == null) {
            return;
        }
        dispatchMembers(context, members, groupId);
    }

    /**
     * Start load contacts
     */
    private void startContactsLoader() {
        GroupContactsLoader loader = new GroupContactsLoader(this, getApplicationContext());
        applyContentUri(loader);
        applyProjection(loader);
        applySelection(loader);
        loader.registerListener(1, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        do {
                            // Column names come from contactProjectionWithPresence, because this
                            // cursor is the MatrixCursor built in buildResultCursor.
                            long id = cursor.getLong(cursor.getColumnIndex("contact_id"));
                            String displayName = cursor.getString(cursor
                                    .getColumnIndex("display_name"));
                            // MatrixCursor stores a Boolean here, and getString returns its text,
                            // "true" or "false".
                            boolean isPresenceInGroup = Boolean
                                    .parseBoolean(cursor.getString(cursor.getColumnIndex("is_present_in_group")));
                            Member contact = new Member(id, isPresenceInGroup, displayName);
                            members.add(contact);
                        } while (cursor.moveToNext());
                    } finally {
                        cursor.close();
                    }
                }

                // One load is the service's work: the loader stops here, so that the contacts its
                // own writes change are not loaded and handled again.
                loader.reset();
                // Members are written to the contacts database before the notification is removed
                // and the toast is shown. The service stops itself once no request is queued.
                handleMembers(getApplicationContext(), groupId, members);
                stopForegroundNotification();
                HnUtils.showShortToastFromRes(getApplicationContext(),
                        R.string.email_add_group_succeed_toast);
                EmailBigDataReport.reportFormatted(1152, "");
                loadLatch.countDown();

            }
        });
        loader.startLoading();
    }

    /**
     * Stop this service.
     */
    final void stopService() {
        stopSelf();
    }

    /**
     * Apply projection to {@link GroupContactsLoader}
     *
     * @param loader {@link GroupContactsLoader}
     */
    public void applyProjection(CursorLoader loader) {
        if (loader != null) {
            loader.setProjection(contactProjection);
        }
    }

    /**
     * Apply content uri to {@link GroupContactsLoader}
     *
     * @param loader {@link GroupContactsLoader}
     */
    public void applyContentUri(CursorLoader loader) {
        if (loader != null) {
            loader.setUri(ContactsContract.Data.CONTENT_URI);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as -1.
        groupId = intent.getLongExtra("extra_group_id", -1);
        ArrayList<String> emailList = intent.getStringArrayListExtra("email_list");
        displayNameList = intent.getStringArrayListExtra("email_displayname_list");
        // Both lists must be non-empty and the same size, because display names are looked up by
        // the position of their email.
        boolean bNotPass = emailList == null || emailList.size() <= 0
                || this.displayNameList == null
                || emailList.size() != this.displayNameList.size();
        // A missing group id extra reads as -1 and is rejected here.
        if (groupId > 0 && !bNotPass) {
            this.emailList.clear();
            members.clear();
            int size = emailList.size();
            for (int i = 0; i < size; i++) {
                // Emails are lowercased with a fixed locale so they compare equal to lower(data1)
                // in SQL and to the lowercased cursor values, whatever the device locale is.
                this.emailList.add(emailList.get(i).toLowerCase(Locale.ENGLISH));
            }
            loadLatch = new CountDownLatch(1);
            startContactsLoader();
            try {
                loadLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            LogUtils.w(TAG, "GroupId <= 0 or emailList.size < 0 or "
                    + "emailList.size != mEmailDisplayNameList.size, return");
            stopService();
        }
    }

    /**
     * Apply selection and its arguments to the {@link GroupContactsLoader}
     *
     * @param loader the loader to configure
     */
    public void applySelection(CursorLoader loader) {

        if (emailList == null) {
            LogUtils.w(TAG, "setSelectionAndSelectionArgs mEmailList is null");
            return;
        }
        // restrict to contacts that are not deleted
        String accountName = "Phone";
        String accountType = "com.android.hihonor.phone";
        final StringBuilder selection = new StringBuilder();
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType)) {
            selection.append("contact_id").append(" IN (")
                    .append("SELECT ").append("contact_id")
                    .append(" FROM view_raw_contacts WHERE ")
                    .append(ContactsContract.RawContacts.DELETED).append("=0 ").append(")");
        } else {
            selection.append("1 == 0");
            return;
        }

        // This makes one "?" per email. For example, three emails give "?,?,?".
        String placeholders = TextUtils.join(",", Collections.nCopies(emailList.size(), "?"));
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // onHandleIntent only calls this with a positive groupId. With 0, only the not-deleted
        // filter would apply, with no arguments.
        if (groupId != 0L) {
            // The selection keeps email rows whose lowercased address is in the list, belonging to
            // contacts not yet in the group. A group membership row stores the group id in data1.
            selection.append(" AND ").append("lower(").append("data1")
                    .append(")").append(" IN(").append(placeholders).append(")")
                    .append(" AND ").append("mimetype")
                    .append("=?").append(" AND ").append("contact_id")
                    .append(" NOT IN (").append("SELECT ").append("contact_id")
                    .append(" FROM view_data WHERE ")
                    .append("mimetype").append("=? AND ")
                    .append("data1").append("=?)");
            // The arguments must match placeholder order: the emails, the email mimetype, the
            // membership mimetype and group id, then account name, account type and the email
            // mimetype.
            selectionArgs.addAll(emailList);
            selectionArgs.add(Email.CONTENT_ITEM_TYPE);
            selectionArgs.add(GroupMembership.CONTENT_ITEM_TYPE);
            selectionArgs.add(String.valueOf(groupId));
            selection.append(" AND ")
                    .append("contact_id IN (select a.contact_id from view_data a where a.")
                    .append(ContactsContract.RawContacts.ACCOUNT_NAME).append("=?")
                    .append(" AND a.").append(ContactsContract.RawContacts.ACCOUNT_TYPE)
                    .append("=?")
                    .append(" AND a.").append("mimetype").append("=? AND ")
                    .append(ContactsContract.RawContacts.DATA_SET).append(" IS NULL")
                    .append(")");
            selectionArgs.add(accountName);
            selectionArgs.add(accountType);
            selectionArgs.add(Email.CONTENT_ITEM_TYPE);
        }
        if (loader != null) {
            loader.setSelection(selection.toString());
            loader.setSelectionArgs(
                    selectionArgs.toArray(new String[] {
                    }));
        }
    }

    /**
     * The loader to load contacts from {@link ContactsContract.Data#CONTENT_URI}
     */
    public static class GroupContactsLoader extends CursorLoader {
        final GroupAddService service;

        public GroupContactsLoader(GroupAddService service, Context context) {
            super(context);
            this.service = service;
        }

        /**
         * Build a cursor as the adapter's data model. The cursor contains contacts from two parts.
         * The first is what the load have loaded from db. The second is contacts which meet the
         * constraints but are not exsited in db. We also need to append these contacts to the first
         * part.
         *
         * @param context the current context.
         * @param cursor the cursor from contacts loader run {@link #loadInBackground()} successfully
         * @return cursor contains contacts
         */
        public Cursor buildResultCursor(Context context, Cursor cursor) {
            String accountName = "Phone";
            String accountType = "com.android.hihonor.phone";
            final StringBuilder contactsWithGroupSelection =
                    new StringBuilder();
            final ArrayList<String> contactsWithGroupSelectionArgs =
                    new ArrayList<String>();
            // get contacts with group
            contactsWithGroupSelection.append(ContactsContract.RawContacts.ACCOUNT_NAME)
                    .append("=? AND ")
                    .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("=? AND ");
            contactsWithGroupSelectionArgs.add(accountName);
            contactsWithGroupSelectionArgs.add(accountType);
            contactsWithGroupSelection.append(ContactsContract.RawContacts.DATA_SET)
                    .append(" IS NULL")
                    .append(" AND ")
                    .append("mimetype").append("=?");
            contactsWithGroupSelectionArgs.add(Email.CONTENT_ITEM_TYPE);
            contactsWithGroupSelection.append(" AND ")
                    .append("contact_id").append(" IN (")
                    .append("SELECT ").append("contact_id")
                    .append(" FROM view_data WHERE ")
                    .append("mimetype").append("=? AND ")
                    .append("data1").append("=?)");
            contactsWithGroupSelectionArgs.add(GroupMembership.CONTENT_ITEM_TYPE);
            contactsWithGroupSelectionArgs.add(String.valueOf(service.groupId));
            // The result rows follow contactProjectionWithPresence, which adds is_present_in_group
            // after the 13 loader columns.
            MatrixCursor result = new MatrixCursor(service.contactProjectionWithPresence);
            int projectionLength = service.contactProjectionWithPresence.length;
            Object[] columnValues = new Object[projectionLength];
            Cursor withGroupCursor =
                    queryContactCursor(context, contactsWithGroupSelection,
                            contactsWithGroupSelectionArgs);
            // This works on a copy, so the service's email list stays intact for
            // createNewContactsInBatches. Emails are removed from the copy as contacts are found,
            // and the copy ends up holding only emails with no contact.
            ArrayList<String> copyEmailList = (ArrayList<String>) service.emailList.clone();
            HashSet<String> tempEmailSet = new HashSet<String>();
            // Rows already in the group go first and their emails enter tempEmailSet, so
            // addAbsentContactRow skips those emails when they reappear in the loader cursor. This
            // query is not limited to the requested emails. It returns every email row of
            // phone-account contacts already in the group.
            addPresentContactRowsIfAny(copyEmailList, tempEmailSet, result, columnValues,
                    withGroupCursor);
            addAbsentContactRows(cursor, copyEmailList, tempEmailSet, result, columnValues);


            // Synthesized ids count down from -1000, one per email without a contact. For example,
            // two leftover emails get -1000 and -1001. Every column other than name, status and
            // presence receives this id, including contact_id.
            long id = -1000;
            int size = copyEmailList.size();
            for (int i = 0; i < size; i++) {
                String email = copyEmailList.get(i);
                for (int j = 0; j < projectionLength; j++) {
                    if ("display_name".equals(service.contactProjectionWithPresence[j])) {
                        columnValues[j] = email;
                    } else if ("contact_status".equals(
                            service.contactProjectionWithPresence[j])) {
                        columnValues[j] = "";
                    } else if ("is_present_in_group".equals(service.contactProjectionWithPresence[j])) {
                        columnValues[j] = Boolean.valueOf(false);
                    } else {
                        columnValues[j] = id;
                    }
                }
                id--;
                result.addRow(columnValues);
            }

            tempEmailSet.clear();
            return result;
        }

        /**
         * Query contact cursor from db.
         *
         * @param selection the selection of contacts already in the group
         * @param selectionArgs the arguments of the selection
         * @return cursor pointed contacts queried from contacts table
         */
        private Cursor queryContactCursor(Context context, final StringBuilder selection,
                                          final ArrayList<String> selectionArgs) {
            Cursor cursor = null;
            try {
                // This returns null on any caught exception, and callers treat null as no rows.
                cursor = context.getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI, service.contactProjection,
                                selection.toString(),
                                selectionArgs.toArray(new String[] {
                                }),
                                ContactsContract.Contacts._ID + " DESC");
                LogUtils.authQueryContactsDb("getContactCursor");
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "getContactCursor->Exception Name:", e.getClass().getName());
            } catch (SQLException e) {
                LogUtils.e(TAG, "getContactCursor->Exception Name:", e.getClass().getName());
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "getContactCursor->Exception Name:", e.getClass().getName());
            } catch (SecurityException e) {
                LogUtils.w(TAG, "performFiltering->happen SecurityException.");
            } catch (Exception e) {
                LogUtils.e(TAG, "getContactCursor Unknown exception", e.getClass().getName());
            }
            return cursor;
        }

        /**
         * Add contacts which are selected by the load successfully. Then remove the contact from
         * the email list which will be used to get contacts that are not added to group. Noted
         * that the cursor will be closed after adding them.
         *
         * @param result the result cursor to be built
         * @param cursor the cursor from contacts loader run {@link #loadInBackground()}
         *            successfully
         * @param currentEmailList the email list to be filtered. Note that this email list is
         *            a copy of the service's email list. Emails found here are removed from it,
         *            then the list holds emails without any contact.
         */
        private void addAbsentContactRows(Cursor cursor, ArrayList<String> currentEmailList,
                                          HashSet<String> idSet, MatrixCursor result, Object[] columnValues) {
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            try {
                do {
                    String email = cursor.getString(cursor.getColumnIndex("data1"))
                            .toLowerCase(Locale.ENGLISH);
                    if (currentEmailList.contains(email)) {
                        // This removes one occurrence only.
                        currentEmailList.remove(email);
                    }

                    addAbsentContactRow(cursor, idSet, result, columnValues, email);
                    // After the first row for an email, later rows with the same email are
                    // skipped.
                    idSet.add(email);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }

        private void addAbsentContactRow(Cursor cursor, HashSet<String> idSet, MatrixCursor result,
                                         Object[] columnValues, String email) {
            if (!idSet.contains(email)) {
                int size = columnValues.length;
                for (int i = 0; i < size; i++) {
                    if ("is_present_in_group".equals(service.contactProjectionWithPresence[i])) {
                        columnValues[i] = Boolean.valueOf(false);
                    } else if ("is_user_profile".equals(service.contactProjectionWithPresence[i])) {
                        columnValues[i] = -1;
                    } else {
                        // Columns are copied by position, which relies on the loader projection
                        // matching the first 13 entries of contactProjectionWithPresence.
                        columnValues[i] = cursor.getString(i);
                    }
                }
                result.addRow(columnValues);
            }
        }

        /**
         * Add contacts already added to contacts and move the cursor's position after adding.
         *
         * @param currentEmailList the email list to be filtered. Note that this email list is
         *            a copy of the service's email list
         * @param result the result cursor to be built
         * @param columnValues the array to hold the column values
         * @param cursor a cursor from operation whose purpose is to filter contacts with group
         *            id.
         */
        private void addPresentContactRows(ArrayList<String> currentEmailList,
                                           HashSet<String> idSet, MatrixCursor result, Object[] columnValues, Cursor cursor) {
            do {
                String email = cursor.getString(cursor.getColumnIndex("data1"))
                        .toLowerCase(Locale.ENGLISH);
                if (currentEmailList.contains(email)) {
                    currentEmailList.remove(email);
                }
                for (int i = 0; i < columnValues.length; i++) {
                    if ("is_present_in_group".equals(service.contactProjectionWithPresence[i])) {
                        columnValues[i] = Boolean.valueOf(true);
                    } else if ("is_user_profile".equals(service.contactProjectionWithPresence[i])) {
                        columnValues[i] = -1;
                    } else {
                        // The presence column is last in contactProjectionWithPresence, so index
                        // 13 is never read from the 13-column contactProjection cursor. The first
                        // 13 names of both projections must stay in the same order.
                        columnValues[i] = cursor.getString(i);
                    }
                }
                result.addRow(columnValues);
                idSet.add(email);
            } while (cursor.moveToNext());
        }

        /**
         * Add contacts which have added to contacts and move the cursor after adding.
         * {@link #addPresentContactRows(ArrayList, HashSet, MatrixCursor, Object[], Cursor)}
         *
         * @param emailList the email list to be filtered
         * @param result the result cursor to be built
         * @param columnValues the array to hold the column values
         * @param cursor a cursor from operation whose purpose is to filter contacts with group
         *            id, {@link #queryContactCursor(Context, StringBuilder, ArrayList)}.
         */
        private void addPresentContactRowsIfAny(ArrayList<String> emailList,
                                                HashSet<String> idSet, MatrixCursor result, Object[] columnValues, Cursor cursor) {
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    addPresentContactRows(emailList, idSet, result, columnValues, cursor);
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();
            // The raw loader cursor is closed inside buildResultCursor. Only the MatrixCursor
            // reaches the listener.
            return buildResultCursor(getContext(), cursor);
        }
    }

    public static class Member {

        long contactId;

        boolean present;

        String displayName;

        /**
         * contactId is negative for an email without a contact, and displayName then holds that
         * email.
         */
        Member(long id, boolean Present, String displayName) {
            contactId = id;
            present = Present;
            this.displayName = displayName;
        }
    }
}
