/*
 * Shared builder state for multi-bucket aggregates: a Buckets field that stays null until set and
 * that MultiBucketAggregateBase requires.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

public abstract class MultiBucketAggregateBase$AbstractBuilder<TBucket,
        BuilderT extends MultiBucketAggregateBase$AbstractBuilder<TBucket, BuilderT>>
        extends WithJsonObjectBuilderBase<BuilderT> {
    Buckets<TBucket> buckets;

    protected MultiBucketAggregateBase$AbstractBuilder() {
    }
}
