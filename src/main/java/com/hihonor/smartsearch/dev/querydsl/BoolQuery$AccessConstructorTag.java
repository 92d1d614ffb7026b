package com.hihonor.smartsearch.dev.querydsl;

/**
 * BoolQuery
 *
 */
class BoolQuery$AccessConstructorTag {}
