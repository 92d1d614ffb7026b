/*
 * Immutable range query of kind Range. Its constructor validates the field name and copies the gt,
 * gte, lt and lte bounds, the from and to strings, the format, the time zone and the date settings
 * from a RangeQuery$Builder. Before that, RangeQueryBase copies the relation and QueryBase copies
 * the boost and name. QueryVariant's default toQuery() wraps this instance in a Query.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class RangeQuery extends RangeQueryBase implements QueryVariant {

    private final String field;

    @Nullable
    private final FieldValue gt;

    @Nullable
    private final FieldValue gte;

    @Nullable
    private final FieldValue lt;

    @Nullable
    private final FieldValue lte;

    @Nullable
    private final String from;

    @Nullable
    private final String to;

    @Nullable
    private final String format;

    @Nullable
    private final String timeZone;

    @Nullable
    private final Boolean isDate;

    private final String dateString;

    RangeQuery(RangeQuery$Builder builder) {
        super(builder);
        // The builder's field goes through ValidHelper.validateField and then
        // ApiTypeHelper.requireNonNull, labelled "field" with this query, before it is stored;
        // every other value is copied as given, nulls included.
        this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field),
                this, "field");
        this.gt = builder.gt;
        this.gte = builder.gte;
        this.lt = builder.lt;
        this.lte = builder.lte;
        this.from = builder.from;
        this.to = builder.to;
        this.format = builder.format;
        this.timeZone = builder.timeZone;
        this.isDate = builder.isDate;
        this.dateString = builder.dateString;
    }

    @Override
    public Query$Kind kind() {
        return Query$Kind.Range;
    }

    @Override
    public int hashCode() {
        // Each null is swapped for Integer 0, which hashes like null; the parent hash, covering
        // relation, boost and queryName, is the last element.
        return Objects.hash(field == null ? 0 : field, format == null ? 0 : format, gt == null ? 0 : gt,
                gte == null ? 0 : gte, lt == null ? 0 : lt, lte == null ? 0 : lte, to == null ? 0 : to,
                isDate == null ? 0 : isDate, dateString == null ? 0 : dateString, super.hashCode());
    }
}
