/*
 * Builds the two query trees used by mail search: buildFilterQuery turns a mailbox id and an
 * account key into the filter part, and buildSearchQuery turns a search type and text into the
 * text part. Each public method puts together private leaf builders, each making one term, terms,
 * contains, default or phonetic match-phrase clause, and nests them in bool queries through must,
 * should or mustNot. The class keeps no state beyond constant field lists and two static flag
 * values, so its methods can be called in any order. vipQuery is the only path that reads outside
 * data, from VipMemberCache through the given Context.
 */
package com.hihonor.email.searchservice;

import android.content.Context;

import com.hihonor.emailcommon.providers.VipMemberCache;
import com.hihonor.emailcommon.utility.HanziToPinyin;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SearchQueryUtils {
    // Account key that stands for all accounts; no account filter is added for it.
    private static final long COMBINED_ACCOUNT_ID = 1152921504606846976L;
    /**
     * Field set for searchType 0. Text and phonetic matches run across all of these, while the
     * contains match uses only the name subset below.
     */
    private static final List<String> allSearchFields = Arrays.asList("recipientEmail", "recipientName",
            "senderEmail", "senderName", "ccEmail", "bccEmail", "bccName",
            "ccName", "subTitle", "description", "snippet");
    /**
     * Name fields that also get a case-insensitive contains clause for searchType 0.
     */
    private static final List<String> nameSearchFields = Arrays.asList("recipientName",
            "senderName", "bccName", "ccName");
    private static final List<String> subTitleFields = Arrays.asList("subTitle");
    private static final List<String> senderFields = Arrays.asList("senderEmail", "senderName");
    private static final List<String> senderNameFields = Arrays.asList("senderName");
    /**
     * Field set for searchType 3, covering the recipient, cc and bcc address and name fields.
     */
    private static final List<String> recipientFields = Arrays.asList("recipientEmail", "recipientName",
            "ccEmail", "ccName", "bccEmail", "bccName");
    private static final List<String> recipientNameFields = Arrays.asList("recipientName", "bccName", "ccName");
    /**
     * Term value compared against flagRead in unreadInboxQuery; favoriteFlagValue below is
     * compared against flagFavorite in favoriteOrLoadedQuery.
     */
    private static int readFlagValue = 0;
    private static int favoriteFlagValue = 1;

    /**
     * Picks exactly one branch by mailboxId and wraps the result in one bool query of must
     * clauses. The ids -2 to -8, -17 and -18 get their own clauses, and any other value, including
     * other negatives, is used as a real mailboxKey. Only -3, -4 and -18 add an account filter,
     * and only when accountKey differs from COMBINED_ACCOUNT_ID. Example: mailboxId -3 with
     * accountKey 7 gives must(unread clause) plus must(accountKey 7).
     */
    public static Query buildFilterQuery(Context context, long mailboxId, long accountKey) {
        BoolQuery$Builder filterBuilder = new BoolQuery$Builder();
        if (mailboxId == -5) {
            filterBuilder.must(mailboxType3Query());
        } else if (mailboxId == -2) {
            filterBuilder.must(rootMailboxQuery());
        } else if (mailboxId == -6) {
            filterBuilder.must(mailboxTypeFourQuery());
        } else if (mailboxId == -7) {
            filterBuilder.must(mailboxTypeFiveQuery());
        } else if (mailboxId == -8) {
            filterBuilder.must(mailboxTypeSixQuery());
        } else if (mailboxId == -3) {
            filterBuilder.must(unreadInboxQuery());
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.must(accountKeyQuery(accountKey));
            }
        } else if (mailboxId == -4) {
            filterBuilder.must(favoriteOrLoadedQuery());
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.must(accountKeyQuery(accountKey));
            }
        } else if (mailboxId == -17) {
            // -17 and -18 share the VIP clause and differ only in the account filter that -18
            // adds.
            filterBuilder.must(vipQuery(context));
        } else if (mailboxId == -18) {
            filterBuilder.must(vipQuery(context));
            if (accountKey != COMBINED_ACCOUNT_ID) {
                filterBuilder.must(accountKeyQuery(accountKey));
            }
        } else {
            // Fallback: an unmatched id such as 42 becomes a term on mailboxKey 42, with no
            // account filter.
            filterBuilder.must(mailboxKeyQuery(mailboxId));
        }
        return filterBuilder.build().toQuery();
    }

    /**
     * Used for mailboxId -2. It requires mailbox_type 0 and a flagLoaded value of 1 or 2.
     */
    private static Query rootMailboxQuery() {
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        Query flagLoadedQuery = loadedFlagQuery();
        Query mailboxZeroRootQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(0L)));
        return boolQueryBuilder
                .must(flagLoadedQuery)
                .must(mailboxZeroRootQuery)
                .build().toQuery();
    }

    private static Query mailboxKeyQuery(long mailboxId) {
        return Query.create(qb -> qb.term(qt -> qt
                .setField("mailboxKey")
                .setLongValue(mailboxId)));
    }

    /**
     * Unlike the type 0 and type 3 filters, the type 4, 5 and 6 filters carry no flagLoaded
     * clause, so they match whatever that flag holds.
     */
    private static Query mailboxTypeFiveQuery() {
        return Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(5L)));
    }

    private static Query mailboxTypeSixQuery() {
        return Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(6L)));
    }

    /**
     * Used for mailboxId -5. It has the same loaded-flag requirement as rootMailboxQuery, but with
     * mailbox_type 3.
     */
    private static Query mailboxType3Query() {
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        Query flagLoadedQuery = loadedFlagQuery();
        Query mailboxTypeQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(3L)));
        return boolQueryBuilder
                .must(flagLoadedQuery)
                .must(mailboxTypeQuery)
                .build().toQuery();
    }

    /**
     * Terms clause that matches when flagLoaded equals 2 or 1. Every filter that needs it shares
     * this builder, so changing the accepted values changes all of them at once.
     */
    private static Query loadedFlagQuery() {
        return Query.create(qb -> qb.terms(qt -> qt
                .setField("flagLoaded")
                .addTerms(FieldValue.ofLong(2L), FieldValue.ofLong(1L))));
    }

    /**
     * Used for mailboxId -3. flagRead equal to readFlagValue, a loaded flag and mailbox_type 0
     * must all hold together.
     */
    private static Query unreadInboxQuery() {
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        Query fReadQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("flagRead")
                .setLongValue(readFlagValue)));
        Query mailboxTypeZeroQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(0L)));
        return boolQueryBuilder
                .must(fReadQuery)
                .must(loadedFlagQuery())
                .must(mailboxTypeZeroQuery)
                .build().toQuery();
    }

    /**
     * The mailbox-type clause (types 6, 3 and 4) is added through mustNot, while the favorite and
     * flagLoaded clauses are added through must. Keep that split when editing.
     */
    private static Query favoriteOrLoadedQuery() {
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        Query fFavoriteQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("flagFavorite")
                .setLongValue(favoriteFlagValue)));
        // One terms clause lists all three excluded types, so under mustNot a document with any
        // one of them is dropped.
        Query mailboxTypesQuery = Query.create(qb -> qb.terms(qt -> qt
                .setField("mailbox_type")
                .addTerms(FieldValue.ofLong(6L), FieldValue.ofLong(3L), FieldValue.ofLong(4L))));
        return boolQueryBuilder
                .must(fFavoriteQuery)
                .must(loadedFlagQuery())
                .mustNot(mailboxTypesQuery)
                .build().toQuery();
    }

    private static Query mailboxTypeFourQuery() {
        return Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(4L)));
    }

    private static Query vipQuery(Context context) {
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        Query mailboxTypeZeroQuery = Query.create(qb -> qb.term(qt -> qt
                .setField("mailbox_type")
                .setLongValue(0L)));
        // The VIP addresses are read when the query is built, so later changes to the cache need a
        // new query. Each address becomes one case-insensitive should clause on senderEmailLower.
        HashSet<String> vips = VipMemberCache.queryVipAddresses(context);
        BoolQuery$Builder boolQueryBuilderInner = new BoolQuery$Builder();
        for (String vip : vips) {
            Query senderEmailLowerQuery = Query.create(qb -> qb.term(qt -> qt
                    .setField("senderEmailLower")
                    .setCaseInsensitive(true)
                    .setStringValue(vip)));
            boolQueryBuilderInner.should(senderEmailLowerQuery);
        }
        // The inner should-group sits as one must clause beside the loaded-flag and mailbox_type 0
        // clauses, so the sender alternatives are grouped first and then combined with the rest.
        return boolQueryBuilder
                .must(boolQueryBuilderInner.build().toQuery())
                .must(loadedFlagQuery())
                .must(mailboxTypeZeroQuery)
                .build().toQuery();
    }

    private static Query accountKeyQuery(long accountKey) {
        return Query.create(qb -> qb.term(qt -> qt
                .setField("accountKey")
                .setLongValue(accountKey)));
    }

    /**
     * Joins up to three alternatives as should clauses: a default text query, a case-insensitive
     * contains query on name fields, and a phonetic pinyin phrase query. Type 1 searches only
     * subTitle and has no contains part. Any searchType outside 0 to 3 adds no clauses and returns
     * an empty bool query. searchText must be non-null, because textSearchQuery calls contains on
     * it.
     */
    public static Query buildSearchQuery(int searchType, String searchText) {
        Query searchTextQuery;
        Query nameQuery;
        Query pinyinQuery;
        BoolQuery$Builder boolQueryBuilder = new BoolQuery$Builder();
        if (searchType == 0) {
            searchTextQuery = textSearchQuery(allSearchFields, searchText);
            nameQuery = containsAnyQuery(nameSearchFields, searchText);
            pinyinQuery = pinyinSearchQuery(allSearchFields, searchText);
            boolQueryBuilder
                    .should(searchTextQuery)
                    .should(nameQuery)
                    .should(pinyinQuery);
        } else if (searchType == 1) {
            searchTextQuery = textSearchQuery(subTitleFields, searchText);
            pinyinQuery = pinyinSearchQuery(subTitleFields, searchText);
            boolQueryBuilder
                    .should(searchTextQuery)
                    .should(pinyinQuery);
        } else if (searchType == 2) {
            searchTextQuery = textSearchQuery(senderFields, searchText);
            nameQuery = containsAnyQuery(senderNameFields, searchText);
            pinyinQuery = pinyinSearchQuery(senderFields, searchText);
            boolQueryBuilder
                    .should(searchTextQuery)
                    .should(nameQuery)
                    .should(pinyinQuery);
        } else if (searchType == 3) {
            searchTextQuery = textSearchQuery(recipientFields, searchText);
            nameQuery = containsAnyQuery(recipientNameFields, searchText);
            pinyinQuery = pinyinSearchQuery(recipientFields, searchText);
            boolQueryBuilder
                    .should(searchTextQuery)
                    .should(nameQuery)
                    .should(pinyinQuery);
        }
        return boolQueryBuilder.build().toQuery();
    }

    /**
     * Adds one contains clause per field, all as should alternatives in a single bool query.
     */
    private static Query containsAnyQuery(List<String> fields, String searchText) {
        BoolQuery$Builder builder = new BoolQuery$Builder();
        for (String field : fields) {
            addContainsClause(builder, searchText, field);
        }
        return builder.build().toQuery();
    }

    /**
     * Text with spaces is split on single spaces, and each piece becomes a must clause across all
     * the given fields, so every word has to be found, though each may be in a different field.
     * Example: "alice report" gives must(alice) and must(report). split keeps empty pieces between
     * spaces that follow one another, so "a  b" gives "a", "" and "b", each sent as a clause.
     */
    private static Query textSearchQuery(List<String> fields, String searchText) {
        if (searchText.contains(" ")) {
            BoolQuery$Builder builder = new BoolQuery$Builder();
            List<String> keys = Arrays.asList(searchText.split(" "));
            for (String key : keys) {
                builder.must(qb -> qb.defaults(qt -> qt
                        .setFields(fields)
                        .setQuery(key)));
            }
            return builder.build().toQuery();
        }
        return Query.create(qb -> qb.defaults(qt -> qt
                .setFields(fields)
                .setQuery(searchText)));
    }

    /**
     * The whole search text, spaces included, is converted once by HanziToPinyin and then matched
     * as a phonetic phrase in each field, as should alternatives.
     */
    private static Query pinyinSearchQuery(List<String> fields, String searchText) {
        String pinyinString = HanziToPinyin.getInstance().getPinyin(searchText);
        BoolQuery$Builder builder = new BoolQuery$Builder();
        for (String fieldName : fields) {
            addPinyinMatch(builder, pinyinString, fieldName);
        }
        return builder.build().toQuery();
    }

    /**
     * Slop 0 allows no gap or reordering between phrase tokens. Phonetic mode and standardAnalyzer
     * are set together on every clause.
     */
    private static void addPinyinMatch(BoolQuery$Builder builder, String pinyinString, String fieldName) {
        builder.should(qb -> qb.matchPhrase(qt -> {
            return qt
                    .setField(fieldName)
                    .setSlop(0)
                    .setPhonetic(true)
                    .setAnalyzer("standardAnalyzer")
                    .setQuery(pinyinString);
        }));
    }

    /**
     * Uses the whole search text without splitting, unlike textSearchQuery, and ignores case.
     */
    private static void addContainsClause(BoolQuery$Builder builder, String searchText, String fieldName) {
        builder.should(Query.create(qb -> qb.contains(qt -> qt
                .setField(fieldName)
                .setValue(searchText)
                .setOriginal(false)
                .setCaseInsensitive(true))));
    }
}
