package com.hihonor.email.searchservice;

import android.content.Context;

import com.hihonor.emailcommon.providers.VipMemberCache;
import com.hihonor.emailcommon.utility.HanziToPinyin;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Static helpers that build the filter and text query trees that SearchServiceProxy.searchEmail
 * combines into one search request.
 */
public class SearchQueryUtils {
    // Account key that stands for all accounts; no account filter is added for it.
    private static final long COMBINED_ACCOUNT_ID = 1152921504606846976L;
    /**
     * These are the fields for searchType 0. The name lists below are subsets of these and only
     * feed the extra contains clauses.
     */
    private static final List<String> allSearchFields = Arrays.asList("recipientEmail", "recipientName",
            "senderEmail", "senderName", "ccEmail", "bccEmail", "bccName",
            "ccName", "subTitle", "description", "snippet");
    private static final List<String> nameSearchFields = Arrays.asList("recipientName",
            "senderName", "bccName", "ccName");
    private static final List<String> subTitleFields = Arrays.asList("subTitle");
    private static final List<String> senderFields = Arrays.asList("senderEmail", "senderName");
    private static final List<String> senderNameFields = Arrays.asList("senderName");
    private static final List<String> recipientFields = Arrays.asList("recipientEmail", "recipientName",
            "ccEmail", "ccName", "bccEmail", "bccName");
    private static final List<String> recipientNameFields = Arrays.asList("recipientName", "bccName", "ccName");
    /**
     * These are not final but are never reassigned here. Unread filters always use 0 for flagRead,
     * and favorite filters always use 1 for flagFavorite.
     */
    private static int readFlagValue = 0;
    private static int favoriteFlagValue = 1;

