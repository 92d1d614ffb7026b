// Stand-in for Honor's platform API com.hihonor.android.app.ActivityManagerEx: multi-window
// queries. This device has no vendor multi-window modes, so an activity is never in one of them.
package com.hihonor.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityManagerEx {
    /** Window mode reported for an activity that is in none of the vendor modes. */
    public static final int HW_MULTI_WINDOWING_MODE_UNDEFINED = 0;

    public static final int HW_MULTI_WINDOWING_MODE_PRIMARY = 100;

    public static final int HW_MULTI_WINDOWING_MODE_SECONDARY = 103;

    public static final int HW_MULTI_WINDOWING_MODE_FREEFORM = 102;

    public ActivityManagerEx() {
    }

    public static int getActivityWindowMode(Activity activity) {
        return HW_MULTI_WINDOWING_MODE_UNDEFINED;
    }

    /**
     * Positions of the split stacks; there are none here, so there is no bundle.
     */
    public static Bundle getSplitStacksPos(Context context, int displayId) {
        return null;
    }

    /**
     * Without a free-form window manager the activity starts the ordinary way.
     */
    public static void startActivityOneStep(Context context, Intent intent, int windowMode) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
