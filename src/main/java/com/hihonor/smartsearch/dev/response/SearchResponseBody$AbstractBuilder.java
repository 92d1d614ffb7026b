/*
 * Adds the search result fields to the shared builder: totals, the hit list, hit count, max score,
 * aggregations keyed by name, paging values and task; the SearchResponseBody constructor reads
 * them directly.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;

import java.util.List;
import java.util.Map;

public abstract class SearchResponseBody$AbstractBuilder<BuilderT extends SearchResponseBody$AbstractBuilder<BuilderT>>
            extends Response$AbstractBuilder<BuilderT> {

        long total;
        List<HitDoc> hits;
        long hitCount;
        Float maxScore;
        Map<String, Aggregate> aggregations;
        int from;
        int size;
        String task;

    }
