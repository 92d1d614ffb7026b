package com.hihonor.smartsearch.dev.querydsl;

/**
 * DateQuery
 *
 */
class DateQuery$AccessConstructorTag {}
