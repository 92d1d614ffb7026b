package com.android.email.oauth20.microsoft.office365;

import android.content.Context;

import com.android.email.oauth20.gmail.Configuration;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Configuration for Microsoft login.
 *
 */
public class MsaO365Config {

    /**
     * Holds static lookups only and is never instantiated.
     */
    private MsaO365Config() {
    }

    /**
     * Get authority to access Microsoft APIs
     *
     * @param context the application context
     * @return authority url
     */
    public static String getAuthority(Context context) {
        // Read from string resources, so the value can change per build without code changes; the
        // app's sign-in setting may name another authority.
        return Configuration.getInstance(context).getSetting("o365_authority",
                HnUtils.getStringSafely(context, R.string.msa_o365_authority));
    }

    /**
     * Resource identifier of the cloud resource for which the application is requesting access
     * to the signed-in user's delegated resources.
     *
     * @param context the application context
     * @return resource id
     */
    public static String getResourceId(Context context) {
        return HnUtils.getStringSafely(context, R.string.msa_o365_resource_id);
    }

}
