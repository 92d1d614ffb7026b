/*
 * Immutable tagged union whose kind tells which variant value holds. Both come from the builder
 * and must be non-null; the error names "<variant kind>" or "<variant value>".
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class Time implements TaggedUnion<Time$Kind, Object>, JsonSerializable {
	private final Time$Kind kind;

	private final Object value;

	Time(Time$Builder builder) {
		this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "<variant kind>");
		this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "<variant value>");
	}
}
