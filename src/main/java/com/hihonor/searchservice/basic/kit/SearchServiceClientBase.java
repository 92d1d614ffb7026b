/*
 * Base for search clients: a subclass supplies execute, which runs a finished SearchRequest, and
 * this class builds requests around it. The search method hands a fresh SearchRequest$Builder to
 * the caller's function, builds the result and executes it. The count method works through search
 * by turning a CountRequest into a search request and wrapping the returned total in a
 * CountResponse.
 */
package com.hihonor.searchservice.basic.kit;

import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.smartsearch.dev.querydsl.CountRequest;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest$Builder;
import com.hihonor.smartsearch.dev.response.CountResponse;
import com.hihonor.smartsearch.dev.response.CountResponse$Builder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public abstract class SearchServiceClientBase {
    public abstract SearchResponse execute(SearchRequest request);

    /**
     * The function must return a builder; build is called on whatever it returns, so it may pass
     * back the given builder or a different one.
     */
    public SearchResponse search(Function<SearchRequest$Builder, ObjectBuilder<SearchRequest>> fn) {
        SearchRequest request = fn.apply(new SearchRequest$Builder()).build();
        return execute(request);
    }

    /**
     * Copies the count fields onto the search builder and sets the size to 0, so the search asks
     * for no hits and only its total is used.
     */
    private static ObjectBuilder applyCountRequest(CountRequest countRequest, SearchRequest$Builder builder) {
        return builder.setQueryString(countRequest.getQueryString())
                .setIndex(countRequest.getIndex())
                .setName(countRequest.getName())
                .setTimeout(countRequest.getTimeout())
                .setQuery(countRequest.getQuery())
                .setSize(0)
                .setPostFilter(countRequest.getPostFilter())
                .setDefaultOperator(countRequest.getDefaultOperator())
                .setMinScore(countRequest.getMinScore());
    }

    private static ObjectBuilder applyCountResponse(SearchResponse searchResponse, CountResponse$Builder builder) {
        return builder.setTotal(searchResponse.getTotal());
    }

    /**
     * For example, a CountRequest runs one size-0 search, and a reported total of 42 becomes a
     * CountResponse with total 42.
     */
    public CountResponse count(CountRequest countRequest) {
        SearchResponse searchResponse = this.search(b -> applyCountRequest(countRequest, b));

        return CountResponse.create(builder -> applyCountResponse(searchResponse, builder));
    }
}
