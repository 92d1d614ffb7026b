/*
 * Reads the exchange_position_custom setting through HnUtility.getSettingString and reports true
 * only for the exact text "true"; null or any other value gives false.
 */
package com.hihonor.mail.utils;

import android.content.Context;

import com.hihonor.emailcommon.utility.HnUtility;

public class EmailOperatorCustomization {
    private EmailOperatorCustomization() {
        // do nothing
    }

    public static boolean isExchangePositionCustom(Context context) {
        String openSettingString =
                HnUtility.getSettingString(context, "exchange_position_custom");

        return "true".equals(openSettingString);
    }
}
