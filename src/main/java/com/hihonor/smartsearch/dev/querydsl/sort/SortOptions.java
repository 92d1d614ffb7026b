/*
 * Tagged union of sort kind and payload copied from SortOptions$Builder, in which getKind tells
 * callers which type getValue returns.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public class SortOptions implements TaggedUnion<SortOptions$Kind, Object>, JsonSerializable {
    private final SortOptions$Kind kind;
    private final Object value;

    public SortOptions(SortOptions$Builder builder) {
        this.kind = builder.kind;
        this.value = builder.value;
    }

    public Object getValue() {
        return this.value;
    }

    public SortOptions$Kind getKind() {
        return this.kind;
    }

    @Override
    public int hashCode() {
        Object[] objArr = new Object[2];
        // A null kind or a null value is replaced by the Integer 0 before hashing, so both slots
        // always give Objects.hash one element each.
        Object kind = this.kind;
        Object obj = 0;
        if (kind == null) {
            kind = 0;
        }
        objArr[0] = kind;
        Object value = this.value;
        if (value != null) {
            obj = value;
        }
        objArr[1] = obj;
        return Objects.hash(objArr);
    }
}
