/*
 * Immutable tagged union for a pivot group-by: one kind and its variant value, both required from
 * the builder.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class PivotGroupBy implements TaggedUnion<PivotGroupBy$Kind, Object>, JsonSerializable {

    private final PivotGroupBy$Kind kind;

    private final Object value;

    PivotGroupBy(PivotGroupBy$Builder builder) {
        // The third argument is the label given to requireNonNull for each part, naming the
        // variant kind here and the variant value on the next line.
        this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "<variant kind>");
        this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "<variant value>");
    }
}
