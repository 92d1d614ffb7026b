// Stand-in for Honor's search service SDK: the answer to a search, as the service sends it back (success,
// code and message, the total and the hits).
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.response.SearchResponseBody;
import com.hihonor.smartsearch.dev.response.SearchResponseBody$AbstractBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.function.Function;

public class SearchResponse extends SearchResponseBody {
    private static final long serialVersionUID = 0;

    SearchResponse(Builder builder) {
        super(builder);
    }

    public static SearchResponse create(Function<Builder, ObjectBuilder<SearchResponse>> fn) {
        return fn.apply(new Builder()).build();
    }

    public static class Builder extends SearchResponseBody$AbstractBuilder<Builder>
            implements ObjectBuilder<SearchResponse> {
        @Override
        public SearchResponse build() {
            checkSingleUse();
            return new SearchResponse(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
