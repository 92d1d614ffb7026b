/*
 * Immutable tagged union for a terms inclusion, where kind tells which variant value holds. Both
 * are taken from the builder and must be non-null; the error names "<variant kind>" or "<variant
 * value>".
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.TaggedUnion;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Objects;

public class TermsInclude implements TaggedUnion<TermsInclude$Kind, Object>, JsonSerializable {
	private final TermsInclude$Kind kind;

	private final Object value;

	TermsInclude(TermsInclude$Builder builder) {
		this.kind = ApiTypeHelper.requireNonNull(builder.kind, builder, "<variant kind>");
		this.value = ApiTypeHelper.requireNonNull(builder.value, builder, "<variant value>");
	}

	@Override
	public int hashCode() {
		return Objects.hash(
				kind == null ? 0 : kind,
				value == null ? 0 : value
		);
	}
}
