/*
 * Lets a fragment pick or create a contacts group and then adds a fixed set of email entries to
 * it. loadGroups starts a loader: GroupListLoader queries the contacts provider's group summary
 * for local phone-account groups, and GroupLoader turns the cursor into GroupDataInfo objects,
 * caches them in groups and hands them to the view. addGroup checks that cached list for a
 * matching title and either reports the existing position or calls createGroup. createGroup
 * inserts a group on a background thread and passes its new id to addEmailsToGroup, which starts
 * GroupAddService with the email ids and names given to the constructor.
 */
package com.android.mail.group.adapter;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.group.service.GroupAddService;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;

public class GroupSelectPresenter {
    private static final String TAG = "GroupSelectPresenter";

    /**
     * One callback instance is reused for every initLoader call made with loader id 1.
     */
    private GroupLoader loaderCallbacks = new GroupLoader();

    /**
     * Filled only by onLoadFinished and searched by addGroup, so duplicate detection reflects the
     * most recent finished load.
     */
    ArrayList<GroupDataInfo> groups = new ArrayList<>();

    Context context;

    GroupFragmentViewInterface view;

    /**
     * Parallel to names: entry i here pairs with entry i there, and addEmailsToGroup refuses to
     * run if the two sizes differ.
     */
    private ArrayList<String> emailIds;

    private ArrayList<String> names;

    public GroupSelectPresenter(GroupFragmentViewInterface view, Context context,
            ArrayList<String> emailIds, ArrayList<String> names) {
        this.context = context;
        this.view = view;
        this.emailIds = emailIds;
        this.names = names;
    }

