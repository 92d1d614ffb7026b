/*
 * Reports an activity's window mode through the vendor ActivityManagerEx class and starts
 * activities through its one-step start when the multi-window optimization property is set. Most
 * lookups go through reflection, so a missing class, method or field gives false, 0 or an empty
 * Optional instead of a crash. isInSplitPosition runs the split and free-form checks before it
 * reads "primaryPosition" from the Bundle returned by getSplitStacksPos.
 * startActivityForMultiWindow finds startActivityOneStep and the free-form constant, invokes the
 * method with that constant, and falls back to Utils.safeStartActivityWithTag when a lookup is
 * missing or the invoke throws. No state is kept, so every call repeats its lookups.
 */
package com.android.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.NoExtAPIException;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeBundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class HnMultiWindowHelper {
    private static final String TAG = "HnMultiWindowHelper";

    /**
     * method Of Activity Window Mode.
     * @param activity activity
     * @return Activity Window Mode
     */
    private static int getActivityWindowMode(Activity activity) {
        // A null activity gives 0, which isInFullScreenMode reads as not full screen.
        if (activity == null) {
            return 0;
        }
        // Each catch replaces this text, so one warning names the kind of failure, and every
        // failure returns 0.
        String errLog = "Exception";
        try {
            return ActivityManagerEx.getActivityWindowMode(activity);
        } catch (NoSuchMethodError e) {
            errLog = "NoSuchMethodError";
        } catch (NoExtAPIException e) {
            errLog = "NoExtAPIException";
        } catch (Exception e) {
            // errLog keeps the generic "Exception" text
        }
        LogUtils.w(TAG, errLog);
        return 0;
    }

    /**
     * get multi window drag bar height.
     * @param activity input activity.
     * @return height value.
     */
    public static int getDragBarHeight(Activity activity) {
        // The dimension is looked up by name in the "androidhnext" package at run time.
        // getIdentifier returns 0 when the name is absent, so the height is then 0 px rather than
        // an exception, but a null activity still throws.
        int imeResId = activity.getResources().getIdentifier(
                "hw_multiwindow_height_of_drag_bar", "dimen", "androidhnext");
        return imeResId > 0 ? activity.getResources().getDimensionPixelSize(imeResId) : 0;
    }

    /**
     * Reads the free-form windowing mode constant from ActivityManagerEx.
     * @return int value of the free-form windowing mode
     */
    private static Optional<Integer> getFreeFormModeValue() {
        Integer modeFreeForm = null;
        Class<?> activityManagerEx;
        try {
            activityManagerEx = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            // The static field is read with the class as both target and owner. Only an Integer
            // value is accepted; null or any other type falls through to empty.
            Object modeFreeFormValue = HnUtils.getFieldValue(activityManagerEx,
                    activityManagerEx, "HW_MULTI_WINDOWING_MODE_FREEFORM");
            if (modeFreeFormValue instanceof Integer) {
                modeFreeForm = (Integer) modeFreeFormValue;
                return Optional.of(modeFreeForm);
            }
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "getFreeFormMode called fail exception: "
                    + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.w(TAG, "getFreeFormMode unkown exception: "
                    + e.getClass().getName());
        }
        return Optional.empty();
    }

    /**
     * get start activity one step method instance.
     * @return method on Optional
     */
    private static Optional<Method> getStartActivityOneStepMethod(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtils.w(TAG,
                    "getMethodStartActivityOneStep: input is null, return!");
            return Optional.empty();
        }
        String errlog = "getMethodStartActivityOneStep called fail exception: ";
        try {
            Class<?> activityManagerEx = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            // ofNullable turns a null from getMethodOrNull into an empty Optional. The method is
            // matched on the exact signature (Context, Intent, int).
            return Optional.ofNullable(HnUtils.getMethodOrNull(activityManagerEx, "startActivityOneStep",
                    Context.class, Intent.class, int.class));
        } catch (ClassNotFoundException e) {
            errlog = errlog + "ClassNotFoundException";
        } catch (Exception e) {
            errlog = "getMethodStartActivityOneStep unkown exception: " + e.getClass().getName();
        }
        LogUtils.w(TAG, errlog);
        return Optional.empty();
    }

    /**
     * Primary means a primaryPosition of 1 in the split-stack Bundle.
     */
    public static boolean isInPrimarySplit(Activity activity) {
        return isInSplitPosition(activity, 1);
    }

    /**
     * Checks whether the multi-window optimization system property is set.
     *
     * @return multi support
     */
    public static boolean isMultiWindowOptimizationEnabled() {
        // The answer is false when the property is unset.
        return SystemPropertiesEx.getBoolean("msc.config.multiwindow_optimization", false);
    }

    /**
     * In a split window the configuration can still carry the screen's orientation, so the
     * window's own bounds decide: wider than high is landscape.
     */
    public static boolean isLandscapeInMultiWindow(Activity activity) {
        android.graphics.Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        return bounds.width() > bounds.height();
    }

    public static boolean isInFreeFormMode(Activity activity) {
        if (activity == null) {
            LogUtils.w(TAG, "isInFreeFormMode : activity is null, return false");
            return false;
        }
        // Without the property, free-form mode is never reported, whatever the real window mode
        // is.
        if (!HnMultiWindowHelper.isMultiWindowOptimizationEnabled()) return false;

        String errLog = "isMultiWindow has InstantiationException";
        try {
            Class<?> activityManagerEX = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            // newInstance needs an accessible no-argument constructor; failures reach the
            // IllegalAccessException or InstantiationException catch.
            Object instance = activityManagerEX.newInstance();

            Method methodGetActivityWindowMode = HnUtils.getMethodOrNull(activityManagerEX,
                    "getActivityWindowMode", Activity.class);
            // The method may be null if the lookup failed; the instanceof check below rejects
            // whatever non-Integer result comes back.
            Object modeActivity = HnUtils.invokeMethodSafely(methodGetActivityWindowMode,
                    instance, activity);
            Object modeFreeForm = HnUtils.getFieldValue(instance,
                    activityManagerEX, "HW_MULTI_WINDOWING_MODE_FREEFORM");

            // A null or non-Integer value from either lookup means the mode can't be compared, so
            // the answer is false.
            if (!(modeFreeForm instanceof Integer) || !(modeActivity instanceof Integer)) {
                return false;
            }
            // Integer.equals compares values, so boxed ints from two separate lookups match when
            // their numbers are equal.
            return modeActivity.equals(modeFreeForm);
        } catch (ClassNotFoundException e) {
            errLog = "ActivityManagerEx not found.";
        } catch (IllegalAccessException e) {
            errLog = "isMultiWindow has IllegalAccessException";
        } catch (InstantiationException e) {
            // errLog already describes this case
        }
        LogUtils.w(TAG, errLog);

        return false;
    }

    public static boolean isInSplitFormMode(Activity activity) {
        // With the property off and the tablet-size flag set, split mode is reported without any
        // query, even for a null activity.
        if (!HnMultiWindowHelper.isMultiWindowOptimizationEnabled() && Utils.isTabletSizeFlag()) {
            return true;
        }
        if (activity == null) {
            LogUtils.w(TAG, "isInSplitFormMode : activity is null, return false");
            return false;
        }
        String errLog = "isInSplitFormMode has InstantiationException";
        try {
            Class<?> activityManagerEX = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            Object instance = activityManagerEX.newInstance();

            Method methodGetActivityWindowMode = HnUtils.getMethodOrNull(activityManagerEX,
                    "getActivityWindowMode", Activity.class);
            Object modeActivity = HnUtils.invokeMethodSafely(methodGetActivityWindowMode,
                    instance, activity);
            Object modeSplitFormPrimary = HnUtils.getFieldValue(instance,
                    activityManagerEX, "HW_MULTI_WINDOWING_MODE_PRIMARY");
            // The secondary constant is read with the class as target, while the primary one is
            // read through the instance.
            Object modeSplitFormSecond = HnUtils.getFieldValue(activityManagerEX,
                    activityManagerEX, "HW_MULTI_WINDOWING_MODE_SECONDARY");

            if (!(modeSplitFormPrimary instanceof Integer)
                    || !(modeSplitFormSecond instanceof Integer)
                    || !(modeActivity instanceof Integer)) {
                return false;
            }
            // Either side of the split counts as split mode.
            return modeActivity.equals(modeSplitFormPrimary)
                    || modeActivity.equals(modeSplitFormSecond);
        } catch (ClassNotFoundException e) {
            errLog = "isInSplitFormMode -> ActivityManagerEx not found.";
        } catch (IllegalAccessException e) {
            errLog = "isInSplitFormMode has IllegalAccessException";
        } catch (InstantiationException e) {
            // errLog already describes this case
        }
        LogUtils.w(TAG, errLog);

        return false;
    }

    public static boolean isInFullScreenMode(Activity activity) {
        // The 0 returned on any failure never equals 101, so failures read as not full screen.
        return getActivityWindowMode(activity) == 101;
    }

    private static boolean isInSplitPosition(Activity activity, int primaryPos) {
        // Example: with the property off on a tablet-size device, the split check is true and the
        // free-form check is false, so the position query runs.
        if (!isInSplitFormMode(activity) || isInFreeFormMode(activity)) {
            return false;
        }

        String errLog = "isInSplitFormMode has InstantiationException";
        try {
            Class<?> activityManagerEX = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            Object instance = activityManagerEX.newInstance();

            Method methodGetActivityWindowMode = HnUtils.getMethodOrNull(activityManagerEX,
                    "getSplitStacksPos", Context.class, int.class);
            // The int argument passed is 0; a result that is not a Bundle (including null) means
            // the position is unknown, so the answer is false.
            Object splitStacksPos =
                    HnUtils.invokeMethodSafely(methodGetActivityWindowMode, instance, activity, 0);
            if (!(splitStacksPos instanceof Bundle)) {
                return false;
            }
            // primaryPos is 1 for isInPrimarySplit and 0 for isInSecondarySplit.
            return SafeBundle.getInt((Bundle) splitStacksPos, "primaryPosition") == primaryPos;
        } catch (ClassNotFoundException e) {
            errLog = "isInSplitFormMode -> ActivityManagerEx not found.";
        } catch (IllegalAccessException e) {
            errLog = "isInSplitFormMode has IllegalAccessException";
        } catch (InstantiationException e) {
            // errLog already describes this case
        }
        LogUtils.w(TAG, errLog);

        return false;
    }

    public static boolean isInSecondarySplit(Activity activity) {
        return isInSplitPosition(activity, 0);
    }

    /**
     * Honor multi-window optimized.
     *
     * @param context activity context
     * @param intent to go
     * @return If the jump was successful, return false if not
     */
    public static boolean startActivityForMultiWindow(Context context, Intent intent) {
        // Null input starts nothing and reports failure.
        if ((context == null) || (intent == null)) {
            LogUtils.w(TAG,
                    "startActivityForMultiWindow: input is null, return!");
            return false;
        }

        if (!HnMultiWindowHelper.isMultiWindowOptimizationEnabled()) {
            LogUtils.w(TAG,
                    "startActivityForMultiWindow: Honor Multi-Window is not supported!");
            // Without the property the one-step path is skipped, and the result is that of the
            // plain start.
            return Utils.safeStartActivityWithTag(context, intent, TAG);
        }
        Optional<Method> optMethod = HnMultiWindowHelper.getStartActivityOneStepMethod(context,
                intent);
        Optional<Integer> optInt = HnMultiWindowHelper.getFreeFormModeValue();
        boolean rtValue = false;
        // Both the method and the constant are needed; if either is missing, rtValue stays false
        // and the plain start below runs.
        if (optMethod.isPresent() && optInt.isPresent()) {
            rtValue = startActivityOneStep(context, intent, optMethod.get(), optInt.get());
        }

        // This fallback also runs when the one-step invoke threw.
        if (!rtValue) {
            rtValue = Utils.safeStartActivityWithTag(context, intent, TAG);
        }
        return rtValue;
    }

    private static boolean startActivityOneStep(Context context, Intent intent,
                                                Method method, int infInt) {
        try {
            Class<?> activityManagerEX = Class.forName("com.hihonor.android.app.ActivityManagerEx");
            // The flags are added to the caller's own Intent and stay set even if the fallback
            // start then runs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Success only means the invoke didn't throw; the invoked method's return value is not
            // examined.
            method.invoke(activityManagerEX, context, intent, infInt);
            LogUtils.i(TAG, "startActivityOneStep success");
            return true;
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.w(TAG,
                    "startActivityOneStep: invoke exception "
                    + e.getClass().getName());
        }
        return false;
    }
}
