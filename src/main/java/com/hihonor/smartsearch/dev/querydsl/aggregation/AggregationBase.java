/*
 * Abstract base holding the metadata and name that each aggregation subclass receives from its
 * builder; here they are used only in hashCode.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Base type for aggregations.
 */
public abstract class AggregationBase implements JsonSerializable {

    private final Map<String, FieldValue> meta;

    @Nullable
    private final String name;

    protected AggregationBase(AggregationBase$AbstractBuilder<?> builder) {
        // The metadata map is wrapped by unmodifiableMap before it is stored; the name is copied
        // as given and may be null.
        this.meta = ApiTypeHelper.unmodifiableMap(builder.meta);
        this.name = builder.name;

    }

    @Override
    public int hashCode() {
        // Absent values hash as 0.
        return Objects.hash(
                meta == null ? 0 : meta,
                name == null ? 0 : name
        );
    }
}
