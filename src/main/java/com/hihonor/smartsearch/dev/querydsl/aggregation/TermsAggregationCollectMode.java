/*
 * The two collect modes, each paired with its JSON spelling in jsonValue.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum TermsAggregationCollectMode {
	DepthFirst("depth_first"),

	BreadthFirst("breadth_first");

	private final String jsonValue;

	TermsAggregationCollectMode(String jsonValue) {
		this.jsonValue = jsonValue;
	}
}
