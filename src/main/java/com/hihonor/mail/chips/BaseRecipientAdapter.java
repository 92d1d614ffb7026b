/*
 * Supplies recipient suggestions for an autocomplete dropdown, drawn from the contacts provider,
 * contact groups and account directories. A filter queries contacts on a worker thread and folds
 * each row into shared maps keyed by contact id and by address. It then builds a capped, ordered
 * suggestion list and publishes it to the adapter, which schedules a debounced search of the
 * directories belonging to the adapter's account. Each directory filter whose text is still
 * current merges its rows into the same maps and sets and rebuilds the list. A countdown, or a
 * timeout, then ends the search. Row views show a name, an address, a type label and a contact
 * photo that is fetched in the background and kept in a small cache.
 */
package com.hihonor.mail.chips;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.RecipientAddressEntity;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds two lists, the published entries and an optional filtered view, plus the working maps that
 * the default filter installs and the directory filters later extend. Subclasses can override the
 * layout and view id getters to change how rows are drawn.
 */
public abstract class BaseRecipientAdapter extends BaseAdapter implements Filterable, AccountSpecifier {
    /** Told when the suggestion entries change. */
    public interface EntriesUpdatedObserver {
        void onEntriesUpdated(List<RecipientEntry> entries);
    }

    /**
     * Group summary uri with count_distinct_contact=true appended as a query parameter. Both
     * queryGroups and addEntriesFromGroups query it.
     */
    private static final Uri groupSummaryUri = ContactsContract.Groups.CONTENT_SUMMARY_URI.buildUpon()
            .appendQueryParameter("count_distinct_contact", "true").build();

    /**
     * addEntriesFromCursor reads these columns by index, so the order matters: 0 is the group id,
     * 1 is the title and 2 is the member count.
     */
    private static final String[] groupProjection = new String[]{"_id", "title", "SUMMARY_WITH_EMAIL"};

    /**
     * Directory entries keyed by destination, kept for addresses that were already seen but whose
     * directory row carries an office. buildSuggestions copies the office from here and sends
     * these entries to RecipientAddressesTask.
     */
    protected LinkedHashMap<String, RecipientEntry> entriesWithPhoto;

    /**
     * Flips on every handleDirectorySearch call and picks which of the two directory filter key
     * ranges is used.
     */
    private boolean searching = false;

    /**
     * Bound to the main looper. It ends the searching state if no directory answers within its
     * timeout.
     */
    protected final BaseRecipientAdapter.DelayedMessageHandler delayedMessageHandler;

    /**
     * Destinations already turned into entries during the current search. addTemporaryEntry uses
     * it to keep each address to one suggestion.
     */
    protected Set<String> seenAddresses;

    private BaseRecipientAdapter.EntriesUpdatedObserver entriesUpdatedObserver;

    /**
     * Directory filters cached by key, so one filter instance is reused for the same directory in
     * alternating searches.
     */
    private Map<Long, BaseRecipientAdapter.DirectoryFilter> directoryFilters;

    protected final Context context;

    protected final ContentResolver contentResolver;

    protected final LayoutInflater layoutInflater;

    /**
     * LruCache's default sizeOf counts each value as 1, so this holds at most 20 photos, keyed by
     * thumbnail uri.
     */
    protected final LruCache<Uri, byte[]> photoCache;

    /**
     * 0 selects the email query and 1 the phone query; any other value falls back to email.
     */
    protected final int queryType;

    protected final Queries.Query query;

    /**
     * Last list handed to updateEntries.
     */
    private List<RecipientEntry> entries;

    /**
     * When non-null, this overrides entries in getEntries.
     */
    private List<RecipientEntry> filteredEntries;

    /**
     * Entries that were not grouped by contact id. buildSuggestions appends them after the grouped
     * ones.
     */
    protected List<RecipientEntry> entryList;

    /**
     * Entries keyed by destination; for group rows this is the group title. The default filter
     * does not set it.
     */
    protected LinkedHashMap<String, RecipientEntry> entriesByEmail;

    /**
     * Per contact id, the first address as a top-level entry followed by further addresses as
     * second-level entries. Insertion order decides the order of the suggestions.
     */
    protected LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory;

    /**
     * Text of the last published default filter result. Directory results for any other text are
     * dropped.
     */
    protected CharSequence constraint;

    /**
     * Receives onSearchStart, onSearchFinish and addCustEntry calls around each directory search.
     */
    HnCustBaseRecipientAdapter custAdapter;

    protected Account account;

    protected final int maxResults;

    /**
     * Checked only once, in the constructor. While false, the query methods return null or empty
     * results.
     */
    private boolean hasContactsPermission;

    /**
     * Created lazily by scheduleDirectorySearch and used to debounce directory searches.
     */
    private Handler handler;

    /**
     * Countdown of directory filters still to answer. handleDirectorySearch sets it to the
     * directory count minus one, and each DirectoryFilter.publishResults decrements it.
     */
    int lastPosition;

    public BaseRecipientAdapter(Context context, int maxResult) {
        this(context, maxResult, 0);
    }

    /**
     * The public constructor always passes query type 0, so instances built through it use the
     * email query.
     */
    private BaseRecipientAdapter(Context context, int maxResult, int queryType) {
        this.delayedMessageHandler = new BaseRecipientAdapter.DelayedMessageHandler(this);
        this.hasContactsPermission = true;
        this.directoryFilters = new HashMap<>();
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.layoutInflater = LayoutInflater.from(context);
        this.maxResults = maxResult;
        // Capacity is counted in entries, not bytes; see the field.
        this.photoCache = new LruCache(20);
        this.queryType = queryType;
        Queries.Query query;
        if (queryType == 0) {
            query = Queries.EMAIL;
        } else if (queryType == 1) {
            query = Queries.PHONE;
        } else {
            query = Queries.EMAIL;
            LogUtils.e("BaseRecipientAdapter", "Unsupported query type: " + queryType);
        }

        this.query = query;
        // HnCustUtils builds the companion object reflectively with this adapter as its only
        // argument. The searching-state calls later go through it.
        this.custAdapter = (HnCustBaseRecipientAdapter) HnCustUtils.createObj(HnCustBaseRecipientAdapter.class,
                new Object[]{this});
        // Read once here, so a permission granted later has no effect on an existing adapter.
        this.hasContactsPermission = PermissionUtils.hasPermissions(PermissionUtils.getContactsPermissions(),
                context);
    }

