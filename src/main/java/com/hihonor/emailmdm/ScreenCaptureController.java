/*
 * Singleton screen-capture listener that MdmPolicyManager.init registers. On a policy change it
 * takes the current activity from EmailApplication and posts a FlagSecureRunable to that
 * activity's UI thread; with no current activity nothing changes. setScreenCaptureState is static,
 * so callers can apply a state to any activity without going through the listener.
 */
package com.hihonor.emailmdm;

import android.app.Activity;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;

public class ScreenCaptureController implements MdmPolicyManager$AllowScreenCapture {
    private static final String TAG = "HnEmailMDM->ScreenCaptureController->";

    private static ScreenCaptureController instance;

    private ScreenCaptureController() {
    }

    public static synchronized ScreenCaptureController getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureController();
        }
        return instance;
    }

    public static void setScreenCaptureState(Activity activity, boolean mIsAllowScreenCapture) {
        if (activity == null) {
            LogUtils.w(TAG, "setScreenCaptureState return");
            return;
        }
        activity.runOnUiThread(new ScreenCaptureController$FlagSecureRunable(activity, mIsAllowScreenCapture));
    }

    @Override
    public void onAllowScreenCaptureChanged(boolean isAllow) {
        LogUtils.i(TAG, " onAllowScreenCaptureChanged isAllow =" + isAllow);
        Activity activity = EmailApplication.getCurrentActivity();
        setScreenCaptureState(activity, isAllow);
    }
}
