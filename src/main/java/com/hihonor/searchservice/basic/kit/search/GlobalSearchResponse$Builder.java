/*
 * Fluent builder for GlobalSearchResponse whose package-visible deviceId and groupResults fields
 * are read directly by that class's constructor. The self method returns this so the generic
 * parent builder's setters chain with this type.
 */
package com.hihonor.searchservice.basic.kit.search;

import com.hihonor.smartsearch.dev.response.SearchResponseBody$AbstractBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

public class GlobalSearchResponse$Builder extends SearchResponseBody$AbstractBuilder<GlobalSearchResponse$Builder>
        implements ObjectBuilder<GlobalSearchResponse> {
        String deviceId;
        List<GroupResult> groupResults;

        @Override
        protected GlobalSearchResponse$Builder self() {
            return this;
        }

        @Override
        public GlobalSearchResponse build() {
            // The parent's beforeBuild step runs before the response is constructed from this
            // builder.
            beforeBuild();
            return new GlobalSearchResponse(this);
        }
    }
