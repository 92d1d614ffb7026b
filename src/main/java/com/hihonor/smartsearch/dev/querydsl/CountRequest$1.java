package com.hihonor.smartsearch.dev.querydsl;

/**
 * CountRequest
 *
 */
class CountRequest$1 {}
