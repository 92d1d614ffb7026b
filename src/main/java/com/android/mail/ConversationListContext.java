package com.android.mail;

import android.content.UriMatcher;
import android.os.Bundle;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.google.common.base.Preconditions;
import com.hihonor.mail.utils.SearchHelper;

/**
 * A ConversationListContext provides basic information about a list
 * of conversations, typically used to display that list of
 * conversations to the user. There are three fields that, when combined,
 * define the list of conversations:<br>
 *
 * <ul>
 * <li>The account, returned by {@link #account}.</li>
 * <li>The folder within the account, returned by {@link #folder}.</li>
 * <li>The query that defines which conversations within the folder
 *     should be used, returned by {@link #query}, or
 *     <code>null</code> to use all of the conversations within
 *     the specified folder.
 * </ul>
 */
public class ConversationListContext {

    /**
     * The account in which the conversations will be displayed.
     */
    public final Account account;
    /**
     * The query string used to filter the conversations (used for search)
     * may be null
     */
    public final String query;
    /** may be null */
    public final Folder folder;

    /**
     * Any field may be null. A null query means every conversation in the folder is used.
     */
    private ConversationListContext(final Account acct, final String query, final Folder folder) {
        this.account = acct;
        this.query = query;
        this.folder = folder;
    }

    /**
     * The keys must match those written by toBundle(). A missing key yields a null field rather
     * than an error.
     */
    public static ConversationListContext fromBundle(final Bundle context) {
        final Account acct = (Account) context.getParcelable("account");
        final Folder folder = (Folder) context.getParcelable("folder");

        return new ConversationListContext(acct, context.getString("query"), folder);
    }

    public static ConversationListContext create(final Account account, final Folder folder) {
        // A null query selects every conversation in the folder.
        return new ConversationListContext(account, null, folder);
    }

    public static ConversationListContext createWithQuery(final Account account, final Folder folder,
            final String query) {
        // A search context requires a query: a null query throws NullPointerException here, so
        // toBundle() later writes a non-null "query".
        return new ConversationListContext(account, Preconditions.checkNotNull(query), folder);
    }

    /**
     * Returns true if this service is searchable, false if not.
     */
    public static final boolean isSearchAvailable(final ConversationListContext context) {
        // The result depends only on SearchHelper, so it is the same for every context passed in.
        return SearchHelper.isSearchSupported();
    }

    /**
     * Saves this object in a {@link Bundle}. To restore an object
     * from a bundle, use {@link #fromBundle(Bundle)}.
     */
    public Bundle toBundle() {
        // The key names are shared with fromBundle(); renaming one side breaks the round trip.
        final Bundle result = new Bundle();

        result.putParcelable("account", account);
        result.putString("query", query);

        result.putParcelable("folder", folder);

        return result;
    }
    /**
     * Lookups that match no registered pattern return NO_MATCH (-1).
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    private static final int FOLDER_CONVERSATIONS = 0;
    static {
        // Matches paths such as account/5/folder/inbox on the given authority and maps them to
        // FOLDER_CONVERSATIONS.
        URI_MATCHER.addURI("com.android.mail.providers", "account/*/folder/*", FOLDER_CONVERSATIONS);
    }
}
