/*
 * Empty package-private class with no fields, methods or behavior of its own.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

class TermsInclude$AccessConstructorTag {
}
