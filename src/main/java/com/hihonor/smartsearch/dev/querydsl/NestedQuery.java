package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

public class NestedQuery extends QueryBase implements QueryVariant {

    private final Query query;

    private final String field;

    NestedQuery(NestedQuery$Builder builder) {
        super(builder);
        this.query = ApiTypeHelper.requireNonNull(builder.query, this, "query");
        // The field goes through ValidHelper.validateField first, and the null check applies to
        // what that method returns.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "field");
    }

    @Override
    public Query$Kind kind() {
        return Query$Kind.Nested;
    }

    @Override
    public int hashCode() {
        return Objects.hash(query == null ? 0 : query.hashCode(), super.hashCode(), field);
    }

}
