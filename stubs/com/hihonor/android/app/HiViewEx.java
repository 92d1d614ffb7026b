// Stand-in for Honor's platform API com.hihonor.android.app.HiViewEx: the system event
// reporter. No report collector runs on this device, so a report is written to the log only.
package com.hihonor.android.app;

import android.content.Context;
import android.util.Log;

public class HiViewEx {
    private static final String TAG = "HiViewEx";

    private HiViewEx() {
    }

    /** One event: its id and its content. */
    public static class HiEventEx {
        final int eventId;
        final String content;

        HiEventEx(int eventId, String content) {
            this.eventId = eventId;
            this.content = content;
        }
    }

    public static HiEventEx byContent(int eventId, Context context, String content) {
        return new HiEventEx(eventId, content);
    }

    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i(TAG, "event " + event.eventId + ": " + event.content);
        }
    }
}
