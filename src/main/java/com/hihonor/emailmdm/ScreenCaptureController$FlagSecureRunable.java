/*
 * Runnable that sets or clears FLAG_SECURE on one activity's window, which blocks or allows
 * screenshots of it. It applies the allow flag captured at construction, not the stored preference
 * it logs, and ScreenCaptureController posts it to the activity's UI thread, where window flag
 * changes belong.
 */
package com.hihonor.emailmdm;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;

class ScreenCaptureController$FlagSecureRunable implements Runnable {
    private static final String TAG = "HnEmailMDM->ScreenCaptureController->";

    private Activity activity;

    private boolean mIsAllowScreenCapture;

    ScreenCaptureController$FlagSecureRunable(Activity activity, boolean isAllow) {
        super();
        this.activity = activity;
        this.mIsAllowScreenCapture = isAllow;
    }

    @Override
    public void run() {
        LogUtils.i(TAG, "setScreenCaptureState mIsAllowScreenCapture = " + MdmPolicyManager.isAllowScreenCapture());
        Window window = activity.getWindow();
        if (mIsAllowScreenCapture) {
            LogUtils.d(TAG, " allow ScreenCapture");
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            LogUtils.d(TAG, " not allow ScreenCapture");
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
