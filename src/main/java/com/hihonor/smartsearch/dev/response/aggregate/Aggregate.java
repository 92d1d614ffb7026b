/*
 * An immutable tagged union that pairs an aggregation kind with its variant value. The
 * package-private constructor takes both from Aggregate$Builder and checks each one with
 * ApiTypeHelper.requireNonNull, passing it the builder and the field name.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public class Aggregate implements TaggedUnion<Aggregate$Kind, AggregateVariant>, JsonSerializable {
	private static final long serialVersionUID = 0;
	private final Aggregate$Kind kind;
	private final AggregateVariant value;
	Aggregate(Aggregate$Builder builder) {
		this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "kind");
		this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "value");
	}

	public final AggregateVariant getValue() {
		return (AggregateVariant) this.value;
	}

	public final Aggregate$Kind getKind() {
		return this.kind;
	}
}
