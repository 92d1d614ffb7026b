/*
 * Adds an optional docCountError to the shared bucket builder state for terms buckets.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import org.jetbrains.annotations.Nullable;

public abstract class TermsBucketBase$AbstractBuilder<BuilderT extends TermsBucketBase$AbstractBuilder<BuilderT>>
        extends MultiBucketBase$AbstractBuilder<BuilderT> {
    @Nullable
    Long docCountError;

    protected TermsBucketBase$AbstractBuilder() {
    }
}
