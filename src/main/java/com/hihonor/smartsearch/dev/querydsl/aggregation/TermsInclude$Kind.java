/*
 * Tags the variant held by a TermsInclude: Terms, Partition or Regexp.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum TermsInclude$Kind {
    Terms,
    Partition,
    Regexp
}
