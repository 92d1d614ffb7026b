/*
 * Constant-score query that wraps one filter query taken from its builder and is tagged
 * Query$Kind.ConstantScore. hashCode mixes the filter with the QueryBase hash.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.Objects;

/**
 * 分数查询
 */
public class ConstantScoreQuery extends QueryBase implements QueryVariant {
    @Override
    public Query$Kind kind() {
        return Query$Kind.ConstantScore;
    }

    private final Query filter;

    ConstantScoreQuery(ConstantScoreQuery$Builder builder) {
        super(builder);
        // The filter is required, and the check is given this instance and the property name
        // filter.
        this.filter = ApiTypeHelper.requireNonNull(builder.filter, this, "filter");

    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.filter == null ? 0 : this.filter,
            super.hashCode());
    }
}
