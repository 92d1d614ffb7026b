package com.hihonor.smartsearch.dev.querydsl;

/**
 * DefaultsQuery
 *
 */
class DefaultsQuery$AccessConstructorTag {}
