/*
 * Tags the variant held by a Time: Offset or Time.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

public enum Time$Kind {
    Offset,
    Time
}
