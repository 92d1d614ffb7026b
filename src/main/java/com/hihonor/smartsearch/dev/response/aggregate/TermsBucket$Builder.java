/*
 * Holds one terms bucket while it is built: a required FieldValue key, optional hits and
 * keyAsString, and the inherited error count, doc count and sub-aggregations.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;

public class TermsBucket$Builder extends TermsBucketBase$AbstractBuilder<TermsBucket$Builder>
        implements ObjectBuilder<TermsBucket> {
    FieldValue key;
    List<HitDoc> hits;
    String keyAsString;
    /**
     * Primitive fields, so maxScore is 0 and topHit is false when never set, and build does not
     * check either one.
     */
    float maxScore;
    boolean topHit;

    @Override
    public TermsBucket build() {
        this.checkSingleUse();
        return new TermsBucket(this);
    }

    @Override
    protected Object self() {
        throw new AbstractMethodError();
    }
}
