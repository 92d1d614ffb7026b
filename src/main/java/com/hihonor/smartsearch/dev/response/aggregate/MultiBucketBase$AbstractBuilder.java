/*
 * Shared builder state for every bucket: sub-aggregations keyed by name plus a document count.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class MultiBucketBase$AbstractBuilder<BuilderT extends MultiBucketBase$AbstractBuilder<BuilderT>>
        extends WithJsonObjectBuilderBase<BuilderT> {
    /**
     * Starts as an empty map, so a bucket with no sub-aggregations still passes a map on.
     */
    @Nullable
    protected Map<String, Aggregate> aggregations = new HashMap<>();
    /**
     * Boxed, so an unset count stays null and is rejected by the MultiBucketBase constructor.
     */
    Long docCount;

    protected MultiBucketBase$AbstractBuilder() {
    }

}
