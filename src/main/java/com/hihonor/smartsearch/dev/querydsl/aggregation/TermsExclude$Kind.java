/*
 * Tags the variant held by a TermsExclude: Terms or Regexp.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum TermsExclude$Kind {
    Terms,
    Regexp
}
