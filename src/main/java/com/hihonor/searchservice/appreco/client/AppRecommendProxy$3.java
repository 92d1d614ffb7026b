/*
 * Package-private class with no members of its own extending BrainCallback.
 */
package com.hihonor.searchservice.appreco.client;

import com.hihonor.brain.BrainCallback;

class AppRecommendProxy$3 extends BrainCallback {
}
