package com.hihonor.smartsearch.dev.querydsl;

/**
 * ExistsQuery
 *
 */
class ExistsQuery$AccessConstructorTag {}