    public void createGroup(final String title) {
        // The provider insert and the service start both run off the calling thread; any failure
        // is only logged and is never reported to the view.
        new Thread(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.ACCOUNT_TYPE,
                        "com.android.hihonor.phone");
                values.put(ContactsContract.Groups.ACCOUNT_NAME,
                        "Phone");
                values.put(ContactsContract.Groups.TITLE, title);
                // The new group is inserted with GROUP_VISIBLE set to 0.
                values.put(ContactsContract.Groups.GROUP_VISIBLE, 0);
                ContentResolver resolver = context.getContentResolver();
                Uri rawContactUri = ContactsContract.Groups.CONTENT_URI.buildUpon()
                        .appendQueryParameter("DO_VISIBLE_TOUCHED", "0").build();
                try {
                    Uri result = resolver.insert(rawContactUri, values);
                    // parseId reads the last path segment of the returned URI as the new id; a
                    // null result makes it throw, the catch below absorbs that, and no emails are
                    // added.
                    long groupId = ContentUris.parseId(result);
                    addEmailsToGroup(groupId);
                    LogUtils.authQueryContactsDb("createOneNewGroup");
                } catch (Exception e) {
                    LogUtils.e(TAG, "createOneNewGroup UnKnown exception");
                }
            }
        }).start();
    }

    public void loadGroups(LoaderManager loaderManager) {
        if (loaderManager == null) {
            return;
        }
        // initLoader keeps an existing loader with id 1 and its data if one exists, so repeated
        // calls don't re-query; otherwise onCreateLoader builds a GroupListLoader.
        loaderManager.initLoader(1, Bundle.EMPTY, this.loaderCallbacks);
    }

    /**
     * The early returns below skip view.onAddFinished; once both checks pass, the finally block
     * calls it whether or not the service starts.
     */
    public void addEmailsToGroup(long groupId) {
        if (emailIds == null || names == null) {
            LogUtils.w(TAG,
                    "startGroupByEmailService mEmailIdList == null or mNameList == null");
            return;
        }
        // For example, groupId 5 with two email ids but one name is rejected here, as is any id of
        // 0 or less.
        if (groupId <= 0 || emailIds.size() <= 0 || emailIds.size() != names.size()) {
            LogUtils.w(TAG,
                    "startGroupByEmailService groupId <=0 or "
                            + "emailIdList.size <= 0 or emailIdList.size != nameList.size");
            return;
        }
        try {
            Intent intent = GroupAddService.createIntent(context, groupId, emailIds, names);
            context.startService(intent);
        } catch (Exception e) {
            LogUtils.i(TAG, "startGroupByEmailService Unknown exception");
        } finally {
            view.onAddFinished();
        }
    }


    /**
     * Bridges the loader framework to the view: each finished load replaces the cached groups list
     * and pushes it to the view.
     */
    class GroupLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new GroupListLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Clearing first means a null or empty cursor still delivers an empty list to the view
            // rather than stale groups.
            groups.clear();
            if (cursor == null) {
                LogUtils.w(TAG, "GroupLoader onLoadFinished cursor == null");
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        // Indexes follow GroupListLoader's projection order: position 3 is _ID and
                        // position 4 is TITLE.
                        int id = cursor.getInt(3);
                        String title = cursor.getString(4);
                        GroupDataInfo group = new GroupDataInfo(id, title);
                        groups.add(group);
                    } while (cursor.moveToNext());
                }
            }
            view.onGroupsLoaded(groups);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    public static class GroupListLoader extends CursorLoader {

        /**
         * Column order matters, because onLoadFinished reads values by position rather than by
         * name.
         */
        private static final String[] projection = new String[]{
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE,
                ContactsContract.Groups.DATA_SET,
                ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE,
                ContactsContract.Groups.SUMMARY_COUNT,
                ContactsContract.Groups.GROUP_IS_READ_ONLY,
                ContactsContract.Groups.TITLE_RES,
                ContactsContract.Groups.RES_PACKAGE,
                ContactsContract.Groups.SYNC4,
                ContactsContract.Groups.SYNC1,
                "SUMMARY_WITH_EMAIL",
        };

        /**
         * Titles are sorted in ascending order using the localized collation.
         */
        public static final String sortOrder = ContactsContract.Groups.TITLE
                + " COLLATE LOCALIZED ASC";

        /**
         * Columns and values used to select the groups that are shown.
         */
        private static class DefaultGroupType {
            private static final String ACCOUNT_TYPE = "account_type";
            private static final String ACCOUNT_TYPE_PHONE = "com.android.hihonor.phone";
            private static final String GROUP_TITLE = "title";
            private static final String GROUP_PREDEFINED_SIM = "PREDEFINED_HONOR_GROUP_CCARD";
            private static final String ACCOUNT_PHONE = "Phone";
            private static final String FAVORITES = "favorites";
            private static final String DELETED = "deleted";
        }

        /**
         * Keeps only groups of the phone account type with account name Phone that are neither
         * favorites nor deleted, and drops the group titled GROUP_PREDEFINED_SIM. The values are
         * inlined as literals, so the CursorLoader gets no selection arguments.
         */
        private static final String selection = ContactsContract.Groups.ACCOUNT_TYPE
            + " NOT NULL AND "
            + DefaultGroupType.ACCOUNT_TYPE + " = '"
            + DefaultGroupType.ACCOUNT_TYPE_PHONE + "' AND "
            + DefaultGroupType.GROUP_TITLE + " != '"
            + DefaultGroupType.GROUP_PREDEFINED_SIM + "' AND "
            + ContactsContract.Groups.ACCOUNT_NAME + " = '"
            + DefaultGroupType.ACCOUNT_PHONE + "' AND "
            + DefaultGroupType.FAVORITES + "=0" + " AND "
            + DefaultGroupType.DELETED + "=0";

        /**
         * The summary URI is what lets the provider return SUMMARY_COUNT; the extra query
         * parameter is sent along with every query.
         */
        private static final Uri summaryUri = ContactsContract.Groups.CONTENT_SUMMARY_URI
            .buildUpon()
            .appendQueryParameter("count_distinct_contact", "true")
            .build();

        public GroupListLoader(Context context) {
            super(context, summaryUri, projection, selection, null, sortOrder);
        }

        @Override
        public Cursor loadInBackground() {
            // A null result is only logged; it still reaches onLoadFinished, which then reports an
            // empty list.
            Cursor cursor = super.loadInBackground();
            if (cursor == null) {
                LogUtils.i(TAG, "GroupListLoader loadInBackground cursor is null");
            }
            return cursor;
        }
    }

    /**
     * Callbacks driven by the presenter: onGroupsLoaded after each load, onAddFinished after an
     * add passes its checks, and onGroupExisted with the list index of a matching title.
     */
    public interface GroupFragmentViewInterface {

        void onGroupsLoaded(ArrayList<GroupDataInfo> groups);

        void onAddFinished();

        void onGroupExisted(int position);
    }

    /**
     * Compares titles exactly, including case, against the cached groups; cached groups with empty
     * titles never match. Because the loop breaks before incrementing, index stays at the match,
     * so with cached titles [A, B] and title B the view gets onGroupExisted(1). Before any load
     * finishes the list is empty, so a new group is always created.
     */
    public void addGroup(final String title) {
        boolean isExsits = false;
        int index = 0;
        for (int size = groups.size(); index < size; index++) {
            GroupDataInfo groupInfo = groups.get(index);
            if (!TextUtils.isEmpty(groupInfo.getTitle()) &&
                    groupInfo.getTitle().equals(title)) {
                isExsits = true;
                break;
            }
        }
        if (isExsits) {
            view.onGroupExisted(index);
            HnUtils.showShortToastFromRes(context, R.string.group_existed);
        } else {
            createGroup(title);
        }
    }

}
