/*
 * Immutable pair of numPartitions and partition, unboxed from the builder's Long fields after a
 * non-null check on each.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;

public class TermsPartition {
	private final long numPartitions;

	private final long partition;

	TermsPartition(TermsPartition$Builder builder) {
		this.numPartitions = ApiTypeHelper.requireNonNull(builder.numPartitions, this, "numPartitions");
		this.partition = ApiTypeHelper.requireNonNull(builder.partition, this, "partition");
	}
}