    /**
     * Checks the position against getEntries(), which may be the filtered view. An out-of-range
     * position is logged and reported as invalid instead of throwing.
     */
    private boolean isValidPosition(int position) {
        List<RecipientEntry> entries = this.getEntries();
        if (position >= 0 && entries != null && position < entries.size()) {
            return true;
        } else {
            LogUtils.w("BaseRecipientAdapter", "invalid position %d", new Object[]{position});
            return false;
        }
    }

    /**
     * Folds one row into the caller's collections. A group row goes into entriesByEmail, keyed by
     * its title. A repeated address only refreshes its directory office in entriesWithPhoto. A new
     * address is recorded in seenAddresses and stored either flat in entryList or grouped under
     * its contact id. The maps are passed in so that filters can build them off the main thread
     * before installing them on the adapter.
     */
    protected static void addTemporaryEntry(BaseRecipientAdapter.TemporaryEntry tempEntry,
            boolean usesAdapterDirectories, LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory,
            List<RecipientEntry> entryList, LinkedHashMap<String, RecipientEntry> entriesWithPhoto,
            LinkedHashMap<String, RecipientEntry> entriesByEmail, Set<String> seenAddresses) {
        // A group row is handled here only when entriesByEmail is given; with a null map it falls
        // through to the address branches below. Group rows never enter seenAddresses. If the
        // stored entry has an empty group name, it is left unchanged.
        if (tempEntry.isGroupEntry() && entriesByEmail != null) {
            RecipientEntry oldEntry = entriesByEmail.get(tempEntry.getDestination());
            if (oldEntry == null) {
                RecipientEntry entry = RecipientEntry.constructTopLevelEntry(tempEntry.getDisplayName(),
                        tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                        tempEntry.getDestinationType(), tempEntry.getGroupName(), tempEntry.getContactId(),
                        tempEntry.getDataId(), tempEntry.getThumbnailUriString(), true,
                        tempEntry.getOffice(), tempEntry.isDirectoryEntry(), tempEntry.isGroupEntry());
                entriesByEmail.put(tempEntry.getDestination(), entry);
            } else if (!TextUtils.isEmpty(oldEntry.getGroupName())) {
                // Append the group name to the names already collected for this address
                RecipientEntry entry = RecipientEntry.constructTopLevelEntry(tempEntry.getDisplayName(),
                        tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                        tempEntry.getDestinationType(), oldEntry.getGroupName() + "," + tempEntry.getGroupName(),
                        tempEntry.getContactId(), tempEntry.getDataId(), tempEntry.getThumbnailUriString(), true,
                        tempEntry.getOffice(), tempEntry.isDirectoryEntry(), tempEntry.isGroupEntry());
                entriesByEmail.put(tempEntry.getDestination(), entry);
            }
        } else if (seenAddresses.contains(tempEntry.getDestination())) {
            // Only a directory row that has an office replaces the stored value. Later rows for
            // the same address overwrite earlier ones, and plain contact rows never reach this
            // map.
            if (tempEntry.isDirectoryEntry() && entriesWithPhoto != null
                    && !TextUtils.isEmpty(tempEntry.getOffice())) {
                RecipientEntry entry = RecipientEntry.constructTopLevelEntry(tempEntry.getDisplayName(),
                        tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                        tempEntry.getDestinationType(), tempEntry.getGroupName(), tempEntry.getContactId(),
                        tempEntry.getDataId(), tempEntry.getThumbnailUriString(), true,
                        tempEntry.getOffice(), tempEntry.isDirectoryEntry(), tempEntry.isGroupEntry());
                entriesWithPhoto.put(tempEntry.getDestination(), entry);
            }
        } else {
            // The address is marked as seen before storing, so any later row with the same
            // destination takes the branch above.
            seenAddresses.add(tempEntry.getDestination());
            // When rows are not grouped, every new address becomes its own top-level entry. When
            // they are grouped, the first address of a contact id opens a list headed by a
            // top-level entry, and later addresses of that contact are appended as second-level
            // entries.
            if (!usesAdapterDirectories) {
                entryList.add(
                        RecipientEntry.constructTopLevelEntry(tempEntry.getDisplayName(),
                                tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                                tempEntry.getDestinationType(), tempEntry.getGroupName(),
                                tempEntry.getContactId(), tempEntry.getDataId(), tempEntry.getThumbnailUriString(),
                                true, tempEntry.getOffice(), tempEntry.isDirectoryEntry(),
                                tempEntry.isGroupEntry()));
            } else if (entriesByDirectory.containsKey(tempEntry.getContactId())) {
                entriesByDirectory.get(tempEntry.getContactId())
                        .add(
                                RecipientEntry.constructSecondLevelEntry(tempEntry.getDisplayName(),
                                        tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                                        tempEntry.getDestinationType(), tempEntry.getGroupName(),
                                        tempEntry.getContactId(), tempEntry.getDataId(),
                                        tempEntry.getThumbnailUriString(), true, tempEntry.getOffice(),
                                        tempEntry.isDirectoryEntry(), tempEntry.isGroupEntry()));
            } else {
                List<RecipientEntry> entries = new ArrayList<>();
                entries.add(
                        RecipientEntry.constructTopLevelEntry(tempEntry.getDisplayName(),
                                tempEntry.getDisplayNameSource(), tempEntry.getDestination(),
                                tempEntry.getDestinationType(), tempEntry.getGroupName(),
                                tempEntry.getContactId(), tempEntry.getDataId(), tempEntry.getThumbnailUriString(),
                                true, tempEntry.getOffice(), tempEntry.isDirectoryEntry(),
                                tempEntry.isGroupEntry()));
                entriesByDirectory.put(tempEntry.getContactId(), entries);
            }
        }

    }

    /**
     * Like addTemporaryEntry, but without an entriesByEmail map, so group rows are treated as
     * plain addresses.
     */
    protected static void addTemporaryEntryWithPhotoMap(BaseRecipientAdapter.TemporaryEntry tempEntry,
            boolean usesAdapterDirectories, LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory,
            List<RecipientEntry> entryList, LinkedHashMap<String, RecipientEntry> entriesWithPhoto,
            Set<String> seenAddresses) {
        addTemporaryEntry(tempEntry, usesAdapterDirectories, entriesByDirectory, entryList, entriesWithPhoto, null,
                seenAddresses);
    }

    /**
     * Passes no photo map and no email map, so repeated addresses are simply ignored.
     */
    protected static void addTemporaryEntryToSet(BaseRecipientAdapter.TemporaryEntry tempEntry,
            boolean usesAdapterDirectories, LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory,
            List<RecipientEntry> entryList, Set<String> seenAddresses) {
        addTemporaryEntryWithPhotoMap(tempEntry, usesAdapterDirectories, entriesByDirectory, entryList, null,
                seenAddresses);
    }

