/*
 * Package-private class with no body implementing the member-less
 * AppRecommendProxy$InnerServiceConnectCallback.
 */
package com.hihonor.searchservice.appreco.client;

class AppRecommendProxy$1 implements AppRecommendProxy$InnerServiceConnectCallback {
}
