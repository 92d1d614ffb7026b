/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.hihonor.searchservice.appreco.client;

public final class AppRecommendClient {
}
