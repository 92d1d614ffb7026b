/*
 * Concrete builder whose self() returns itself for the chained setters it inherits; build() runs
 * checkSingleUse() and then passes this builder to the SearchResponse constructor.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

public class SearchResponse$Builder extends SearchResponseBody$AbstractBuilder<SearchResponse$Builder> implements ObjectBuilder<SearchResponse> {
        @Override
        public SearchResponse build() {
            this.checkSingleUse();
            return new SearchResponse(this);
        }

        @Override
        protected SearchResponse$Builder self() {
            return this;
        }
    }