    /**
     * Maps a mailbox id to filter clauses. Only ids -3, -4 and -18 add an account filter, and only
     * when accountKey is not COMBINED_ACCOUNT_ID. Every other branch ignores accountKey. Any id
     * not listed is used directly as a mailboxKey value.
     */
    public static Query buildFilterQuery(Context context, long mailboxId, long accountKey) {
        BoolQuery.Builder filterBuilder = new BoolQuery.Builder();
        if (mailboxId == -5) {
            filterBuilder.s(mailboxType3Query());
        } else if (mailboxId == -2) {
            filterBuilder.s(rootMailboxQuery());
        } else if (mailboxId == -6) {
            filterBuilder.s(mailboxTypeFourQuery());
        } else if (mailboxId == -7) {
            filterBuilder.s(mailboxTypeFiveQuery());
        } else if (mailboxId == -8) {
            filterBuilder.s(mailboxTypeSixQuery());
        } else if (mailboxId == -3) {
            filterBuilder.s(unreadInboxQuery());
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.s(accountKeyQuery(accountKey));
            }
        } else if (mailboxId == -4) {
            filterBuilder.s(favoriteOrLoadedQuery());
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.s(accountKeyQuery(accountKey));
            }
        } else if (mailboxId == -17) {
            filterBuilder.s(vipQuery(context));
        } else if (mailboxId == -18) {
            filterBuilder.s(vipQuery(context));
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.s(accountKeyQuery(accountKey));
            }
        } else {
            filterBuilder.s(mailboxKeyQuery(mailboxId));
        }
        return filterBuilder.build().f();
    }

    /**
     * Combines mailbox_type 0 with the shared flagLoaded clause.
     */
    private static Query rootMailboxQuery() {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        Query flagLoadedQuery = loadedFlagQuery();
        Query mailboxZeroRootQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(0L)));
        return boolQueryBuilder
                .s(flagLoadedQuery)
                .s(mailboxZeroRootQuery)
                .build().f();
    }

    private static Query mailboxKeyQuery(long mailboxId) {
        return Query.j(qb -> qb.Y(qt -> qt
                .H("mailboxKey")
                .J(mailboxId)));
    }

    private static Query mailboxTypeFiveQuery() {
        return Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(5L)));
    }

    private static Query mailboxTypeSixQuery() {
        return Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(6L)));
    }

    private static Query mailboxType3Query() {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        Query flagLoadedQuery = loadedFlagQuery();
        Query mailboxTypeQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(3L)));
        return boolQueryBuilder
                .s(flagLoadedQuery)
                .s(mailboxTypeQuery)
                .build().f();
    }

    /**
     * The root, type-3, unread, favorite and VIP filters all share this clause, so changing the
     * accepted values 2 and 1 changes every one of them.
     */
    private static Query loadedFlagQuery() {
        return Query.j(qb -> qb.a0(qt -> qt
                .H("flagLoaded")
                .J(FieldValue.f(2L), FieldValue.f(1L))));
    }

    private static Query unreadInboxQuery() {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        Query fReadQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("flagRead")
                .J(readFlagValue)));
        Query mailboxTypeZeroQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(0L)));
        return boolQueryBuilder
                .s(fReadQuery)
                .s(loadedFlagQuery())
                .s(mailboxTypeZeroQuery)
                .build().f();
    }

    /**
     * The mailbox-type clause (types 6, 3 and 4) is added through u, while the favorite and
     * flagLoaded clauses are added through s. Keep that split when editing.
     */
    private static Query favoriteOrLoadedQuery() {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        Query fFavoriteQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("flagFavorite")
                .J(favoriteFlagValue)));
        Query mailboxTypesQuery = Query.j(qb -> qb.a0(qt -> qt
                .H("mailbox_type")
                .J(FieldValue.f(6L), FieldValue.f(3L), FieldValue.f(4L))));
        return boolQueryBuilder
                .s(fFavoriteQuery)
                .s(loadedFlagQuery())
                .u(mailboxTypesQuery)
                .build().f();
    }

    private static Query mailboxTypeFourQuery() {
        return Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(4L)));
    }

    /**
     * Builds one sender clause per VIP address in an inner builder, then nests the result as a
     * single clause beside flagLoaded and mailbox_type 0. With no VIP addresses, the inner builder
     * gets no clauses. The VIP emails are read again on every call.
     */
    private static Query vipQuery(Context context) {
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        Query mailboxTypeZeroQuery = Query.j(qb -> qb.Y(qt -> qt
                .H("mailbox_type")
                .J(0L)));
        HashSet<String> vips = VipMemberCache.getVipEmails(context);
        BoolQuery.Builder boolQueryBuilderInner = new BoolQuery.Builder();
        for (String vip : vips) {
            Query senderEmailLowerQuery = Query.j(qb -> qb.Y(qt -> qt
                    .H("senderEmailLower")
                    .B(true)
                    .K(vip)));
            boolQueryBuilderInner.w(senderEmailLowerQuery);
        }
        return boolQueryBuilder
                .s(boolQueryBuilderInner.build().f())
                .s(loadedFlagQuery())
                .s(mailboxTypeZeroQuery)
                .build().f();
    }

    private static Query accountKeyQuery(long accountKey) {
        return Query.j(qb -> qb.Y(qt -> qt
                .H("accountKey")
                .J(accountKey)));
    }

    /**
     * Type 0 searches every field, type 1 only subTitle, type 2 the sender fields, and type 3 the
     * recipient, cc and bcc fields. Type 1 gets no contains clause because subTitleFields holds no
     * name field. Any other type returns a bool query built with no clauses.
     */
    public static Query buildSearchQuery(int searchType, String searchText) {
        Query searchTextQuery;
        Query nameQuery;
        Query pinyinQuery;
        BoolQuery.Builder boolQueryBuilder = new BoolQuery.Builder();
        if (searchType == 0) {
            searchTextQuery = textSearchQuery(allSearchFields, searchText);
            nameQuery = containsAnyQuery(nameSearchFields, searchText);
            pinyinQuery = pinyinSearchQuery(allSearchFields, searchText);
            boolQueryBuilder
                    .w(searchTextQuery)
                    .w(nameQuery)
                    .w(pinyinQuery);
        } else if (searchType == 1) {
            searchTextQuery = textSearchQuery(subTitleFields, searchText);
            pinyinQuery = pinyinSearchQuery(subTitleFields, searchText);
            boolQueryBuilder
                    .w(searchTextQuery)
                    .w(pinyinQuery);
        } else if (searchType == 2) {
            searchTextQuery = textSearchQuery(senderFields, searchText);
            nameQuery = containsAnyQuery(senderNameFields, searchText);
            pinyinQuery = pinyinSearchQuery(senderFields, searchText);
            boolQueryBuilder
                    .w(searchTextQuery)
                    .w(nameQuery)
                    .w(pinyinQuery);
        } else if (searchType == 3) {
            searchTextQuery = textSearchQuery(recipientFields, searchText);
            nameQuery = containsAnyQuery(recipientNameFields, searchText);
            pinyinQuery = pinyinSearchQuery(recipientFields, searchText);
            boolQueryBuilder
                    .w(searchTextQuery)
                    .w(nameQuery)
                    .w(pinyinQuery);
        }
        return boolQueryBuilder.build().f();
    }

    private static Query containsAnyQuery(List<String> fields, String searchText) {
        BoolQuery.Builder builder = new BoolQuery.Builder();
        for (String field : fields) {
            addContainsClause(builder, searchText, field);
        }
        return builder.build().f();
    }

    /**
     * searchText must be non-null. Text containing spaces becomes one clause per space-separated
     * word, e.g. "ann smith" gives clauses for "ann" and "smith". Text without spaces gives a
     * single clause over all fields.
     */
    private static Query textSearchQuery(List<String> fields, String searchText) {
        if (searchText.contains(" ")) {
            BoolQuery.Builder builder = new BoolQuery.Builder();
            List<String> keys = Arrays.asList(searchText.split(" "));
            for (String key : keys) {
                builder.t(qb -> qb.u(qt -> qt
                        .p(fields)
                        .q(key)));
            }
            return builder.build().f();
        }
        return Query.j(qb -> qb.u(qt -> qt
                .p(fields)
                .q(searchText)));
    }

    private static Query pinyinSearchQuery(List<String> fields, String searchText) {
        // The text is converted once and the result is reused, so every field gets the same pinyin
        // string.
        String pinyinString = HanziToPinyin.getInstance().getPinyin(searchText);
        BoolQuery.Builder builder = new BoolQuery.Builder();
        for (String fieldName : fields) {
            addPinyinMatch(builder, pinyinString, fieldName);
        }
        return builder.build().f();
    }

    private static void addPinyinMatch(BoolQuery.Builder builder, String pinyinString, String fieldName) {
        builder.x(qb -> qb.M(qt -> {
            return qt
                    .H(fieldName)
                    .K(0)
                    .y(true)
                    .F("standardAnalyzer")
                    .I(pinyinString);
        }));
    }

    private static void addContainsClause(BoolQuery.Builder builder, String searchText, String fieldName) {
        builder.w(Query.j(qb -> qb.s(qt -> qt
                .H(fieldName)
                .J(searchText)
                .x(false)
                .B(true))));
    }
}
