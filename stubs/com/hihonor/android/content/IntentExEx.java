// Stand-in for Honor's platform API com.hihonor.android.content.IntentExEx: vendor flags on an
// intent. They are kept in the intent's extras; this platform reads none of them.
package com.hihonor.android.content;

import android.content.Intent;

public class IntentExEx {
    private static final String EXTRA_HW_FLAGS = "com.hihonor.android.content.extra.HW_FLAGS";

    private IntentExEx() {
    }

    public static void addHwFlags(Intent intent, int flags) {
        intent.putExtra(EXTRA_HW_FLAGS, intent.getIntExtra(EXTRA_HW_FLAGS, 0) | flags);
    }
}
