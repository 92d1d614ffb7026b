/*
 * Sort-by-field value whose field name and optional order are copied once from its builder and
 * never changed afterwards.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class FieldSort implements JsonSerializable {
    @Nullable
    private final SortOrder order;
    private final String field;

    FieldSort(FieldSort$Builder builder) {
        this.order = builder.order;
        this.field = builder.field;
    }

    @Override
    public int hashCode() {
        Object[] objArr = new Object[2];
        // A null field or a null order is swapped for the Integer 0 before Objects.hash, so each
        // missing value hashes as if it held 0.
        Object str = this.field;
        Object obj = 0;
        if (str == null) {
            str = 0;
        }
        objArr[0] = str;
        SortOrder sortOrder = this.order;
        if (sortOrder != null) {
            obj = sortOrder;
        }
        objArr[1] = obj;
        return Objects.hash(objArr);
    }
}
