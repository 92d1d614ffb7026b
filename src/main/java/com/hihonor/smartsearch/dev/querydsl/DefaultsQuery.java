/*
 * Defaults query that pairs a list of field names with a required query value and is tagged
 * Query$Kind.Defaults.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

import java.util.List;
import java.util.Objects;

/**
 * 默认查询
 */
public class DefaultsQuery extends QueryBase implements QueryVariant {
    @Override
    public Query$Kind kind() {
        return Query$Kind.Defaults;
    }

    private final List<String> fields;

    private final FieldValue query;

    DefaultsQuery(DefaultsQuery$Builder builder) {
        super(builder);
        this.fields = (builder.fields);
        // query is checked for null, but fields is stored without any check and may be null, which
        // hashCode maps to 0.
        this.query = ApiTypeHelper.requireNonNull(
            builder.query, this, "field");
    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.fields == null ? 0 : this.fields,
            this.query == null ? 0 : this.query,
            super.hashCode());
    }

}
