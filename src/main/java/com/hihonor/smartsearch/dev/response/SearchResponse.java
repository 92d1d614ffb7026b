/*
 * A concrete search response that adds no fields and takes everything from SearchResponseBody
 * through its builder.
 */
package com.hihonor.smartsearch.dev.response;

public class SearchResponse extends SearchResponseBody {
    private static final long serialVersionUID = 0;
    public SearchResponse(SearchResponse$Builder builder) {
        super(builder);
    }

}
