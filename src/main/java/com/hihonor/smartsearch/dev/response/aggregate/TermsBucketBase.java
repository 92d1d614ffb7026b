/*
 * Base of terms buckets, adding an optional docCountError copied from the builder unchanged, null
 * included.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import org.jetbrains.annotations.Nullable;

public abstract class TermsBucketBase extends MultiBucketBase {
    private static final long serialVersionUID = 0L;
    @Nullable
    private final Long docCountError;

    protected TermsBucketBase(TermsBucketBase$AbstractBuilder<?> builder) {
        super(builder);
        this.docCountError = builder.docCountError;
    }
}
