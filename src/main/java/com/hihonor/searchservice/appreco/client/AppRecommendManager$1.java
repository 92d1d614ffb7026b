/*
 * Package-private class with no body implementing the member-less AppRecommendProxy$CallBack.
 */
package com.hihonor.searchservice.appreco.client;

class AppRecommendManager$1 implements AppRecommendProxy$CallBack {
}
