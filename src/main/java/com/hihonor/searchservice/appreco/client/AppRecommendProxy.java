/*
 * Public class declaring no members beyond its implicit default constructor.
 */
package com.hihonor.searchservice.appreco.client;

public class AppRecommendProxy {
}