    /**
     * Chooses the label by whether the given text looks like an email address. getView passes the
     * address after its own adjustment, so a top-level row whose address replaced its name arrives
     * here with null and gets the phone type label.
     */
    private void setAddressText(RecipientEntry entry, HwTextView text2, String name) {
        if (text2 != null) {
            boolean isMailAddress = name != null && name.contains("@");
            text2.setText(isMailAddress ? entry.getEmailTypeLabel(this.context)
                    : entry.getPhoneTypeLabel(this.context));
        }

    }

    /**
     * Runs on the handler's thread once the debounce delay is over. It starts one filter per
     * directory, each with the same text and limit, and then arms the countdown and the timeout
     * that end the searching state.
     */
    final void handleDirectorySearch(BaseRecipientAdapter.DirectoryObject dirObj) {
        int size = dirObj.paramsList.size();
        for (int i = 0; i < size; ++i) {
            BaseRecipientAdapter.DirectorySearchParams params = dirObj.paramsList.get(i);
            // Alternate between two key ranges so consecutive searches use separate filters
            long directoryId = searching ? params.getDirectoryId() + 10001L : params.getDirectoryId();

            BaseRecipientAdapter.DirectoryFilter filter = this.directoryFilters.get(directoryId);
            if (filter == null) {
                filter = new BaseRecipientAdapter.DirectoryFilter(this, params);
                this.directoryFilters.put(directoryId, filter);
            }

            // The limit is stored through a synchronized setter because the filter's worker thread
            // reads it.
            filter.setLimit(dirObj.limit);
            filter.filter(dirObj.constraint);
        }

        // Flipped after the loop, so every directory in this batch uses the same key range.
        this.searching = !this.searching;
        custAdapter.onSearchStart();
        // With three directories the countdown starts at 2 and drops below zero at the third
        // answer. With no directories it starts at -1, no filter runs, and only the timeout ends
        // the search.
        this.lastPosition = size - 1;
        // Arms the 1000 ms timeout. The first directory answer cancels it again.
        this.delayedMessageHandler.sendDelayedLoadMessage();
    }

    /**
     * A cached photo is attached immediately. Otherwise the fetch runs asynchronously and getView
     * shows the default picture until then. Entries without a thumbnail uri are left alone.
     */
    private void loadPhoto(final RecipientEntry entry) {
        final Uri photoThumbnailUri = entry.getPhotoThumbnailUri();
        if (photoThumbnailUri != null) {
            byte[] photoBytes = this.photoCache.get(photoThumbnailUri);
            if (photoBytes != null) {
                entry.setPhotoBytes(photoBytes);
            } else {
                LogUtils.d("BaseRecipientAdapter", "No photo cache for %s , Fetch one asynchronously ",
                        HnUtils.maskEmailAddress(entry.getDisplayName()));
                fetchPhotoAsync(entry, photoThumbnailUri);
            }
        }

    }

    /**
     * Tries a provider query of the photo column first and falls back to reading the uri as a
     * stream when the query gives no cursor. The serial executor runs one fetch at a time. The
     * entry always receives the result, but only a non-empty result is cached and triggers a
     * redraw, so an empty result is fetched again on a later build.
     */
    private void fetchPhotoAsync(final RecipientEntry entry, final Uri photoThumbnailUri) {
        (new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // getPhotoCursor returns null when the database is locked, and the stream path
                // below is then used.
                Cursor photoCursor = BaseRecipientAdapter.this.getPhotoCursor(photoThumbnailUri);
                if (photoCursor != null) {
                    try {
                        // A cursor with no rows falls through to the empty array at the end, so no
                        // stream read is attempted.
                        if (photoCursor.moveToFirst()) {
                            byte[] photoBytes = photoCursor.getBlob(0);
                            return photoBytes;
                        }
                    } finally {
                        photoCursor.close();
                    }
                } else {
                    InputStream inputStream = null;

                    try {
                        inputStream = BaseRecipientAdapter.this.contentResolver
                                .openInputStream(photoThumbnailUri);
                        if (inputStream != null) {
                            // Reads in 16 KB chunks until end of stream. The stream is closed in
                            // the finally block even if a read fails.
                            byte[] buffer = new byte[16384];
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            try {
                                int bytesRead;
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    baos.write(buffer, 0, bytesRead);
                                }
                            } finally {
                                inputStream.close();
                            }

                            byte[] photoBytes = baos.toByteArray();
                            return photoBytes;
                        }
                    } catch (IOException exception) {
                        // A read or open failure yields an empty array, which onPostExecute
                        // neither caches nor redraws for.
                        byte[] emptyResult = new byte[0];
                        return emptyResult;
                    }
                }

                byte[] result = new byte[0];
                return result;
            }

