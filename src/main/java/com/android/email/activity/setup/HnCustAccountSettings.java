/*
 * Base hook for pad background and padding; here it does nothing.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.res.Resources;

public class HnCustAccountSettings {

    public void setBackgroundDrawableAndPaddingforPad(Resources resources, Activity activity) {
    }
}
