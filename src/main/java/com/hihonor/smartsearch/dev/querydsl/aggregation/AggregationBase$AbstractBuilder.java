/*
 * Shared builder state for aggregations: an optional metadata map and name that the
 * AggregationBase constructor reads later. BuilderT is the concrete builder type.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class AggregationBase$AbstractBuilder<BuilderT extends AggregationBase$AbstractBuilder<BuilderT>> extends WithJsonObjectBuilderBase<BuilderT> {

    /**
     * Left null when unset; AggregationBase wraps it with unmodifiableMap.
     */
    @Nullable
    Map<String, FieldValue> meta;

    @Nullable
    String name;

    protected AggregationBase$AbstractBuilder() {

    }
}
