package com.hihonor.smartsearch.dev.querydsl;

/**
 * ConstantScoreQuery
 *
 */
class ConstantScoreQuery$AccessConstructorTag {}
