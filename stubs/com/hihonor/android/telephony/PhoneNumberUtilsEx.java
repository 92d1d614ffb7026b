// Stand-in for Honor's platform API com.hihonor.android.telephony.PhoneNumberUtilsEx: the
// framework's hidden phone number helpers.
package com.hihonor.android.telephony;

import android.telephony.PhoneNumberUtils;

public class PhoneNumberUtilsEx {
    private PhoneNumberUtilsEx() {
    }

    /** True for a SIP address such as "user@host". */
    public static boolean isUriNumber(String number) {
        return PhoneNumberUtils.isUriNumber(number);
    }

    /** Turns the pause and wait characters 'p' and 'w' into ',' and ';'. */
    public static String convertPreDial(String number) {
        return PhoneNumberUtils.convertPreDial(number);
    }
}
