/*
 * Wraps a SearchServiceClient for the mail index. It builds and sends mail searches, counts
 * documents, deletes and updates index documents, sets and checks the index form version, and
 * reports clicks. Callers normally go through the synchronized getInstance, which creates one
 * shared proxy that holds the first Context given, while the static searchSupported flag is set
 * whenever a proxy is constructed. search and searchEmail check service availability again on
 * every call and return an unsuccessful response without calling the client, while the other
 * client calls run with no such check.
 */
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
import com.hihonor.smartsearch.dev.querydsl.BoolQuery$Builder;
import com.hihonor.smartsearch.dev.querydsl.CountRequest;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions$Builder;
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
    /**
     * Passed to setSource in searchEmail as the list of fields to return for each hit.
     */
    private static final List<String> indexedFields = Arrays.asList("identifier",
            "uimessage", "subTitle", "snippet", "dateCreate", "flagAttachment",
            "syncData", "emailPriority", "flagRead", "flagSeen", "flagFavorite",
            "flags", "accountKey", "senderEmail", "senderName",
            "recipientEmail", "recipientName", "ccEmail", "ccName",
            "bccEmail", "bccName", "mailboxKey", "flagAllAttachmentInline",
            "referencesIds", "aggregationId", "security", "chatId",
            "flagLoaded", "title", "subtitleSubject");
    private static SearchServiceProxy instance;
    /**
     * Static but set by every constructor call, so a second direct construction overwrites it for
     * all readers. It keeps the value found at construction even if availability changes later.
     */
    private static boolean searchSupported;
    /**
     * searchEmail always starts at offset 0 and asks for up to pageSize (1500) hits, with no way
     * to request a later page.
     */
    private static int fromOffset = 0;
    private static int pageSize = 1500;
    private SearchServiceClient client;
    private Context context;

    /**
     * Public, so instances can be made outside the singleton. Each construction creates a new
     * client and refreshes searchSupported.
     */
    public SearchServiceProxy(Context context) {
        this.context = context;
        client = new SearchServiceClient(context);
        searchSupported = checkServiceSupport();
    }

    /**
     * Later calls ignore their Context argument and return the first instance.
     */
    public static synchronized SearchServiceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new SearchServiceProxy(context);
        }
        return instance;
    }

    /**
     * Asks SearchServiceTool each time, so this reflects the current state, unlike the cached
     * searchSupported. It logs an error on every unsupported check.
     */
    private boolean checkServiceSupport() {
        if (client != null && SearchServiceTool.isSearchServiceAvailable(context)) {
            return true;
        }
        LogUtils.e("SearchServiceProxy", "not support searchservice");
        return false;
    }

    /**
     * The request is sent unchanged. The only local step is the availability check.
     */
    public SearchResponse search(SearchRequest request) {
        if (!checkServiceSupport()) {
            return SearchResponse.create(builder -> builder.setSuccessful(false));
        }
        return client.execute(request);
    }

    /**
     * The support check runs before the null check. An unsupported service gives a response built
     * with setSuccessful(false), even for null params. Null params on a supported service give
     * null. The text query is added only when the params report a non-empty query, but the filter
     * query is always added.
     */
    public SearchResponse searchEmail(SearchUriParams searchUriParams) {
        LogUtils.i("SearchServiceProxy", "start searchEmail.");
        if (!checkServiceSupport()) {
            return SearchResponse.create(builder -> builder.setSuccessful(false));
        }
        if (searchUriParams == null) {
            LogUtils.i("SearchServiceProxy", "searchUriParams is null");
            return null;
        }
        BoolQuery$Builder builder = new BoolQuery$Builder();
        if (!searchUriParams.isQueryEmpty()) {
            Query searchQuery = SearchQueryUtils.buildSearchQuery(searchUriParams.getSearchType(),
                    searchUriParams.getQuery());
            builder.must(searchQuery);
        }
        Query filterQuery = SearchQueryUtils.buildFilterQuery(context, searchUriParams.getMailboxId(),
                searchUriParams.getAccountId());
        builder.must(filterQuery);

        // Aggregation params add one more must clause that limits hits to the given aggregationId.
        if (searchUriParams instanceof AggregationSearchParams) {
            builder.must(innerBuilder -> innerBuilder.term(qt -> qt
                    .setField("aggregationId")
                    .setStringValue(((AggregationSearchParams) searchUriParams).getAggregationId())));
        }
        // Hits are ordered newest first by dateCreate.
        SortOptions sortOptions = new SortOptions$Builder()
                .fieldSortWith(qb -> qb.setField("dateCreate").setOrder(SortOrder.DESC))
                .build();

        // The raw query text is also sent as queryString, even when it was empty and no text
        // clause was added.
        SearchRequest searchRequest = SearchRequest.create(qb -> qb
                .setIndex(Arrays.asList("com.hihonor.email"))
                .setSource(indexedFields)
                .setQuery(builder.build().toQuery())
                .setQueryString(searchUriParams.getQuery())
                .addSort(sortOptions)
                .setFrom(fromOffset)
                .setSize(pageSize));
        SearchResponse response = client.execute(searchRequest);
        // Logs the size of the returned hit list, which holds at most pageSize entries.
        LogUtils.i("SearchServiceProxy", "search data :" + response.isSuccessful()
                + " , total:" + response.getHits().size());
        return response;
    }

    public CountResponse count(CountRequest request) {
        return client.count(request);
    }

    /**
     * Returns true only for a non-null response that is successful and whose failed id list is
     * empty.
     */
    public boolean deleteByQuery(String index, Query query) {
        DeleteResponse deleteResponse = client.deleteByQuery(index, query);
        if (deleteResponse == null
                || !deleteResponse.isSuccessful()
                || deleteResponse.getFailedIds().size() > 0) {
            // Only a non-null response can log a failed-id size, so a null response returns false
            // with no log.
            if (deleteResponse != null) {
                LogUtils.w("SearchServiceProxy", "delete fail size:%d", deleteResponse.getFailedIds().size());
            }
            return false;
        }
        return true;
    }

    /**
     * A null response counts as failure and returns false.
     */
    public Boolean createIndex(String index, List<IndexForm> indexForms, int version) {
        Response response = client.setIndexForm(index, indexForms, version);
        if (response == null) {
            return false;
        }
        return response.isSuccessful();
    }

    /**
     * On a null response, or when it is not successful, the whole input list comes back unchanged.
     * Otherwise only the entries whose identifier appears in the response list are returned.
     */
    public List<IndexData> updateIndexData(String index, List<IndexData> indexDataList) {
        UpdateResponse updateResponse = client.update(index, indexDataList);
        if (updateResponse == null || !updateResponse.isSuccessful()) {
            LogUtils.i("SearchServiceProxy", "update response is null or fail");
            return indexDataList;
        }
        // The response's failed ids pick out the entries to return, so a full success gives an
        // empty list and any returned entries are the ones the service reported as failed.
        return filterByIdentifiers(updateResponse.getFailedIds(), indexDataList);
    }

    /**
     * Nested loop over ids and then entries, so the result follows the order of the id list, and
     * an id listed twice adds its matching entries twice. Every entry must hold a non-null
     * identifier string, because equals is called on it.
     */
    private List<IndexData> filterByIdentifiers(List<String> identifiers, List<IndexData> indexDataList) {
        List<IndexData> filteredIndex = new ArrayList<>();
        if (identifiers.isEmpty()) {
            return filteredIndex;
        }
        for (String identifier : identifiers) {
            for (IndexData indexData : indexDataList) {
                String indexIdentifier = indexData.getString("identifier");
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
        // A null response, an unsuccessful one, or any version other than 3 all return false.
        final int localFormVersion = 3;
        // Reads the form of the fixed com.hihonor.email index, the same index name that
        // searchEmail searches.
        GetFormResponse getFromIndexResponse = client.getIndexForm("com.hihonor.email");
        if (getFromIndexResponse == null
                || !getFromIndexResponse.isSuccessful()
                || getFromIndexResponse.getVersion() != localFormVersion) {
            LogUtils.i("SearchServiceProxy", "new index form version: " + localFormVersion);
            if (getFromIndexResponse != null) {
                LogUtils.i("SearchServiceProxy", "old index form version: "
                        + getFromIndexResponse.getVersion());
            }
            return false;
        }
        return true;
    }

    /**
     * Passes the click count straight to docClick with a null final argument and does not check
     * the result.
     */
    public void updateIndexValue(String index, String identifier, int clickCount) {
        client.docClick(index, identifier, clickCount, null);
    }

    /**
     * Returns the value cached at construction, not a fresh availability check.
     */
    public boolean isSearchSupported() {
        return searchSupported;
    }

    /**
     * Unbinds the client but keeps the instance and its client field, so later calls use the same
     * unbound client.
     */
    public void closeClient() {
        client.unbind();
    }
}
