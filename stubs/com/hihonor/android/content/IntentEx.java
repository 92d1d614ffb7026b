// Stand-in for Honor's platform API com.hihonor.android.content.IntentEx: framework intent
// constants that the SDK hides.
package com.hihonor.android.content;

public class IntentEx {
    private IntentEx() {
    }

    /** The call action that also places emergency calls. */
    public static String getActionCallPrivileged() {
        return "android.intent.action.CALL_PRIVILEGED";
    }
}
