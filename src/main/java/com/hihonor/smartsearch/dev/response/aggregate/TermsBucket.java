/*
 * Immutable terms bucket with a required FieldValue key, its own list of HitDoc, a maxScore, an
 * optional text form and a topHit flag.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class TermsBucket extends TermsBucketBase {
    private static final long serialVersionUID = 0L;
    private final FieldValue key;
    private List<HitDoc> hits;
    private float maxScore;
    private final String keyAsString;
    private final boolean topHit;

    TermsBucket(TermsBucket$Builder builder) {
        super(builder);
        this.key = ApiTypeHelper.requireNonNull(builder.key, this, "key");
        // A null hits list becomes an empty list and a given one is copied, so later changes to
        // the builder's list do not reach the bucket.
        this.hits = builder.hits == null ? new ArrayList<>() : new ArrayList<>(builder.hits);
        this.maxScore = builder.maxScore;
        this.keyAsString = builder.keyAsString;
        this.topHit = builder.topHit;
    }
}
