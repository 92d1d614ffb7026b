/*
 * Builds a FieldValue from a kind tag and a value. Each setter writes both kind and value and
 * returns this builder, so the last setter called decides the result. deserialize() has Gson turn
 * a JSON element into a plain Java object and picks the setter by that object's runtime type.
 * build() runs _checkSingleUse and passes kind and value to the FieldValue constructor, which
 * rejects a null kind.
 */
package com.hihonor.smartsearch.dev.querydsl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;

import java.lang.reflect.Type;

public class FieldValue$Builder
    extends WithJsonObjectBuilderBase<FieldValue$Builder>
    implements ObjectBuilder<FieldValue> {

    /**
     * build
     *
     * @return FieldValue
     */
    @Override
    public FieldValue build() {
        _checkSingleUse();
        return new FieldValue(this);
    }

    FieldValue$Kind kind;
    Object value;

    public ObjectBuilder<FieldValue> setDouble(double value) {
        this.kind = FieldValue$Kind.Double;
        this.value = value;
        return this;
    }

    public ObjectBuilder<FieldValue> setLong(long value) {
        this.kind = FieldValue$Kind.Long;
        this.value = value;
        return this;
    }

    public ObjectBuilder<FieldValue> setBoolean(boolean value) {
        this.kind = FieldValue$Kind.Boolean;
        this.value = value;
        return this;
    }

    public ObjectBuilder<FieldValue> setString(String value) {
        this.kind = FieldValue$Kind.String;
        this.value = value;
        return this;
    }

    /**
     * value is cleared so that a Null kind never carries a stale value from an earlier setter.
     */
    public ObjectBuilder<FieldValue> setNull() {
        this.kind = FieldValue$Kind.Null;
        this.value = null;
        return this;
    }
    final void deserialize(JsonElement data,
        Type type,
        JsonDeserializationContext context) {
        // With Gson's default settings a JSON number arrives as a Double, so 5 becomes Double kind
        // 5.0. The Long branch needs a context set up to produce Long.
        Object value = context.deserialize(data, Object.class);
        if (value instanceof Long) {
            setLong((Long) value);
        } else if (value instanceof Double) {
            setDouble((Double) value);
        } else if (value instanceof Boolean) {
            setBoolean((Boolean) value);
        } else if (value instanceof String) {
            setString((String) value);
        } else {
            // Arrays, objects and JSON null come back as a List, a Map or null, none of which
            // match the types above, so all of them become Null kind.
            setNull();
        }
    }

    protected Object fallback() {
        throw new AbstractMethodError();
    }
}
