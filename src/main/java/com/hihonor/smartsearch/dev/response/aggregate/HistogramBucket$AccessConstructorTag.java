/*
 * Empty package-private class with no fields, methods or behavior of its own.
 */
package com.hihonor.smartsearch.dev.response.aggregate;

class HistogramBucket$AccessConstructorTag {
}
