/*
 * Holds shared constants for the email app: a flag read once from a system property when the class
 * loads, which is true only if that property is exactly "true", plus table, HTML and marker
 * strings and numeric values.
 */
package com.hihonor.email;

import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustConstants {

    // Read from the system property, disabled by default
    public static final boolean IS_PREDICTIVE_ADDRESS_SUPPORTED = "true".equals(HnUtility.invokeSystemProperties(
            "ro.config.email.predict_addr", "false", "get"));

    public static final String ADDRESS_TABLE_NAME = "RecipientAddress";
    public static final String GET_METHOD = "get";
    public static final String NEWLINE_HTML = "<br>";
    public static final String STRIKE_THROUGH = "-";
    public static final String BLACKLIST = "blacklist";

    public static final int BLACKLISTED_VALUE = 1;
    public static final String TRUE_STRING = "true";

    public static final long NO_MATCHES_ENTRY_CONTACT_ID = -9999;

    /**
     * A private constructor stops instantiation, so the class serves only as a holder for static
     * constants.
     */
    private HnCustConstants() {
    }
}
