/*
 * Base of every bucket type, holding its sub-aggregations and its required document count.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Map;

public abstract class MultiBucketBase implements JsonSerializable {
    private static final long serialVersionUID = 0L;
    private final Map<String, Aggregate> aggregations;
    private long docCount;

    protected MultiBucketBase(MultiBucketBase$AbstractBuilder<?> builder) {
        this.aggregations = ApiTypeHelper.unmodifiable(builder.aggregations);
        // Unlike aggregations, the count must be set on the builder, and it is unboxed into a
        // primitive long.
        this.docCount = ApiTypeHelper.requireNonNull(builder.docCount, this, "docCount");
    }
}
