/*
 * Holds one multi-terms bucket while it is built: a required List of String keys, an optional text
 * form, and an optional error bound, plus the inherited doc count and sub-aggregations.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class MultiTermsBucket$Builder extends MultiBucketBase$AbstractBuilder<MultiTermsBucket$Builder>
        implements ObjectBuilder<MultiTermsBucket> {
    List<String> key;
    @Nullable
    String keyAsString;
    @Nullable
    Long docCountErrorUpperBound;

    @Override
    public MultiTermsBucket build() {
        this.checkSingleUse();
        return new MultiTermsBucket(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}
