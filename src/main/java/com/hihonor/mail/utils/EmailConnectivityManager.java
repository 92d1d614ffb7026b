package com.hihonor.mail.utils;

import android.content.Context;

import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Network state as the attachment screens read it.
 */
public class EmailConnectivityManager {
    private EmailConnectivityManager() {
    }

    /** The ConnectivityManager type of the active network, -1 when there is none. */
    public static int getNetworkType(Context context) {
        return HnUtils.getActiveNetworkType(context);
    }
}
