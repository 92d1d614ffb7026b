/*
 * Sort-by-score value that holds only an optional order, copied from its builder at construction.
 */
package com.hihonor.smartsearch.dev.querydsl.sort;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class ScoreSort implements JsonSerializable {
    @Nullable
    private final SortOrder order;

    ScoreSort(ScoreSort$Builder builder) {
        this.order = builder.order;
    }

    @Override
    public int hashCode() {
        // A null order is hashed as the Integer 0.
        SortOrder sortOrder = this.order;
        Object[] objArr = new Object[1];
        Object obj = sortOrder;
        if (sortOrder == null) {
            obj = 0;
        }
        objArr[0] = obj;
        return Objects.hash(objArr);
    }
}
