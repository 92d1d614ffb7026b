package com.hihonor.mail.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SearchView;

import com.android.baseutils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * State of the mail search shared by the action bar, the conversation list and the search
 * views: the search type (0 all, 1 sender, 2 recipient, 3 subject), the query, the search flags,
 * highlighting of the query in results, and the search logs.
 */
public class SearchHelper {
    private static final String TAG = "EmailSearch";
    /** The longest query that the search fields take. */
    private static final int MAX_QUERY_LENGTH = 100;
    /** Query parameters of a search uri. */
    private static final String PARAM_QUERY = "query";
    private static final String PARAM_AGGREGATION_ID = "aggregationId";

    private static int searchType;
    private static int lastSearchType;
    private static String lastQuery;
    private static boolean doLocalSearch;
    private static boolean searchFlag;
    private static boolean searchOpen;
    private static boolean searchEnabled = true;
    private static int highlightColor = Color.BLUE;
    private static SearchStatus savedStatus;
    private static WeakReference<Callbacks> callbacksRef = new WeakReference<>(null);
    private static WeakReference<SearchView> searchViewRef = new WeakReference<>(null);

    /** The search bar owner, told when the search type changes. */
    public interface Callbacks {
        void onSearchTypeChanged();

        /** The query and search type shown now. */
        SearchStatus getSearchStatus();
    }

    /** A query and its search type, kept across a recreation of the search bar. */
    public static class SearchStatus {
        private final String query;
        private final int searchType;

        public SearchStatus(String query, int searchType) {
            this.query = query;
            this.searchType = searchType;
        }

        public String getQuery() {
            return query;
        }

        public int getSearchType() {
            return searchType;
        }
    }

    /** What a search of the search service asks for. */
    public static class SearchUriParams {
        private final String query;
        private final int searchType;
        private final long mailboxId;
        private final long accountId;

        public SearchUriParams(String query, int searchType, long mailboxId, long accountId) {
            this.query = query;
            this.searchType = searchType;
            this.mailboxId = mailboxId;
            this.accountId = accountId;
        }

        public String getQuery() {
            return query;
        }

        public boolean isQueryEmpty() {
            return TextUtils.isEmpty(query);
        }

        public int getSearchType() {
            return searchType;
        }

        public long getMailboxId() {
            return mailboxId;
        }

        public long getAccountId() {
            return accountId;
        }
    }

    /** A search inside one aggregation group. */
    public static class AggregationSearchParams extends SearchUriParams {
        private final String aggregationId;

        public AggregationSearchParams(String query, int searchType, long mailboxId, long accountId,
                String aggregationId) {
            super(query, searchType, mailboxId, accountId);
            this.aggregationId = aggregationId;
        }

        public String getAggregationId() {
            return aggregationId;
        }
    }

    private SearchHelper() {
    }

    /**
     * Registers the search bar. When a search was open in the bar it replaces, that bar's query
     * and type are kept for {@link #loadSearchStatus()}.
     */
    public static synchronized void registerCallbacks(Callbacks callbacks) {
        Callbacks old = callbacksRef.get();
        if (old != null && old != callbacks && searchOpen) {
            savedStatus = old.getSearchStatus();
        }
        callbacksRef = new WeakReference<>(callbacks);
    }

    /** The kept search status, once; null when none was kept. */
    public static synchronized SearchStatus loadSearchStatus() {
        SearchStatus status = savedStatus;
        savedStatus = null;
        return status;
    }

    public static void setSearchView(SearchView searchView) {
        searchViewRef = new WeakReference<>(searchView);
    }

    public static boolean isSearchSupported() {
        return searchEnabled;
    }

