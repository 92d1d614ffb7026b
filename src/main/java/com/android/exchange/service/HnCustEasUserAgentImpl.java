/*
 * Chooses the Exchange User-Agent: when the ro.exchange.use_model_agent system property reads
 * "true", it builds one from the device's manufacturer, product and Android release; otherwise it
 * returns the caller's default unchanged.
 */
package com.android.exchange.service;

import android.os.Build;

import com.hihonor.emailcommon.utility.HnUtility;

/**
 * Exchange User Agent customization implements class
 */

public class HnCustEasUserAgentImpl extends HnCustEasUserAgent {
    /**
     * Read once at class load; any value other than "true" keeps the default agent.
     */
    public static final boolean IS_USE_MODEL_AGENT = "true".equals(HnUtility.invokeSystemProperties("ro.exchange.use_model_agent", "false", "get"));
    /**
     * Get User Agent
     * @return User Agent
     */
    @Override
    public String getUserCustomAgent(String defaultUserAgent) {
        if (IS_USE_MODEL_AGENT) {
            return Build.MANUFACTURER + "-" + Build.PRODUCT + "/" + Build.VERSION.RELEASE + "-EAS-2.0";
        }
        return defaultUserAgent;
    }
}
