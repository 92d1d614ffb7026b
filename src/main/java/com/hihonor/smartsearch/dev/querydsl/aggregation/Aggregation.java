package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Map;
import java.util.Objects;

/**
 * Tagged union. The kind tells which aggregation type value holds, and aggregations carries
 * optional named sub-aggregations.
 */
public class Aggregation implements TaggedUnion<AggregationKind, Object>, JsonSerializable {

    private final AggregationKind kind;

    private final Object value;

    private final Map<String, Aggregation> aggregations;

    /**
     * Kind and value are both required. Aggregations may be absent and is wrapped read-only.
     */
    Aggregation(Aggregation$Builder builder) {
        this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "kind");
        this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
        this.aggregations = ApiTypeHelper.unmodifiableMap(builder.aggregations);
    }

    /**
     * The variant value ({@link #getKind()} can be used to determine which
     * variant is set).
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * The variant tag, which specifies which of the union's properties is
     * defined.
     *
     * @see #getValue()
     */
    public AggregationKind getKind() {
        return this.kind;
    }

    @Override
    public int hashCode() {
        // Covers kind, value and sub-aggregations, with nulls mapped to 0.
        return Objects.hash(
                this.kind == null ? 0 : this.kind,
                this.value == null ? 0 : this.value,
                this.aggregations == null ? 0 : this.aggregations
        );
    }
}
