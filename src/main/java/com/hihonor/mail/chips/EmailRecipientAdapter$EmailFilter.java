/*
 * Runs the email recipient autocomplete query and hands the merged result to the adapter.
 * performFiltering queries three sources (recipient addresses, contacts and groups), skips
 * blacklisted destinations, and merges rows into shared maps and lists before building the
 * suggestion list. It always closes the cursors. publishResults then copies those collections into
 * the adapter's fields, refreshes the visible entries, and schedules a directory search when fewer
 * than maxResults destinations were found. convertResultToString turns a chosen entry back into
 * text for the edit field.
 */
package com.hihonor.mail.chips;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.widget.Filter;

import com.android.baseutils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

final class EmailRecipientAdapter$EmailFilter extends Filter {
    /**
     * Adapter whose queries are used during filtering and whose fields are overwritten in
     * publishResults.
     */
    final EmailRecipientAdapter mAdapter;

    EmailRecipientAdapter$EmailFilter(EmailRecipientAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // Anything that is not a RecipientEntry becomes empty text. If the display name is empty
        // or equals the address, the bare address is returned. Otherwise an RFC 822 token of the
        // form Name <address> is returned.
        if (!(resultValue instanceof RecipientEntry)) {
            return "";
        }
        RecipientEntry entry = (RecipientEntry) resultValue;
        String displayName = entry.getDisplayName();
        String emailAddress = entry.getDestination();
        if (TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, emailAddress)) {
            return emailAddress;
        }
        return new Rfc822Token(displayName, emailAddress, null).toString();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // An empty constraint clears the shown entries and cancels pending delayed messages. It
        // returns results with null values and a count of zero, so publishResults only clears and
        // stores the constraint.
        if (TextUtils.isEmpty(constraint)) {
            this.mAdapter.clearFilteredEntries();
            this.mAdapter.delayedMessageHandler.cancelPendingMessages();
            return results;
        }
        Cursor cursor = null;
        Cursor addressCursor = null;
        Cursor groupCursor = null;
        try {
            // The blacklist is loaded before any isBlackListed check below, so both cursor loops
            // test against it.
            this.mAdapter.mCustAdapter.loadBlackListMap(this.mAdapter.context);
            addressCursor = this.mAdapter.queryAddresses(constraint);
            cursor = this.mAdapter.queryContacts(constraint, this.mAdapter.maxResults, null);
            groupCursor = this.mAdapter.queryGroups(constraint);
            // When all three queries return null the result is only logged; results keeps null
            // values.
            if (cursor == null && addressCursor == null && groupCursor == null) {
                LogUtils.w("EmailRecipientAdapter", "EmailFilter->performFiltering->null cursor returned for default Email filter query.");
            } else {
                // LinkedHashMaps keep insertion order, so suggestions follow the order in which
                // rows are added: contacts, then groups, then recipient addresses.
                // existingDestinations later sets how much room is left for directory results.
                LinkedHashMap<Long, List<RecipientEntry>> entryMap = new LinkedHashMap<>();
                ArrayList<RecipientEntry> nonAggregatedEntries = new ArrayList<>();
                Set<String> existingDestinations = new HashSet<>();
                LinkedHashMap<String, RecipientEntry> entriesByEmail = new LinkedHashMap<>();
                LinkedHashMap<String, RecipientEntry> entriesWithPhoto = new LinkedHashMap<>();
                ArrayList<String> contactIds = new ArrayList<>();
                ArrayList<String> fullList = new ArrayList<>();
                // Contact rows use the layout that createTemporaryEntry reads when
                // getRecipientEntry is false. Column 4, which it reads as the contact id, goes to
                // contactIds. Column 0, which it reads as the display name, goes to fullList. Both
                // lists are appended together, so they stay index-aligned for
                // addEntriesFromGroups.
                while (cursor != null && cursor.moveToNext()) {
                    String destination = cursor.getString(1);
                    if (!this.mAdapter.mCustAdapter.isBlackListed(destination)) {
                        BaseRecipientAdapter.addTemporaryEntryWithPhotoMap(this.mAdapter.createTemporaryEntry(cursor, false, false), true, entryMap, nonAggregatedEntries, entriesByEmail, existingDestinations);
                        String email = cursor.getString(4);
                        String lookupKey = cursor.getString(0);
                        contactIds.add(email);
                        fullList.add(lookupKey);
                    }
                }
                // Group results are merged only when extended search is on. Group cursor rows go
                // in first, then the entries expanded from the collected contact lists.
                if (this.mAdapter.mIsExtendedSearch) {
                    this.mAdapter.addEntriesFromCursor(groupCursor, "", entryMap, nonAggregatedEntries, entriesByEmail, entriesWithPhoto, existingDestinations);
                    this.mAdapter.addEntriesFromGroups(contactIds, fullList, entryMap, nonAggregatedEntries, entriesByEmail, entriesWithPhoto, existingDestinations);
                }
                // Recipient-address rows are parsed with the address layout (getRecipientEntry
                // true). Their blacklist check receives the whole cursor row instead of a
                // destination string.
                while (addressCursor != null && addressCursor.moveToNext()) {
                    if (!this.mAdapter.mCustAdapter.isBlackListed(addressCursor)) {
                        BaseRecipientAdapter.addTemporaryEntryWithPhotoMap(this.mAdapter.createTemporaryEntry(addressCursor, true, false), true, entryMap, nonAggregatedEntries, entriesByEmail, existingDestinations);
                    }
                }
                List<RecipientEntry> entries = this.mAdapter.buildSuggestions(entryMap, entriesByEmail, entriesWithPhoto, nonAggregatedEntries);
                // Room left for directory results. For example, maxResults 100 with 30 distinct
                // destinations gives 70, so directory parameters are fetched. At 100 or more,
                // paramsList stays null and no directory search is scheduled.
                int limit = this.mAdapter.maxResults - existingDestinations.size();
                List<BaseRecipientAdapter.DirectorySearchParams> paramsList = null;
                if (limit > 0) {
                    LogUtils.d("EmailRecipientAdapter", "EmailFilter->performFiltering->More entries should be needed (current: " + existingDestinations.size() + ", remaining limit: " + limit + ") ");
                    paramsList = this.mAdapter.getDirectorySearchParams(this.mAdapter.context, this.mAdapter.account);
                }
                results.values = new BaseRecipientAdapter.DefaultFilterResult(entries, entryMap, nonAggregatedEntries, existingDestinations, entriesByEmail, entriesWithPhoto, paramsList);
                if (entries.size() > 0) {
                    // count acts only as a non-empty flag; it does not give the number of entries.
                    results.count = 1;
                }
            }
        } catch (SecurityException e) {
            LogUtils.w("EmailRecipientAdapter", "performFiltering->happen SecurityException.");
        } catch (RuntimeException e2) {
            LogUtils.e("EmailRecipientAdapter", "performFiltering->Exception ex" + e2.getClass().getName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (addressCursor != null) {
                addressCursor.close();
            }
            if (groupCursor != null) {
                groupCursor.close();
            }
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The old entries are cleared before anything is copied, so a result with null values
        // leaves the adapter empty for this constraint.
        this.mAdapter.constraint = constraint;
        this.mAdapter.clearFilteredEntries();
        if (results.values != null) {
            BaseRecipientAdapter.DefaultFilterResult filterResult = (BaseRecipientAdapter.DefaultFilterResult) results.values;
            this.mAdapter.entriesByDirectory = filterResult.getEntryMap();
            this.mAdapter.entryList = filterResult.getNonAggregatedEntries();
            this.mAdapter.seenAddresses = filterResult.getExistingDestinations();
            this.mAdapter.entriesByEmail = filterResult.getEntriesByEmail();
            this.mAdapter.entriesWithPhoto = filterResult.getEntriesWithPhoto();
            this.mAdapter.updateEntries(filterResult.getEntries());
            // With no local suggestions but a pending directory search, useAllEntries is called
            // before the search is scheduled.
            if (filterResult.getEntries().size() == 0 && filterResult.getParamsList() != null) {
                this.mAdapter.useAllEntries();
            }
            if (filterResult.getParamsList() != null) {
                // The remaining count passed here equals the limit computed in performFiltering,
                // e.g. 100 minus 30 gives 70.
                this.mAdapter.scheduleDirectorySearch(constraint, filterResult.getParamsList(), this.mAdapter.maxResults - filterResult.getExistingDestinations().size());
            }
        }
    }
}
