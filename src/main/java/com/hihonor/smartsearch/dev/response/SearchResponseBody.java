/*
 * Immutable search result body: the constructor copies the shared status fields through Response,
 * then the search fields, wrapping hits and aggregations with ApiTypeHelper's unmodifiable
 * helpers. Only hits (through Lombok) and total have getters.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.response.aggregate.Aggregate;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;
import java.util.Map;

import lombok.Getter;

public abstract class SearchResponseBody extends Response {

    private static final long serialVersionUID = 0;

    private long total;

    @Getter
    private final List<HitDoc> hits;

    private final long hitCount;

    /**
     * This is a boxed Float, so a max score the builder never set stays null instead of becoming
     * 0.
     */
    private final Float maxScore;

    private final Map<String, Aggregate> aggregations;

    //暂未使用
    private final int from;
    private final int size;

    private String task;

    public SearchResponseBody(SearchResponseBody$AbstractBuilder<?> builder) {
        super(builder);
        this.total = builder.total;
        this.hits = ApiTypeHelper.unmodifiableList(builder.hits);
        this.hitCount = builder.hitCount;
        this.maxScore = builder.maxScore;
        this.aggregations = ApiTypeHelper.unmodifiableMap(builder.aggregations);
        this.from = builder.from;
        this.size = builder.size;
        this.task = builder.task;
    }

    public long getTotal() {
        return total;
    }

}
