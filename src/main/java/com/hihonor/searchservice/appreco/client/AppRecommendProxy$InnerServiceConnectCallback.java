/*
 * Public interface that declares no methods, so implementing it requires nothing.
 */
package com.hihonor.searchservice.appreco.client;

public interface AppRecommendProxy$InnerServiceConnectCallback {
}