            @Override
            protected void onPostExecute(byte[] result) {
                // Runs on the main thread, where getView reads the bytes, so the assignment takes
                // effect on the next redraw.
                entry.setPhotoBytes(result);
                if (result != null && result.length != 0) {
                    BaseRecipientAdapter.this.photoCache.put(photoThumbnailUri, result);
                    BaseRecipientAdapter.this.notifyDataSetChanged();
                }

            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Only a locked-database error is caught. The caller must close a returned cursor and must
     * handle null.
     */
    final Cursor getPhotoCursor(Uri photoThumbnailUri) {
        try {
            return this.contentResolver.query(photoThumbnailUri, BaseRecipientAdapter.PhotoQuery.PROJECTION, null,
                    null, null);
        } catch (SQLiteDatabaseLockedException e) {
            LogUtils.w("BaseRecipientAdapter", "getPhotoCursor Exception: ", e);
            return null;
        }
    }

    /**
     * Default hook that supplies no extra cursor.
     */
    public Cursor getExtraCursor() {
        return null;
    }

    /**
     * Consumes the rest of a cursor of group summary rows in projection order. Groups with no
     * members are skipped. The others become group entries with extraString as their group name
     * and are passed on with grouping enabled. The caller closes the cursor.
     */
    public void addEntriesFromCursor(Cursor cursor, String extraString,
            LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory, List<RecipientEntry> entryList,
            LinkedHashMap<String, RecipientEntry> entriesWithPhoto, LinkedHashMap<String, RecipientEntry> entriesByEmail,
            Set<String> seenAddresses) {
        while (cursor != null && cursor.moveToNext()) {
            // Column 2 is the member count, which the group entry keeps as its data id.
            int memberCount = cursor.getInt(2);
            if (memberCount > 0) {
                String groupTitle = cursor.getString(1);
                int groupId = cursor.getInt(0);
                BaseRecipientAdapter.TemporaryEntry tempEntry = new BaseRecipientAdapter.TemporaryEntry(
                        groupTitle, extraString, groupId, memberCount, true);
                addTemporaryEntry(tempEntry, true, entriesByDirectory, entryList, entriesWithPhoto, entriesByEmail,
                        seenAddresses);
            }
        }

    }

    /**
     * Returns groups whose title contains the text, or null when permission is missing or the
     * query throws. Example: "ab" is bound as "%ab%". The caller must close the cursor.
     */
    public Cursor queryGroups(CharSequence constraint) {
        if (!this.hasContactsPermission) {
            return null;
        } else {
            Cursor cursor = null;
            String selection = "_id in(select _id from view_groups where title like ? group by _id)";
            String[] selectionArgs = new String[]{"%" + constraint.toString() + "%"};

            try {
                cursor = this.contentResolver.query(
                        groupSummaryUri, groupProjection, selection, selectionArgs, null);
            } catch (RuntimeException e) {
                LogUtils.e("BaseRecipientAdapter", "queryGroup RuntimeException " + e.toString());
            }

            return cursor;
        }
    }

    /**
     * groupList and entrysList are read in parallel, index by index. Each contact id in groupList
     * selects the groups that contact belongs to, and the matching entrysList value is stored as
     * the name those groups were found through. entrysList must be at least as long as groupList.
     * A failing query is logged and the loop moves on to the next index.
     */
    public void addEntriesFromGroups(ArrayList<String> groupList, ArrayList<String> entrysList,
            LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory, List<RecipientEntry> entryList,
            LinkedHashMap<String, RecipientEntry> entriesWithPhoto, LinkedHashMap<String, RecipientEntry> entriesByEmail,
            Set<String> seenAddresses) {
        if (!this.hasContactsPermission) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        // Groups that the given contact is a member of
        sb.append("_id in ( select data1 from view_data where mimetype='vnd.android.cursor.item/group_membership' and contact_id in ( ? ) )");

        // A single argument list is reused, cleared before each query and filled with one contact
        // id for the single placeholder.
        ArrayList<String> selectionArgsList = new ArrayList<>();
        int groupSize = groupList.size();
        for (int i = 0; i < groupSize; i++) {
            Cursor cursor = null;
            try {
                selectionArgsList.clear();
                selectionArgsList.add(groupList.get(i));
                cursor = this.contentResolver.query(
                        groupSummaryUri, groupProjection, sb.toString(),
                        selectionArgsList.toArray(new String[0]), null);
                // The cursor is consumed here and closed in the finally block below, whether or
                // not this step throws.
                addEntriesFromCursor(cursor, entrysList.get(i), entriesByDirectory, entryList, entriesWithPhoto,
                        entriesByEmail, seenAddresses);
            } catch (RuntimeException runtimeException) {
                LogUtils.e("BaseRecipientAdapter", "queryGroup RuntimeException " + runtimeException.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Forwarded without change; the adapter itself keeps no searching observers.
     */
    public void registerSearchingObserver(HnCustBaseRecipientAdapter$SearchingObserver observer) {
        this.custAdapter.registerSearchingObserver(observer);
    }

    /**
     * Must be set before the first updateEntries call, which invokes it without a null check.
     */
    public void setEntriesUpdatedObserver(BaseRecipientAdapter.EntriesUpdatedObserver observer) {
        this.entriesUpdatedObserver = observer;
    }

    /**
     * Lists the provider's directories but keeps only those whose account name matches
     * priorityAccount and whose account type is com.android.email.exchange. With a null account,
     * or without permission, the list is empty. Directory id 1 is skipped.
     */
    List<BaseRecipientAdapter.DirectorySearchParams> getDirectorySearchParams(Context context,
            Account priorityAccount) {
        List<BaseRecipientAdapter.DirectorySearchParams> paramsList = new ArrayList();
        if (!this.hasContactsPermission) {
            return paramsList;
        } else {
            Uri directoryUri = BaseRecipientAdapter.DirectoryListQuery.URI;
            String[] projection = BaseRecipientAdapter.DirectoryListQuery.PROJECTION;
            Cursor directoryCursor = null;

            try {
                directoryCursor = this.contentResolver.query(directoryUri,
                        projection, null, null, null);

                // Columns are read by their index in DirectoryListQuery.PROJECTION: 0 id, 1
                // account name, 2 account type, 3 display name.
                while (directoryCursor != null && directoryCursor.moveToNext()) {
                    long directoryId = directoryCursor.getLong(0);
                    if (directoryId == 1L) {
                        continue;
                    }

                    BaseRecipientAdapter.DirectorySearchParams params = new BaseRecipientAdapter.DirectorySearchParams();
                    params.setDirectoryId(directoryId);
                    String displayName = directoryCursor.getString(3);
                    params.setDisplayName(displayName);
                    String accountName = directoryCursor.getString(1);
                    params.setAccountName(accountName);
                    String accountType = directoryCursor.getString(2);
                    params.setAccountType(accountType);
                    if (priorityAccount != null &&
                            priorityAccount.name.equals(params.getAccountName()) &&
                            "com.android.email.exchange".equals(params.getAccountType())) {
                        paramsList.add(params);
                    }
                }
            } finally {
                if (directoryCursor != null) {
                    directoryCursor.close();
                }
            }

            return paramsList;
        }
    }

    /**
     * Debounces directory searches: each call replaces any pending search, which then runs 600 ms
     * later with this text, these directories and this result limit.
     */
    protected void scheduleDirectorySearch(CharSequence constraint,
            List<BaseRecipientAdapter.DirectorySearchParams> paramsList, int limit) {
        if (!this.hasContactsPermission) {
            return;
        }
        // new Handler() binds to the looper of the thread that first gets here, and that thread
        // later runs handleDirectorySearch.
        if (this.handler == null) {
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 10001) {
                        Object obj = msg.obj;
                        if (obj instanceof BaseRecipientAdapter.DirectoryObject) {
                            BaseRecipientAdapter.DirectoryObject dirObj = (BaseRecipientAdapter.DirectoryObject) obj;
                            handleDirectorySearch(dirObj);
                        }
                    }
                }
            };
        }
        // The message is obtained before the removal below, so removing pending messages with the
        // same what cannot drop it, because it is not queued yet.
        Message message = this.handler.obtainMessage(10001);
        message.obj = new BaseRecipientAdapter.DirectoryObject(constraint, paramsList, limit);
        this.handler.removeMessages(10001);
        this.handler.sendMessageDelayed(message, 600L);
    }

    /**
     * Replaces the published list and notifies the observer before redrawing. Any filtered view
     * set earlier still takes precedence in getEntries.
     */
    protected void updateEntries(List<RecipientEntry> entries) {
        this.entries = entries;
        this.entriesUpdatedObserver.onEntriesUpdated(entries);
        this.notifyDataSetChanged();
    }

    @Override
    public void setAccount(Account account) {
        this.account = account;
    }

    @Override
    public int getCount() {
        List<RecipientEntry> entries = this.getEntries();
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call, so results of filters obtained earlier are not
        // canceled by later ones.
        return new BaseRecipientAdapter.HnDefaultFilter(this);
    }

    @Override
    public Object getItem(int position) {
        // No bounds check is made here, so callers must stay below getCount().
        return this.getEntries().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is only meaningful for the list currently published.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Invalid positions map to type 0 instead of throwing.
        return !this.isValidPosition(position) ? 0 : (this.getEntries().get(position)).getEntryType();
    }

    /**
     * Inflates a row only when no view is recycled. An invalid position returns the bare or
     * recycled row without binding it. Top-level entries show the name line and photo;
     * second-level entries hide the name line and keep the photo's space with INVISIBLE, so their
     * text lines up under the contact above.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            itemView = this.layoutInflater.inflate(this.getItemLayoutId(), parent, false);
        }
        if (!isValidPosition(position)) {
            return itemView;
        }
        RecipientEntry entry = this.getEntries().get(position);
        String displayName = entry.getDisplayName();
        String address = entry.getDestination();
        // When the name is empty or equals the address, the address becomes the title. A top-level
        // row then clears its address line, while a second-level row keeps the address in both
        // lines.
        if (TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, address)) {
            if (entry.isFirstLevel()) {
                displayName = address;
                address = null;
            } else {
                displayName = address;
            }
        }
        HwTextView headerView = (HwTextView) itemView.findViewById(this.getTitleViewId());
        HwTextView addressView = (HwTextView) itemView.findViewById(this.getNameViewId());
        HwTextView emailView = (HwTextView) itemView.findViewById(this.getEmailViewId());
        HwImageView photoView = (HwImageView) itemView.findViewById(this.getIconViewId());
        headerView.setText(displayName);
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        } else {
            addressView.setText(null);
        }
        setAddressText(entry, emailView, address);
        if (entry.isFirstLevel()) {
            headerView.setVisibility(View.VISIBLE);
            if (photoView != null) {
                photoView.setVisibility(View.VISIBLE);
                byte[] photoBytes = entry.getPhotoBytes();
                // Empty bytes, which fetchPhotoAsync stores on failure, show the default picture
                // just like missing bytes.
                if (photoBytes != null && photoBytes.length != 0) {
                    Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    photoView.setImageBitmap(photo);
                } else {
                    photoView.setImageResource(this.getDefaultPhotoRes());
                }
            }
        } else {
            headerView.setVisibility(View.GONE);
            if (photoView != null) {
                photoView.setVisibility(View.INVISIBLE);
            }
        }

        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Invalid positions are logged and disabled; valid ones follow the entry's own selectable
     * flag.
     */
    @Override
    public boolean isEnabled(int position) {
        if (!this.isValidPosition(position)) {
            LogUtils.w("BaseRecipientAdapter", "isEnabled->IndexOutOfBoundsException");
            return false;
        } else {
            return (this.getEntries().get(position)).isSelectable();
        }
    }

    /**
     * Makes the filtered view the same list object as entries.
     */
    protected void useAllEntries() {
        this.filteredEntries = this.entries;
    }

    /**
     * With the view cleared, getEntries falls back to the published entries.
     */
    protected void clearFilteredEntries() {
        this.filteredEntries = null;
    }

    /**
     * Builds the suggestion list in four tiers: entriesByEmail entries without a group name, then
     * the grouped entries in entriesByDirectory, then group entries that have a group name, then
     * the flat entries. The count stops new additions only once it has passed maxResults, so up to
     * maxResults + 1 entries are added, and a whole contact group may push it further. Each added
     * entry starts a photo load.
     */
    protected List<RecipientEntry> buildSuggestions(
            LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory,
            LinkedHashMap<String, RecipientEntry> entriesWithPhoto,
            LinkedHashMap<String, RecipientEntry> entriesByEmail,
            List<RecipientEntry> entries) {
        List<RecipientEntry> temporaryEntries = new ArrayList();
        int preSize = 0;

        if (entriesByEmail != null) {
            for (Map.Entry<String, RecipientEntry> mapEntry : entriesByEmail.entrySet()) {
                RecipientEntry groupEntry = mapEntry.getValue();
                // Example with maxResults 2: the third such entry raises the count to 3, and the
                // loop then stops.
                if (groupEntry.getGroupName() == null || TextUtils.isEmpty(groupEntry.getGroupName())) {
                    // 能查询到手机联系人没有群组
                    temporaryEntries.add(groupEntry);
                    this.loadPhoto(groupEntry);
                    preSize += 1;
                    if (preSize > this.maxResults) {
                        break;
                    }
                }
            }
        }

        // The cap is checked only after a contact's whole list, so all addresses of the last
        // contact are kept even past the cap.
        for (Map.Entry<Long, List<RecipientEntry>> mapEntry : entriesByDirectory.entrySet()) {
            List<RecipientEntry> directoryEntries = mapEntry.getValue();
            int entryCount = directoryEntries.size();

            for (int index = 0; index < entryCount; ++index) {
                RecipientEntry directoryEntry = directoryEntries.get(index);
                String destination = directoryEntry.getDestination();
                // A directory row for the same address may carry an office, which is copied onto
                // the displayed entry.
                if (entriesWithPhoto != null && entriesWithPhoto.containsKey(destination)) {
                    RecipientEntry withPhotoEntry = entriesWithPhoto.get(destination);
                    directoryEntry.setOffice(withPhotoEntry.getOffice());
                }
                temporaryEntries.add(directoryEntry);
                this.loadPhoto(directoryEntry);
                ++preSize;
            }
            if (preSize > this.maxResults) {
                break;
            }
        }

        // Group rows come after contacts and are added only while the count is still within
        // maxResults.
        if (entriesByEmail != null && preSize <= this.maxResults) {
            // Entries that belong to a group follow the others
            Iterator<Map.Entry<String, RecipientEntry>> iterator = entriesByEmail.entrySet().iterator();
            while (preSize <= this.maxResults && iterator.hasNext()) {
                RecipientEntry groupEntry = iterator.next().getValue();
                if (!TextUtils.isEmpty(groupEntry.getGroupName())) {
                    temporaryEntries.add(groupEntry);
                    this.loadPhoto(groupEntry);
                    ++preSize;
                }
            }
        }

        // The flat list fills whatever room is left, with the same check-before-add rule as above.
        if (preSize <= this.maxResults) {
            int entryCounts = entries.size();

            for (int index = 0; index < entryCounts; ++index) {
                RecipientEntry entry = entries.get(index);
                if (preSize > this.maxResults) {
                    break;
                }

                temporaryEntries.add(entry);
                this.loadPhoto(entry);
                ++preSize;
            }
        }

        // Every address in entriesWithPhoto, not just the ones shown, is passed with its name and
        // office to RecipientAddressesTask under the bundle keys it reads.
        if (entriesWithPhoto != null && !entriesWithPhoto.isEmpty()) {
            ArrayList<RecipientAddressEntity> recipientAddressEntities = new ArrayList<>();

            for (String address : entriesWithPhoto.keySet()) {
                String office = entriesWithPhoto.get(address).getOffice();
                String displayName = entriesWithPhoto.get(address).getDisplayName();
                RecipientAddressEntity addressEntity = new RecipientAddressEntity(address, displayName, office);
                recipientAddressEntities.add(addressEntity);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("isUpdateRecipientAddressOffice", true);
            bundle.putParcelableArrayList("galData", recipientAddressEntities);
            RecipientAddressesTask addressesTask = new RecipientAddressesTask(this.context, bundle);
            addressesTask.start();
        }

        return temporaryEntries;
    }

    /**
     * Same as buildSuggestions with no email map, so the first and third tiers are empty.
     */
    protected List<RecipientEntry> buildSuggestionsFromMap(
            LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory,
            LinkedHashMap<String, RecipientEntry> entriesWithPhoto, List<RecipientEntry> entries) {
        return this.buildSuggestions(entriesByDirectory, entriesWithPhoto, null, entries);
    }

    /**
     * Same as buildSuggestions with only the grouped and flat entries.
     */
    protected List<RecipientEntry> buildSuggestionsFromEntries(
            LinkedHashMap<Long, List<RecipientEntry>> entriesByDirectory, List<RecipientEntry> entries) {
        return this.buildSuggestionsFromMap(entriesByDirectory, null, entries);
    }

    /**
     * Returns null without permission. Otherwise it returns whatever the provider gives, which may
     * also be null. The caller owns the cursor and must close it. A null directory id queries the
     * default directory.
     */
    protected Cursor queryContacts(CharSequence constraint, int limit, Long directoryId) {
        if (!this.hasContactsPermission) {
            return null;
        } else {
            Uri.Builder builder = query.getContentFilterUri().buildUpon();
            // The text becomes a path segment of the filter uri, which Uri.Builder encodes.
            builder.appendPath(constraint.toString());
            // Asks for five rows more than the limit. Example: a limit of 6 is sent as "15" minus
            // 4, that is, limit 6 becomes 11.
            builder.appendQueryParameter("limit", String.valueOf(limit + 5));
            if (directoryId != null) {
                builder.appendQueryParameter("directory", String.valueOf(directoryId));
            }

            // Passes the account's name and type as the primary account parameters whenever an
            // account is set.
            if (this.account != null) {
                builder.appendQueryParameter("name_for_primary_account", this.account.name);
                builder.appendQueryParameter("type_for_primary_account", this.account.type);
            }

            long startTime = System.currentTimeMillis();
            LogUtils.authQueryContactsDb("doQuery");
            Cursor cursor = this.contentResolver.query(builder.build(), query.getProjection(), null, null, null);
            long endTime = System.currentTimeMillis();
            LogUtils.d("BaseRecipientAdapter", "Time for autocomplete (, directoryId: " + directoryId
                    + ", num_of_results: " + (cursor != null ? cursor.getCount() : "null") + "): "
                    + (endTime - startTime) + " ms");
            return cursor;
        }
    }

    protected int getDefaultPhotoRes() {
        return R.drawable.ic_contact_picture_email;
    }

    protected int getNameViewId() {
        return android.R.id.text1;
    }

    protected int getEmailViewId() {
        return android.R.id.text2;
    }

    protected int getTitleViewId() {
        return android.R.id.title;
    }

    /**
     * Returns the filtered view when one is set, otherwise the published entries; either may be
     * null before the first filter result.
     */
    public List<RecipientEntry> getEntries() {
        return this.filteredEntries == null ? this.entries : this.filteredEntries;
    }

    protected int getItemLayoutId() {
        return R.layout.chips_recipient_dropdown_item;
    }

    protected int getIconViewId() {
        return android.R.id.icon;
    }

    public int getQueryType() {
        return this.queryType;
    }


    /** One suggestion row before it is turned into a RecipientEntry. */
    protected static class TemporaryEntry {
        private final String displayName;
        private final String destination;
        private final int destinationType;
        private final String destinationLabel;
        private final long contactId;
        private final long dataId;
        private final String thumbnailUriString;
        private final int displayNameSource;
        private final String lookupKey;
        private final String groupName;
        private final boolean isGroup;
        /**
         * Not final, because DirectoryFilter sets it directly after constructing a row.
         */
        private boolean isDirectory;
        /**
         * Holds the office only for rows whose name source is 9999, and stays null for group rows.
         */
        private String office;

        /** A contact or recent-address row. Recent-address rows (status 9999) carry the office in lookupKey. */
        TemporaryEntry(String displayName, String destination, int destinationType, String destinationLabel,
                long contactId, long dataId, String thumbnailUriString, int displayNameSource, String lookupKey,
                boolean isQuickAutocomplete) {
            this.displayName = displayName;
            this.destination = destination;
            this.destinationType = destinationType;
            this.destinationLabel = destinationLabel;
            this.contactId = contactId;
            this.dataId = dataId;
            this.thumbnailUriString = thumbnailUriString;
            this.displayNameSource = displayNameSource;
            this.lookupKey = lookupKey;
            this.office = displayNameSource == 9999 ? lookupKey : null;
            this.groupName = null;
            this.isGroup = false;
        }

        /**
         * Builds a contact row with no lookup key, so its office is always null.
         */
        TemporaryEntry(String displayName, String destination, int destinationType, String destinationLabel,
                long contactId, long dataId, String thumbnailUriString, int displayNameSource,
                boolean isQuickAutocomplete) {
            this(displayName, destination, destinationType, destinationLabel, contactId, dataId, thumbnailUriString,
                    displayNameSource, null, isQuickAutocomplete);
        }

        /**
         * A contact group row, keyed by its title: the names of the members it was found through
         * (empty when its title matched) stand as its group name, its member count as its data id.
         */
        TemporaryEntry(String title, String matchedMembers, int groupId, int memberCount, boolean isGroup) {
            this.displayName = title;
            this.destination = title;
            // Every group row has destination type 1 and no thumbnail, so loadPhoto skips it.
            this.destinationType = 1;
            this.destinationLabel = null;
            this.contactId = groupId;
            this.dataId = memberCount;
            this.thumbnailUriString = null;
            this.displayNameSource = 0;
            this.lookupKey = null;
            this.groupName = matchedMembers;
            this.isGroup = isGroup;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getDisplayNameSource() {
            return displayNameSource;
        }

        public String getDestination() {
            return destination;
        }

        public int getDestinationType() {
            return destinationType;
        }

        public String getGroupName() {
            return groupName;
        }

        public long getContactId() {
            return contactId;
        }

        public long getDataId() {
            return dataId;
        }

        public String getThumbnailUriString() {
            return thumbnailUriString;
        }

        public String getOffice() {
            return office;
        }

        public boolean isDirectoryEntry() {
            return isDirectory;
        }

        public boolean isGroupEntry() {
            return isGroup;
        }
    }

    /** Query-time values of the directories to search: id, name and the account that owns it. */
    static class DirectorySearchParams {
        private long directoryId;
        private String displayName;
        private String accountName;
        private String accountType;

        public long getDirectoryId() {
            return directoryId;
        }

        public void setDirectoryId(long directoryId) {
            this.directoryId = directoryId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getAccountType() {
            return accountType;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }
    }

    /** A pending directory search: the text, the directories and the result limit. */
    static class DirectoryObject {
        final CharSequence constraint;
        final List<DirectorySearchParams> paramsList;
        final int limit;

        DirectoryObject(CharSequence constraint, List<DirectorySearchParams> paramsList, int limit) {
            this.constraint = constraint;
            this.paramsList = paramsList;
            this.limit = limit;
        }
    }

    /** Columns of the contacts directory list, read by index. */
    static class DirectoryListQuery {
        static final Uri URI = ContactsContract.Directory.CONTENT_URI;
        /**
         * Read by index in getDirectorySearchParams, so this order must match the indexes used
         * there.
         */
        static final String[] PROJECTION = new String[]{ContactsContract.Directory._ID,
                ContactsContract.Directory.ACCOUNT_NAME, ContactsContract.Directory.ACCOUNT_TYPE,
                ContactsContract.Directory.DISPLAY_NAME};
    }

    /** Photo data column of a thumbnail uri. */
    static class PhotoQuery {
        static final String[] PROJECTION = new String[]{ContactsContract.Contacts.Photo.PHOTO};
    }

    /** What the default filters hand from the worker thread to publishResults. */
    static class DefaultFilterResult {
        /**
         * Built on the worker thread in HnDefaultFilter.performFiltering and read on the thread
         * that runs publishResults. These are the maps and lists that become the adapter's working
         * state.
         */
        private final List<RecipientEntry> entries;
        private final LinkedHashMap<Long, List<RecipientEntry>> entryMap;
        private final List<RecipientEntry> nonAggregatedEntries;
        private final Set<String> existingDestinations;
        private final LinkedHashMap<String, RecipientEntry> entriesByEmail;
        private final LinkedHashMap<String, RecipientEntry> entriesWithPhoto;
        private final List<DirectorySearchParams> paramsList;

        DefaultFilterResult(List<RecipientEntry> entries, LinkedHashMap<Long, List<RecipientEntry>> entryMap,
                List<RecipientEntry> nonAggregatedEntries, Set<String> existingDestinations,
                LinkedHashMap<String, RecipientEntry> entriesByEmail,
                LinkedHashMap<String, RecipientEntry> entriesWithPhoto, List<DirectorySearchParams> paramsList) {
            this.entries = entries;
            this.entryMap = entryMap;
            this.nonAggregatedEntries = nonAggregatedEntries;
            this.existingDestinations = existingDestinations;
            this.entriesByEmail = entriesByEmail;
            this.entriesWithPhoto = entriesWithPhoto;
            this.paramsList = paramsList;
        }

        List<RecipientEntry> getEntries() {
            return entries;
        }

        LinkedHashMap<Long, List<RecipientEntry>> getEntryMap() {
            return entryMap;
        }

        List<RecipientEntry> getNonAggregatedEntries() {
            return nonAggregatedEntries;
        }

        Set<String> getExistingDestinations() {
            return existingDestinations;
        }

        LinkedHashMap<String, RecipientEntry> getEntriesByEmail() {
            return entriesByEmail;
        }

        LinkedHashMap<String, RecipientEntry> getEntriesWithPhoto() {
            return entriesWithPhoto;
        }

        List<DirectorySearchParams> getParamsList() {
            return paramsList;
        }
    }

    /** Ends the searching state when the directory searches take too long. */
    static class DelayedMessageHandler extends Handler {
        /**
         * Only this message code is handled; others are ignored.
         */
        private static final int MESSAGE_SEARCH_PENDING = 1;
        private static final long SEARCH_TIMEOUT_MS = 1000L;
        private final BaseRecipientAdapter adapter;

        DelayedMessageHandler(BaseRecipientAdapter adapter) {
            // Bound to the main looper whatever thread builds the adapter, so onSearchFinish runs
            // on the main thread.
            super(android.os.Looper.getMainLooper());
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SEARCH_PENDING) {
                adapter.custAdapter.onSearchFinish();
            }
        }

        /**
         * Fires once after 1000 ms unless cancelPendingMessages runs first. Repeated calls queue
         * more than one message.
         */
        void sendDelayedLoadMessage() {
            sendMessageDelayed(obtainMessage(MESSAGE_SEARCH_PENDING), SEARCH_TIMEOUT_MS);
        }

        /**
         * Removes every pending timeout message, not just the latest one.
         */
        void cancelPendingMessages() {
            removeMessages(MESSAGE_SEARCH_PENDING);
        }
    }

    /** Searches one directory (such as an Exchange address list) and merges its rows into the adapter. */
    static class DirectoryFilter extends Filter {
        private final BaseRecipientAdapter adapter;
        private final DirectorySearchParams params;
        private int limit;

        DirectoryFilter(BaseRecipientAdapter adapter, DirectorySearchParams params) {
            this.adapter = adapter;
            this.params = params;
        }

        /**
         * Set by handleDirectorySearch on the handler's thread and read by performFiltering on the
         * filter's worker thread, so both accessors are synchronized.
         */
        synchronized void setLimit(int limit) {
            this.limit = limit;
        }

        synchronized int getLimit() {
            return limit;
        }

        /**
         * Runs on the filter's worker thread. Empty text returns results with null values, which
         * publishResults does not merge but still counts. A failing query is logged and keeps the
         * rows read so far.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                return results;
            }
            List<TemporaryEntry> tempEntries = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = adapter.queryContacts(constraint, getLimit(), params.getDirectoryId());
                // Columns follow Queries.Query: name, destination, type, label, contact id, data id,
                // photo thumbnail, name source.
                while (cursor != null && cursor.moveToNext()) {
                    TemporaryEntry entry = new TemporaryEntry(cursor.getString(0), cursor.getString(1),
                            cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
                            cursor.getString(6), cursor.getInt(7), false);
                    // Marks the row as coming from a directory, so addTemporaryEntry may store its
                    // office when the address was already seen.
                    entry.isDirectory = true;
                    tempEntries.add(entry);
                }
            } catch (RuntimeException e) {
                LogUtils.w("BaseRecipientAdapter", "DirectoryFilter query failed: " + e.getClass().getName());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            results.values = tempEntries;
            results.count = tempEntries.size();
            return results;
        }

        /**
         * Runs on the UI thread. It merges the rows into the adapter's shared maps only while the
         * text is still the adapter's current text, then rebuilds and republishes the full list.
         * Every call counts down, stale or not.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After the first answer the timeout no longer applies, and only the countdown below
            // ends the search.
            adapter.delayedMessageHandler.cancelPendingMessages();
            // Results of an older text are dropped.
            if (TextUtils.equals(constraint, adapter.constraint) && results.values != null
                    && adapter.entriesByDirectory != null && adapter.seenAddresses != null) {
                for (TemporaryEntry entry : (List<TemporaryEntry>) results.values) {
                    // A contact id that is already a key is passed with grouping off, so the row
                    // is added to entryList as a flat entry. A new contact id is passed with
                    // grouping on, and since no list exists yet, it opens a new list under that
                    // id. Directory rows are therefore never appended to an existing contact's
                    // list.
                    addTemporaryEntry(entry, !adapter.entriesByDirectory.containsKey(entry.getContactId()),
                            adapter.entriesByDirectory, adapter.entryList,
                            adapter.entriesWithPhoto, adapter.entriesByEmail, adapter.seenAddresses);
                }
                // The list is rebuilt from all collected maps, so earlier default and directory
                // rows stay in place.
                adapter.updateEntries(adapter.buildSuggestions(adapter.entriesByDirectory, adapter.entriesWithPhoto,
                        adapter.entriesByEmail, adapter.entryList));
            }
            // The last directory to answer ends the search.
            if (--adapter.lastPosition < 0 && adapter.entriesByDirectory != null && adapter.seenAddresses != null) {
                adapter.custAdapter.addCustEntry(adapter.entriesByDirectory, adapter.entryList,
                        adapter.seenAddresses, adapter.getCount());
                adapter.custAdapter.onSearchFinish();
            }
        }
    }

    /** Plain contacts filter for adapters that bring no filter of their own. */
    static class HnDefaultFilter extends Filter {
        private final BaseRecipientAdapter adapter;

        HnDefaultFilter(BaseRecipientAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Runs on the filter's worker thread. It queries the default directory for up to
         * maxResults rows, groups them by contact id, builds the first list and decides whether
         * directories should be searched for the remaining room.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // clearFilteredEntries is called here from the worker thread, and again in
            // publishResults. The null values in the results leave the published entries in place.
            if (TextUtils.isEmpty(constraint)) {
                adapter.clearFilteredEntries();
                return results;
            }
            // Fresh collections for each run. They become the adapter's shared state only in
            // publishResults.
            LinkedHashMap<Long, List<RecipientEntry>> entryMap = new LinkedHashMap<>();
            List<RecipientEntry> nonAggregatedEntries = new ArrayList<>();
            Set<String> existingDestinations = new java.util.HashSet<>();
            Cursor cursor = null;
            try {
                cursor = adapter.queryContacts(constraint, adapter.maxResults, null);
                while (cursor != null && cursor.moveToNext()) {
                    // Grouping is on, so addresses collect per contact id and nonAggregatedEntries
                    // stays empty. Repeated addresses are dropped through existingDestinations.
                    addTemporaryEntryToSet(new TemporaryEntry(cursor.getString(0), cursor.getString(1),
                            cursor.getInt(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
                            cursor.getString(6), cursor.getInt(7), false), true, entryMap, nonAggregatedEntries,
                            existingDestinations);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            List<RecipientEntry> entries = adapter.buildSuggestionsFromEntries(entryMap, nonAggregatedEntries);
            // The room left for directories. Example: maxResults 10 with 4 distinct addresses
            // leaves 6. With 10 or more addresses there is no directory search.
            int limit = adapter.maxResults - existingDestinations.size();
            List<DirectorySearchParams> paramsList = limit > 0
                    ? adapter.getDirectorySearchParams(adapter.context, adapter.account) : null;
            results.values = new DefaultFilterResult(entries, entryMap, nonAggregatedEntries, existingDestinations,
                    null, null, paramsList);
            results.count = entries.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Stored before the maps, so directory results compare against the text of this
            // result.
            adapter.constraint = constraint;
            adapter.clearFilteredEntries();
            if (results.values != null) {
                DefaultFilterResult result = (DefaultFilterResult) results.values;
                // Replaces the shared maps and set that directory filters extend. The adapter's
                // entriesByEmail and entriesWithPhoto are left as they were.
                adapter.entriesByDirectory = result.getEntryMap();
                adapter.entryList = result.getNonAggregatedEntries();
                adapter.seenAddresses = result.getExistingDestinations();
                // The observer and redraw fire before any directory search is scheduled.
                adapter.updateEntries(result.getEntries());
                // The limit is recomputed from the same set, so it matches the one used to decide
                // on the search.
                if (result.getParamsList() != null) {
                    adapter.scheduleDirectorySearch(constraint, result.getParamsList(),
                            adapter.maxResults - result.getExistingDestinations().size());
                }
            }
        }
    }
}
