/*
 * A match-all query with no settings of its own, reported as Query$Kind.MatchAll.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

public class MatchAllQuery extends QueryBase implements QueryVariant {

    MatchAllQuery(MatchAllQuery$Builder builder) {
        super(builder);
    }


    /**
     * Kind of Query.
     */
    @Override
    public Query$Kind kind() {
        return Query$Kind.MatchAll;
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value gives 31 plus that value's hash, so this differs from
        // super.hashCode().
        return Objects.hash(super.hashCode());
    }
}
