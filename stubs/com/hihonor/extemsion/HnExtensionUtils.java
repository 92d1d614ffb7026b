// Stand-in for Honor's extension framework com.hihonor.extemsion.HnExtensionUtils: creates the
// implementation of an extension type. As on the platform, the implementation of type
// a.b.HnXxxEx is the class a.b.HnXxxExImpl, made by reflection with the constructor whose
// parameters fit the given arguments. Gives null when there is no implementation.
package com.hihonor.extemsion;

import com.hihonor.cust.HnCustUtils;

public class HnExtensionUtils {
    private static final String TAG = "HnExtensionUtils";

    private HnExtensionUtils() {
    }

    public static <T> T createObj(Class<T> type, Object... args) {
        return HnCustUtils.ImplFactory.create(TAG, type, args);
    }
}
