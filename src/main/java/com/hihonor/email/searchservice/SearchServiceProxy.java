package com.hihonor.email.searchservice;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.hihonor.mail.utils.SearchHelper.AggregationSearchParams;
import com.hihonor.mail.utils.SearchHelper.SearchUriParams;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.kit.SearchServiceClient;
import com.hihonor.searchservice.tool.SearchServiceTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.CountRequest;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.response.CountResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.UpdateResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchServiceProxy {
    private static final List<String> indexedFields = Arrays.asList("identifier",
            "uimessage", "subTitle", "snippet", "dateCreate", "flagAttachment",
            "syncData", "emailPriority", "flagRead", "flagSeen", "flagFavorite",
            "flags", "accountKey", "senderEmail", "senderName",
            "recipientEmail", "recipientName", "ccEmail", "ccName",
            "bccEmail", "bccName", "mailboxKey", "flagAllAttachmentInline",
            "referencesIds", "aggregationId", "security", "chatId",
            "flagLoaded", "title", "subtitleSubject");
    /**
     * getInstance creates this once. The Context from the first call is kept in this static field.
     */
    private static SearchServiceProxy instance;
    /**
     * This is static but set in the constructor, so it holds the result from when the singleton
     * was built. search and searchEmail re-check support on every call instead.
     */
    private static boolean searchSupported;
    private static int fromOffset = 0;
    /**
     * These are never changed here, so every searchEmail request is sent with offset 0 and size
     * 1500.
     */
    private static int pageSize = 1500;
    private SearchServiceClient client;
    private Context context;

    public SearchServiceProxy(Context context) {
        this.context = context;
        client = new SearchServiceClient(context);
        searchSupported = checkServiceSupport();
    }

    /**
     * Synchronized so that concurrent first calls create only one proxy. Context arguments from
     * later calls are ignored.
     */
    public static synchronized SearchServiceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new SearchServiceProxy(context);
        }
        return instance;
    }

    private boolean checkServiceSupport() {
        if (client != null && SearchServiceTool.a(context)) {
            return true;
        }
        LogUtils.e("SearchServiceProxy", "not support searchservice");
        return false;
    }

    public SearchResponse search(SearchRequest request) {
        if (!checkServiceSupport()) {
            return SearchResponse.i(builder -> builder.p(false));
        }
        return client.f(request);
    }

    /**
     * The support check runs before the null check. An unsupported service gives a response built
     * with p(false), even for null params. Null params on a supported service give null. The text
     * query is added only when the params report a non-empty query, but the filter query is always
     * added.
     */
    public SearchResponse searchEmail(SearchUriParams searchUriParams) {
        LogUtils.i("SearchServiceProxy", "start searchEmail.");
        if (!checkServiceSupport()) {
            return SearchResponse.i(builder -> builder.p(false));
        }
        if (searchUriParams == null) {
            LogUtils.i("SearchServiceProxy", "searchUriParams is null");
            return null;
        }
        BoolQuery.Builder builder = new BoolQuery.Builder();
        if (!searchUriParams.isQueryEmpty()) {
            Query searchQuery = SearchQueryUtils.buildSearchQuery(searchUriParams.getSearchType(),
                    searchUriParams.getQuery());
            builder.s(searchQuery);
        }
        Query filterQuery = SearchQueryUtils.buildFilterQuery(context, searchUriParams.getMailboxId(),
                searchUriParams.getAccountId());
        builder.s(filterQuery);

        // Aggregation searches add one more clause on aggregationId, taken from the params.
        if (searchUriParams instanceof AggregationSearchParams) {
            builder.t(innerBuilder -> innerBuilder.Y(qt -> qt
                    .H("aggregationId")
                    .K(((AggregationSearchParams) searchUriParams).getAggregationId())));
        }
        // Sorts descending by dateCreate.
        SortOptions sortOptions = new SortOptions.Builder()
                .p(qb -> qb.l("dateCreate").m(SortOrder.DESC))
                .build();

        SearchRequest searchRequest = SearchRequest.i(qb -> qb
                .I(Arrays.asList("com.hihonor.email"))
                .W(indexedFields)
                .N(builder.build().f())
                .P(searchUriParams.getQuery())
                .T(sortOptions)
                .F(fromOffset)
                .S(pageSize));
        SearchResponse response = client.f(searchRequest);
        LogUtils.i("SearchServiceProxy", "search data :" + response.c() + " , total:" + response.f().size());
        return response;
    }

    /**
     * count, deleteByQuery, createIndex and the update methods call the client without the support
     * check that search uses.
     */
    public CountResponse count(CountRequest request) {
        return client.c(request);
    }

    /**
     * Returns true only for a non-null response whose c() is true and whose f() list is empty.
     */
    public boolean deleteByQuery(String index, Query query) {
        DeleteResponse deleteResponse = client.s0(index, query);
        if (deleteResponse == null
                || !deleteResponse.c()
                || deleteResponse.f().size() > 0) {
            if (deleteResponse != null) {
                LogUtils.w("SearchServiceProxy", "delete fail size:%d", deleteResponse.f().size());
            }
            return false;
        }
        return true;
    }

    public Boolean createIndex(String index, List<IndexForm> indexForms, int version) {
        Response response = client.U0(index, indexForms, version);
        if (response == null) {
            return false;
        }
        return response.c();
    }

    /**
     * On a null response, or when c() is false, the whole input list comes back unchanged.
     * Otherwise only the entries whose identifier appears in the response list are returned.
     */
    public List<IndexData> updateIndexData(String index, List<IndexData> indexDataList) {
        UpdateResponse updateResponse = client.V0(index, indexDataList);
        if (updateResponse == null || !updateResponse.c()) {
            LogUtils.i("SearchServiceProxy", "update response is null or fail");
            return indexDataList;
        }
        return filterByIdentifiers(updateResponse.f(), indexDataList);
    }

    /**
     * Results follow the order of identifiers, and a duplicate in either list is added once per
     * match. Every IndexData must carry a non-null "identifier" value.
     */
    private List<IndexData> filterByIdentifiers(List<String> identifiers, List<IndexData> indexDataList) {
        List<IndexData> filteredIndex = new ArrayList<>();
        if (identifiers.isEmpty()) {
            return filteredIndex;
        }
        for (String identifier : identifiers) {
            for (IndexData indexData : indexDataList) {
                String indexIdentifier = indexData.j("identifier");
                if (indexIdentifier.equals(identifier)) {
                    filteredIndex.add(indexData);
                }
            }
        }
        return filteredIndex;
    }

    /**
     * Checks the index form version held by the search service.
     *
     * @return Is the form version the same as the local definition.
     */
    public boolean checkIndexFormVersion() {
        // A null response, c() being false, or any version other than 3 all return false.
        final int localFormVersion = 3;
        GetFormResponse getFromIndexResponse = client.u0("com.hihonor.email");
        if (getFromIndexResponse == null
                || !getFromIndexResponse.c()
                || getFromIndexResponse.f() != localFormVersion) {
            LogUtils.i("SearchServiceProxy", "new index form version: " + localFormVersion);
            if (getFromIndexResponse != null) {
                LogUtils.i("SearchServiceProxy", "old index form version: " + getFromIndexResponse.f());
            }
            return false;
        }
        return true;
    }

    public void updateIndexValue(String index, String identifier, int clickCount) {
        client.t0(index, identifier, clickCount, null);
    }

    public boolean isSearchSupported() {
        return searchSupported;
    }

    public void closeClient() {
        client.K();
    }
}
