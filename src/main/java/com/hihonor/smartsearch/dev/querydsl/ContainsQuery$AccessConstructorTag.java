package com.hihonor.smartsearch.dev.querydsl;

/**
 * ContainsQuery
 *
 */
class ContainsQuery$AccessConstructorTag {}
