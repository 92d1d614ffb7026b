/*
 * Tags whether a Buckets value holds a List of buckets (Array) or a String-keyed Map of buckets
 * (Keyed).
 */
package com.hihonor.smartsearch.dev.response.aggregate;

public enum Buckets$Kind {
    Array,
    Keyed;
}
