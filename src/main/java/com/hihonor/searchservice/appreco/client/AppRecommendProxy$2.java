/*
 * Package-private class with no members of its own implementing ServiceConnectCallback.
 */
package com.hihonor.searchservice.appreco.client;

import com.hihonor.brain.ServiceConnectCallback;

class AppRecommendProxy$2 implements ServiceConnectCallback {
}
