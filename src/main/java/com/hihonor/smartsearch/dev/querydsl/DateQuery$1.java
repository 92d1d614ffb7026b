package com.hihonor.smartsearch.dev.querydsl;

/**
 * DateQuery
 *
 */
class DateQuery$1 {}