    public static void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
    }

    public static void setSearchOpen(boolean open) {
        searchOpen = open;
    }

    public static int getSearchType() {
        return searchType;
    }

    public static int getLastSearchType() {
        return lastSearchType;
    }

    /** Sets the type; the one before becomes the last search type. */
    public static void setSearchType(int type) {
        lastSearchType = searchType;
        searchType = type;
    }

    /** Sets the type of a restored search; the search runs again, so there is no last type. */
    public static void restoreSearchType(int type) {
        searchType = type;
        lastSearchType = -1;
    }

    /** The search type of the kept search status, or the current one. */
    public static int getSavedSearchType() {
        SearchStatus status = savedStatus;
        return status != null ? status.getSearchType() : searchType;
    }

    /** Tells the search bar that the type changed, so it searches again. */
    public static void startSearch() {
        Callbacks callbacks = callbacksRef.get();
        if (callbacks != null) {
            callbacks.onSearchTypeChanged();
        }
        lastSearchType = searchType;
    }

    /** The query in the search view, or the last query when there is no view. */
    public static String getQuery() {
        SearchView view = searchViewRef.get();
        if (view != null && view.getQuery() != null) {
            return view.getQuery().toString();
        }
        return lastQuery;
    }

    public static void setLastQuery(String query) {
        lastQuery = query;
    }

    public static boolean isDoLocalSearch() {
        return doLocalSearch;
    }

    public static void setDoLocalSearch(boolean value) {
        doLocalSearch = value;
    }

    /** Whether search results are being shown. */
    public static boolean isSearchStarted() {
        return searchFlag;
    }

    public static void setSearchFlag(boolean value) {
        searchFlag = value;
    }

    public static void resetSearchFlags() {
        doLocalSearch = false;
        searchFlag = false;
    }

    /** Back to no search: flags cleared, type "all". */
    public static void resetState() {
        resetSearchFlags();
        searchType = 0;
        lastSearchType = 0;
    }

    /** Forgets the search completely, the query included. */
    public static void reset() {
        resetState();
        lastQuery = null;
        searchOpen = false;
    }

    /** True when the uri searches inside one aggregation group. */
    public static boolean isAggregationGroupSearch(Uri uri) {
        return uri != null && uri.isHierarchical()
                && !TextUtils.isEmpty(uri.getQueryParameter(PARAM_QUERY))
                && !TextUtils.isEmpty(uri.getQueryParameter(PARAM_AGGREGATION_ID));
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    /** Search fields: one line, limited length, a search key, no full-screen editor. */
    public static void initSearchEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_QUERY_LENGTH)});
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public static void setupSearchEditText(EditText editText) {
        initSearchEditText(editText);
    }

    public static void setHighlightColor(int color) {
        highlightColor = color;
    }

    /** Colours every occurrence of the query (ignoring case) in the text. */
    private static void highlight(Spannable spannable, String query) {
        if (spannable == null || TextUtils.isEmpty(query)) {
            return;
        }
        String text = spannable.toString();
        String key = query.trim();
        if (key.isEmpty()) {
            return;
        }
        int start = indexOfIgnoreCase(text, key, 0);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), start, start + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = indexOfIgnoreCase(text, key, start + key.length());
        }
    }

    /** The first index at or after from where key occurs in text, ignoring case; -1 if none. */
    private static int indexOfIgnoreCase(String text, String key, int from) {
        for (int i = from; i <= text.length() - key.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    public static void highlightSnippet(SpannableString spannable, String snippet, Context context) {
        if (searchType == 0) {
            highlight(spannable, getQuery());
        }
    }

    public static void highlightSubject(SpannableString spannable, String subject, Context context) {
        if (searchType == 0 || searchType == 3) {
            highlight(spannable, getQuery());
        }
    }

    public static void highlightSender(SpannableString spannable, Cursor cursor, Context context) {
        if (searchType == 0 || searchType == 1) {
            highlight(spannable, getQuery());
        }
    }

    public static void highlightKeyword(SpannableString spannable, String text, Context context) {
        highlight(spannable, getQuery());
    }

    public static void highlightText(Context context, SpannableString spannable, String text, String searchText) {
        highlight(spannable, searchText);
    }

    public static void log(String tag, String message) {
        LogUtils.i(TAG, tag + ": " + message);
    }

    public static void logInfo(String tag, String message) {
        log(tag, message);
    }

    public static void logSearchView(String tag, String message) {
        log(tag, message);
    }

    public static void logWarn(String tag, String message) {
        LogUtils.w(TAG, tag + ": " + message);
    }

    public static void logWarning(String tag, String message) {
        logWarn(tag, message);
    }

    public static void logError(String tag, String message) {
        LogUtils.e(TAG, tag + ": " + message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        LogUtils.e(TAG, throwable, tag + ": " + message);
    }
}
