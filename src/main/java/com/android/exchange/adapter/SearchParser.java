/*
 * Turns a search response into stored messages. parseResponse descends through 973 blocks to each
 * 967 store, and parseStore creates one EmailSyncParser around this parser together with a list of
 * pending ContentProviderOperations. Each 974 result goes to parseResult, which builds a message
 * from its 975 properties and queues save operations unless the result is filtered or the shared
 * count in Search has reached its maximum. Queued operations are applied in batches to the email
 * provider, and the 976 value is kept for getTotalCount. The static counters in Search are read
 * and advanced here, so the result limit holds across every store in the response.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.sort.SortValuesBuildUtils;
import com.hihonor.exchange.adapter.Search;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SearchParser extends Parser {
    private final Context context;
    private final Account mAccount;
    private final Mailbox mMailbox;
    private final ContentResolver resolver;
    private int totalCount;
    /**
     * Index of the last result whose 975 block was parsed, counting filtered and over-limit
     * results too; it starts at -1 so the first result gets index 0.
     */
    private int resultCount = -1;

    public SearchParser(Context context, ContentResolver resolver, InputStream in, Mailbox mailbox,
            Account account) throws IOException {
        super(in);
        this.context = context;
        this.resolver = resolver;
        this.mMailbox = mailbox;
        this.mAccount = account;
    }

    private boolean parseSearchStore() throws IOException {
        while (this.nextTag(973) != 3) {
            if (this.tag == 967) {
                this.parseStore();
                continue;
            }
            this.skipTag();
        }
        return false;
    }

    private boolean parseResult(EmailSyncParser emailSyncParser, ArrayList<ContentProviderOperation> arrayList)
            throws IOException {
        LogUtils.i("SearchParser", "parseResult->start");
        EmailContent.Message message = new EmailContent.Message();
        while (this.nextTag(974) != 3) {
            if (this.tag == 16 || this.tag == 18) {
                this.getValue();
                continue;
            } else if (this.tag == 984) {
                message.protocolSearchInfo = this.getValue();
                continue;
            } else if (this.tag == 975) {
                LogUtils.i("SearchParser", "parseResult->Tags.SEARCH_PROPERTIES");
                ++this.resultCount;
                message.accountKey = this.mAccount.id;
                message.mailboxKey = this.mMailbox.id;
                message.flagLoaded = 1;
                // addData fills message from the 975 block; the pushTag before it and the popTag
                // after it are paired across the two parsers, so removing either one unbalances
                // their tag nesting.
                emailSyncParser.pushTag(this.tag);
                emailSyncParser.addData(message, this.tag);
                LogUtils.i("SearchParser", "parseResult->Tags.SEARCH_PROPERTIES - after addData; "
                        + "EmailSyncParser.tag:" + emailSyncParser.tag + " ;SearchParser.tag:"
                        + this.tag);

                this.popTag();
                // Only sort type 5 builds a sort value from the address fields, and those fields
                // are set only after addData.
                if (5 == Search.getSortType()) {
                    message.sortValue = SortValuesBuildUtils.buildSortValue(
                            Search.getSortType(), message.from, message.to, message.cc,
                            message.bcc);
                }
                // Filtered or over-limit messages are parsed but neither saved nor counted;
                // resultCount has already advanced, so indexes stay aligned with the order of
                // results in the response.
                if (Search.isFiltered(message.displayName) || Search.getResultCount() >=
                        Search.getMaxResultCount()) {
                    continue;
                }
                message.addSaveOps(arrayList);
                Search.increaseResultCount();
                // Records the index of the result that filled the limit; e.g. with a maximum of 10
                // and two earlier results filtered, the tenth saved message is the twelfth result,
                // index 11.
                if (Search.getResultCount() == Search.getMaxResultCount()) {
                    Search.setLastResultIndex(this.resultCount);
                }
            } else {
                this.skipTag();
            }
        }
        return false;
    }

    private boolean parseStore() throws IOException {
        EmailSyncParser emailSyncParser = new EmailSyncParser(this, this.context, this.resolver,
                this.mMailbox, this.mAccount);
        // Pending save operations for this store, shared by all of its results and flushed in
        // batches.
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<ContentProviderOperation>();
        while (this.nextTag(967) != 3) {
            if (this.tag == 972) {
                this.getValue();
                continue;
            }
            if (this.tag == 976) {
                this.totalCount = this.getValueInt();
                continue;
            }
            if (this.tag == 974) {
                // Once the shared count has reached the maximum, whole results are skipped without
                // being parsed.
                if (Search.getResultCount() < Search.getMaxResultCount()) {
                    this.parseResult(emailSyncParser, arrayList);
                } else {
                    this.skipTag();
                }
                // The size check runs only after each whole result, so a flushed batch can exceed
                // 40 by up to one result's operations.
                if (arrayList.size() > 40) {
                    LogUtils.i("SearchParser", "parseStore,SEARCH_RESULT -applyBatchToDb");
                    this.applyBatchToDb(arrayList, this.resolver);
                    arrayList.clear();
                }
                continue;
            }
            this.skipTag();
        }
        LogUtils.i("SearchParser", "parseStore->out while, applyBatchToDb");
        // Applies whatever remains after the last result; applyBatchToDb returns at once on an
        // empty list.
        this.applyBatchToDb(arrayList, this.resolver);
        arrayList.clear();
        return false;
    }

    /**
     * Failures are only logged: that batch is not saved, parsing continues, and the caller clears
     * the list either way.
     */
    private void applyBatchToDb(ArrayList<ContentProviderOperation> arrayList,
                                ContentResolver contentResolver) {
        if (arrayList.size() == 0) {
            return;
        }
        try {
            LogUtils.d("SearchParser", "applyBatchToDb...");
            contentResolver.applyBatch("com.android.email.provider", arrayList);
            LogUtils.i("SearchParser", "applyBatchToDb ->Saved " + arrayList.size() + " " +
                    "search results");
        } catch (Exception exception) {
            LogUtils.w("SearchParser",
                    "applyBatchToDb->Exception while saving search results. ops.size:"
                            + arrayList.size());
        }
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Throws IOException if the first tag is not 965 and otherwise returns false; callers read the
     * outcome from getTotalCount, the stored messages and the Search counters.
     */
    public boolean parseResponse() throws IOException {
        if (this.nextTag(0) != 965) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (this.tag == 972) {
                this.getValue();
                continue;
            }
            if (this.tag == 973) {
                this.parseSearchStore();
                continue;
            }
            this.skipTag();
        }
        return false;
    }
}
