package com.hihonor.smartsearch.dev.querydsl;

/**
 * CountRequest
 *
 */
class CountRequest$AccessConstructorTag {}
