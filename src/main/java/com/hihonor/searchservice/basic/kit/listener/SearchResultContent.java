/*
 * Single-method callback interface that is handed a SearchResponse object.
 */
package com.hihonor.searchservice.basic.kit.listener;

import com.hihonor.searchservice.common.transport.SearchResponse;

public interface SearchResultContent {
    void onSearchResult(SearchResponse searchResponse);
}
