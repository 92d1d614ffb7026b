/*
 * Common type for the aggregation variants an Aggregate can hold; it adds nothing beyond
 * JsonSerializable.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

public interface AggregateVariant extends JsonSerializable {}
