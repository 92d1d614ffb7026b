/*
 * Tagged value for query DSL fields: a FieldValue$Kind plus the matching Java object, or null for
 * the Null kind. Values come from the ofLong and ofString factories, the shared NULL, TRUE and
 * FALSE constants, or a FieldValue$Builder. Both fields are final, and FieldValue$DSerializer
 * reads the package-private value to write the JSON.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

/**
 * field字段
 */
public class FieldValue implements TaggedUnion<FieldValue$Kind, Object>, JsonSerializable {

    private static final long serialVersionUID = 0L;

    public static final FieldValue NULL = new FieldValue(FieldValue$Kind.Null, null);
    public static final FieldValue TRUE = new FieldValue(FieldValue$Kind.Boolean, true);
    public static final FieldValue FALSE = new FieldValue(FieldValue$Kind.Boolean, false);

    public static FieldValue ofLong(long value) {
        return new FieldValue(FieldValue$Kind.Long, value);
    }

    public static FieldValue ofString(String value) {
        return new FieldValue(FieldValue$Kind.String, value);
    }

    private final FieldValue$Kind kind;
    final Object value;

    /**
     * A builder on which no setter was called passes a null kind to the check below.
     */
    FieldValue(FieldValue$Builder builder) {
        this(builder.kind, builder.value);
    }

    private FieldValue(FieldValue$Kind kind, Object value) {
        this.kind = ApiTypeHelper.requireNonNull(kind, this, "kind");
        // The Null kind stores null whatever was passed, while other kinds require a value, so
        // ofString(null) reaches the null check on value.
        this.value = kind == FieldValue$Kind.Null ? null : ApiTypeHelper.requireNonNull(value, this, "value");
    }

    /**
     * hashCode
     *
     * @return hashCode
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.kind == null ? 0 : this.kind,
            this.value == null ? 0 : this.value);
    }
}
