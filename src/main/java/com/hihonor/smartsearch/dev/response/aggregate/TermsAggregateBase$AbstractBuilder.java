/*
 * Adds terms-level counts to the multi-bucket builder: an optional docCountErrorUpperBound and a
 * sumOtherDocCount that TermsAggregateBase requires.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import org.jetbrains.annotations.Nullable;

public abstract class TermsAggregateBase$AbstractBuilder<TBucket,
        BuilderT extends TermsAggregateBase$AbstractBuilder<TBucket, BuilderT>>
        extends MultiBucketAggregateBase$AbstractBuilder<TBucket, BuilderT> {
    @Nullable
    Long docCountErrorUpperBound;
    Long sumOtherDocCount;

    protected TermsAggregateBase$AbstractBuilder() {
    }
}
