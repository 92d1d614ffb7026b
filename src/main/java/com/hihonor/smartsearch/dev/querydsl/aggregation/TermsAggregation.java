/*
 * An immutable terms aggregation built from a TermsAggregation$Builder. It can be used both as an
 * aggregation variant and as a pivot group-by variant. The constructor first lets the bucket
 * aggregation base take its own state from the builder, then copies each builder setting as is.
 * The one exception is field, which must validate to a non-null value. hashCode mixes the copied
 * settings with the base class hash, using 0 in place of each null setting.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOptions;
import com.hihonor.smartsearch.dev.querydsl.sort.SortOrder;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ValidHelper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class TermsAggregation extends BucketAggregationBase implements AggregationVariant, PivotGroupByVariant {
	/**
	 * Not nullable, unlike the other settings, because the constructor rejects a null validated
	 * field.
	 */
	private final String field;

	@Nullable
	private final Integer minDocCount;

	@Nullable
	private final Integer size;

	@Nullable
	private final FieldValue missing;

	@Nullable
	private final String format;

	@Nullable
	private final SortOrder order;

	@Nullable
	private final String valueType;

	@Nullable
	private final TermsAggregationCollectMode collectMode;

	@Nullable
	private final TermsAggregationExecutionHint executionHint;

	@Nullable
	private final TermsInclude include;

	@Nullable
	private final TermsExclude exclude;

	@Nullable
	private final Boolean topHit;

	/**
	 * The builder's map reference is stored directly, so this instance and the builder share one
	 * map.
	 */
	@Nullable
	private Map<String, List<SortOptions>> innerSort;

	@Nullable
	private final TermsAggregation$ScoreSortMode scoreSortMode;

	@Nullable
	private final String separator;

	TermsAggregation(TermsAggregation$Builder builder) {
		super(builder);
		this.collectMode = builder.collectMode;
		this.exclude = builder.exclude;
		this.executionHint = builder.executionHint;
		// The raw field goes through ValidHelper.validateField first; a null result stops
		// construction, with "agg field" naming the missing property.
		this.field = ApiTypeHelper.requireNonNull(ValidHelper.validateField(builder.field), this, "agg field");
		this.include = builder.include;
		this.minDocCount = builder.minDocCount;
		this.missing = builder.missing;
		this.valueType = builder.valueType;
		this.order = builder.order;
		this.scoreSortMode = builder.scoreSortMode;
		this.size = builder.size;
		this.format = builder.format;
		this.topHit = builder.topHit;
		this.innerSort = builder.innerSort;
		this.separator = builder.separator;
	}

	@Override
	public int hashCode() {
		return Objects.hash(
				collectMode == null ? 0 : collectMode,
				exclude == null ? 0 : exclude,
				executionHint == null ? 0 : executionHint,
				field == null ? 0 : field,
				include == null ? 0 : include,
				minDocCount == null ? 0 : minDocCount,
				missing == null ? 0 : missing,
				valueType == null ? 0 : valueType,
				scoreSortMode == null ? 0 : scoreSortMode,
				order == null ? 0 : order,
				size == null ? 0 : size,
				topHit == null ? 0 : topHit,
				format == null ? 0 : format,
				innerSort == null ? 0 : innerSort,
				super.hashCode()
		);
	}
}
