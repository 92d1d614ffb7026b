/*
 * Adjusts activity windows and root-view padding so content stays clear of the screen notch,
 * curved screen edges and the navigation bar. The static helpers read the notch height, the
 * cutout-fit decision and the gesture-navigation flag, then turn a view's saved base padding plus
 * those amounts into new padding. The two listener classes save the view's padding once when they
 * are built and recompute from it on every insets dispatch, so padding does not build up.
 * `sGestureNavigation` is shared state that starts as true, is set by
 * `loadGestureNavigationSetting`, and is read each time padding is computed.
 */
package com.android.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.hihonor.android.util.HwNotchSizeUtil;
import com.hihonor.android.widget.HwCutoutUtil;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.CommonHelper;

public class NotchAdapterUtils {
    private static final String TAG = "NotchAdapterUtils";
    /**
     * Secure-settings key read by loadGestureNavigationSetting.
     */
    private static final String NOTCH_GESTURE_NAV_KEY = "secure_gesture_navigation";
    /**
     * Value treated as the setting when the key is missing or the read fails; it equals
     * GESTURE_NAV_MODE, so that fallback reports gesture navigation as on.
     */
    private static final int NOT_FOUND_GESTURE_NAV_MODE = 1;
    private static final int GESTURE_NAV_MODE = 1;
    /**
     * Starts as true, so until loadGestureNavigationSetting runs, every padding calculation
     * assumes gesture navigation and adds no navigation-bar padding.
     */
    static boolean sGestureNavigation = true;
    /**
     * Cached notch height; 0 means not yet read, so a device that reports 0 is queried again on
     * every call.
     */
    private static int sNotchHeight = 0;

    /**
     * should adapt NotchScreen to make views not blocked by notch area.
     */
    public static void adaptNotchScreenCommon(Activity hostActivity) {
        // A null activity is logged and ignored, so callers need no guard of their own.
        if (hostActivity == null) {
            LogUtils.w(TAG, "adaptNotchScreenCommon : activity is null, return");
            return;
        }
        Window window = hostActivity.getWindow();
        if (window != null) {
            // Runs before the cutout mode is changed; updateSystemUiForNightMode needs a non-null
            // activity, which the check above ensures.
            updateSystemUiForNightMode(hostActivity);
            WindowManager.LayoutParams params = window.getAttributes();
            // Free-form windows keep the default cutout behaviour; every other window lays out
            // into the short-edge cutout area, which is why the padding helpers later add the
            // notch height themselves.
            params.layoutInDisplayCutoutMode = HnMultiWindowHelper.isInFreeFormMode(hostActivity) ?
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT :
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /**
     * Get Notch height when rotate side by side
     * @return Notch height
     */
    public static int getNotchHeight() {
        // Lazy read: the first call with a non-zero result fixes the value for the rest of the
        // process, so a later configuration change does not refresh it.
        if (sNotchHeight == 0) {
            // Foldable devices use the one-argument overload with 1; both forms return an array
            // whose second element is taken as the height.
            int[] notchArr = FoldableScreenHelper.isFoldable()
                    ? HwNotchSizeUtil.getNotchSize(1) : HwNotchSizeUtil.getNotchSize();
            sNotchHeight = notchArr[1];
        }
        return sNotchHeight;
    }

    /**
     * should adapt bottom navigation bar.
     *
     * @param hostActivity host activity
     * @param rootView     root view to set padding
     */
    public static void adaptNavigationBar(Activity hostActivity, View rootView) {
        if (rootView != null) {
            // Replaces any insets listener already on the view; the listener saves the view's
            // current padding as its base, so call this before insets padding has been applied.
            rootView.setOnApplyWindowInsetsListener(new NavigationBarAdaptationListener(hostActivity,
                    rootView));
        }
    }

    /**
     * should adapt NotchScreen every activity to make views not blocked by notch area after rotate.
     *
     * @param hostActivity host activity
     * @param rootView     root view to set padding
     */
    public static void adaptNotchScreen(Activity hostActivity, View rootView) {
        // Passing null makes the listener use its always-true condition.
        adaptNotchScreenWithCondition(hostActivity, rootView, null);
    }

    /**
     * should adapt NotchScreen every activity to make views not blocked by notch area after rotate.
     *
     * @param hostActivity host activity
     * @param rootView     root view to set padding
     * @param condition    condition to adapt NotchScreen, default condition always returns true.
     *                     If need special condition, we can implement it and pass in it.
     */
    public static void adaptNotchScreenWithCondition(Activity hostActivity, View rootView,
                                                     AdaptNotchScreenCondition condition) {
        if (rootView != null) {
            // The listener saves rootView's padding at this moment as the base, so calling it
            // twice on the same view would save the already-padded values.
            rootView.setOnApplyWindowInsetsListener(new NotchScreenListener(hostActivity, rootView,
                    condition));
        }
    }

    /**
     * check the gesture navigation bar is opened or not
     *
     * @return true if gesture navigation for hwnotchscreen is enabled.
     */
    public static boolean isGestureNavigation() {
        // Reflects the last loadGestureNavigationSetting result, or true if it has never run.
        return sGestureNavigation;
    }

    /**
     * check if the screen rotation is on the side.
     *
     * @return if screen rotation is on the side.
     */
    public static boolean isLandscapeRotation(final Activity activity) {
        if (null == activity) {
            return false;
        }
        // Only 90 and 270 count as landscape; 0 and 180 return false.
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * whether need Notch area padding
     *
     * @param decorView decorView of activity which shows Notch area
     * @return need padding
     */
    public static boolean needsCutoutFit(View decorView, Activity host) {
        // Cutout padding is skipped when multi-window optimization is enabled and the activity is
        // in multi-window mode; otherwise the platform helper decides.
        return decorView != null && host != null
                && !(HnMultiWindowHelper.isMultiWindowOptimizationEnabled() && host.isInMultiWindowMode())
                && HwCutoutUtil.needDoCutoutFit(decorView, host);
    }

    /**
     * is need adapt NotchScreen feature
     *
     * @return should adapt
     */
    public static boolean shouldAdaptNotch() {
        // Requires both a notch and the app context being on the primary display;
        // applyNotchScreenPadding does nothing when this is false.
        return HwNotchSizeUtil.hasNotchInScreen()
                && Utils.isPrimaryDisplay(HnUtils.getAppContext());
    }

    private static void updateSystemUiVisibility(final boolean isNightModeActive, Activity activity) {
        // Outside night mode the light status-bar flag is chosen; in night mode only the visible
        // flag is set.
        int flag = isNightModeActive ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // The extra bits are ORed in with either mode flag, and the result replaces the decor
        // view's previous system-UI flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(flag | 0x00000700);
    }

    static void applyNotchPaddingWithInsets(View rootView, int rotation, int paddingLeft,
                                            int paddingRight, int paddingTop, int paddingBottom, boolean isPaddingCutout,
                                            Insets navigationInsets) {
        if (rootView == null) {
            LogUtils.w(TAG, "setNotchScreenViewPadding-> view should NOT be null.");
            return;
        }
        // Stays 0 when no cutout fit is needed, so only the navigation-bar amounts below are
        // added.
        int notchHeight = 0;
        if (isPaddingCutout) {
            notchHeight = getNotchHeight();
        }
        // At 90° the notch height goes on the left; with gesture navigation off, the navigation
        // bar's right inset also goes on the right.
        if (rotation == Surface.ROTATION_90) {
            paddingLeft += notchHeight;
            // When rotate, pad the side which near to navigation bar
            if (!NotchAdapterUtils.sGestureNavigation) {
                paddingRight += navigationInsets.right;
            }
        } else {
            // Every other rotation, including 180° and 270°, pads the right: the notch height with
            // gesture navigation on, the navigation bar's right inset with it off. Example: notch
            // 80, base right 16, rotation 270, gesture on gives right padding 96.
            paddingRight += NotchAdapterUtils.sGestureNavigation ? notchHeight : navigationInsets.right;
        }
        // Without gesture navigation, pad the bottom for the navigation bar
        int commonPaddingBottom = paddingBottom + (NotchAdapterUtils.sGestureNavigation ? 0 : navigationInsets.bottom);
        // Top padding is passed through unchanged; only left, right and bottom pick up extra
        // amounts.
        rootView.setPadding(paddingLeft, paddingTop, paddingRight, commonPaddingBottom);
    }

    private static void applyRotatedNotchPadding(View rootView, int rotation, int paddingLeft,
                                                 int paddingRight, boolean isPaddingCutout, boolean isPaddingNav) {
        if (rootView == null) {
            LogUtils.w(TAG, "setNotchScreenViewPadding-> view should NOT be null.");
            return;
        }
        // Read even when no cutout padding is needed; getNotchHeight caches it, so the cost is
        // paid once.
        int notchHeight = NotchAdapterUtils.getNotchHeight();
        int leftPadding;
        int rightPadding;
        int topPadding;
        int bottomPadding;
        // Top and bottom always keep the view's current padding; only left and right are
        // recomputed from the base values passed in.
        if (isPaddingCutout && Surface.ROTATION_90 == rotation) {
            // Notch turn to right（the cable hole to right），layout to left
            leftPadding = paddingLeft + notchHeight;
            rightPadding = paddingRight;
            topPadding = rootView.getPaddingTop();
            bottomPadding = rootView.getPaddingBottom();
        } else if (isPaddingCutout && Surface.ROTATION_270 == rotation && isPaddingNav) {
            //notch turn to left（the cable hole to left），layout to right
            leftPadding = paddingLeft;
            rightPadding = paddingRight + notchHeight;
            topPadding = rootView.getPaddingTop();
            bottomPadding = rootView.getPaddingBottom();
        } else {
            leftPadding = paddingLeft;
            rightPadding = paddingRight;
            topPadding = rootView.getPaddingTop();
            bottomPadding = rootView.getPaddingBottom();
        }
        rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public static boolean isNotchOnSideRotation(int rotation, boolean isRight) {
        // Pairs a rotation with a side: 90° with isRight false, or 270° with isRight true, returns
        // true; every other pair, including rotation 0, returns false.
        boolean isNotchOnRightSide = !isRight && rotation == Surface.ROTATION_90;
        boolean isNotchOnLeftSide = isRight && rotation == Surface.ROTATION_270;

        return isNotchOnRightSide || isNotchOnLeftSide;
    }

    public static void applyNotchScreenPadding(NotchScreenParamsBackUp params,
                                               Activity hostActivity, AdaptNotchScreenCondition condition) {
        // Unlike the listener, a null condition is not replaced with a default here; the call
        // simply does nothing.
        if (!shouldAdaptNotch() || hostActivity == null || params == null || condition == null) {
            return;
        }
        // Left and right come from the saved values in params, so repeated calls do not stack
        // padding; top and bottom are read from the view's current padding.
        View view = params.getView();
        int paddingLeft = params.getLeftPadding();
        int paddingRight = params.getRightPadding();
        Rect safeInsets = CurvedSideAdaptUtils.getSafeInsets(hostActivity.getWindow().getDecorView());
        int rotation = hostActivity.getWindowManager().getDefaultDisplay().getRotation();
        // The device's right-to-left language setting is passed to the condition as its flipped
        // flag.
        boolean hasCustomFlag = CommonHelper.isDeviceUsingRtlLanguage(hostActivity);
        boolean isPaddingCutout = NotchAdapterUtils.needsCutoutFit(hostActivity.getWindow().getDecorView(), hostActivity);
        // A rotated screen that the condition rejects falls through to the plain base padding
        // below, not to the safe-inset branch.
        if (rotation != Surface.ROTATION_0 && condition.shouldAdapt(rotation, hasCustomFlag)) {
            NotchAdapterUtils.applyRotatedNotchPadding(view, rotation, paddingLeft, paddingRight, isPaddingCutout, !NotchAdapterUtils.sGestureNavigation);
        } else if (rotation == Surface.ROTATION_0 && safeInsets != null) {
            // In the natural rotation the curved-edge safe insets are added to the saved left and
            // right padding.
            view.setPadding(paddingLeft + safeInsets.left, view.getPaddingTop(), paddingRight + safeInsets.right, view.getPaddingBottom());
        } else {
            view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, view.getPaddingBottom());
        }
    }

    public static void loadGestureNavigationSetting(Context context) {
        if (context == null) {
            return;
        }

        boolean enable = true;
        try {
            // getInt without a default throws SettingNotFoundException when the key is absent,
            // which the first catch handles.
            int maxGestureType = Settings.Secure.getInt(context.getContentResolver(), NOTCH_GESTURE_NAV_KEY);
            // Only the exact value 1 enables gesture navigation; any other stored value disables
            // it.
            enable = (GESTURE_NAV_MODE == maxGestureType);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e(TAG, "not found secure_gesture_navigation field");
            enable = (GESTURE_NAV_MODE == NOT_FOUND_GESTURE_NAV_MODE);
        } catch (Exception e) {
            LogUtils.e(TAG, "get secure_gesture_navigation for exception");
            enable = (GESTURE_NAV_MODE == NOT_FOUND_GESTURE_NAV_MODE);
        }
        // Written once at the end; padding already applied is not recomputed until the next insets
        // dispatch or padding call.
        sGestureNavigation = enable;
    }

    /**
     * Updates the system UI flags to suit the current night mode.
     */
    public static void updateSystemUiForNightMode(Activity activity) {
        // Uses the activity's current configuration, so it should run again after a night-mode
        // change to refresh the status-bar flags.
        updateSystemUiVisibility(activity.getResources().getConfiguration().isNightModeActive(), activity);
    }

    /**
     * The NotchScreen params that backup
     */
    public interface NotchScreenParamsBackUp {
        View getView();

        int getLeftPadding();

        int getRightPadding();
    }

    /**
     * Adapt NotchScreen condition
     */
    public interface AdaptNotchScreenCondition {
        /**
         * @param rotation   the screen rotate
         * @param hasFlipped the screen whether has flipped
         * @return true if need adapt NotchScreen
         */
        boolean shouldAdapt(int rotation, boolean hasFlipped);
    }

    /**
     * adapter screen bottom navigation bar
     */
    public static class NavigationBarAdaptationListener implements View.OnApplyWindowInsetsListener {
        private int mPaddingTop;
        private int mPaddingBottom;
        private int mPaddingLeft;
        private int mPaddingRight;
        private Activity mActivity;

        /**
         * Padding is captured once here, so each dispatch computes from the original values rather
         * than from the last result.
         */
        NavigationBarAdaptationListener(Activity activity, View rootView) {
            mActivity = activity;
            mPaddingTop = rootView.getPaddingTop();
            mPaddingRight = rootView.getPaddingRight();
            mPaddingBottom = rootView.getPaddingBottom();
            mPaddingLeft = rootView.getPaddingLeft();
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            if (view == null || mActivity == null) {
                // Insets are returned unchanged and never consumed, so child views still receive
                // them.
                return insets;
            }
            // The original bottom padding is extended by the navigation bar inset
            int paddingBottom = mPaddingBottom + insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            view.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, paddingBottom);
            return insets;
        }
    }

    /**
     * adapter screen Notch area when rotation
     */
    public static class NotchScreenListener implements View.OnApplyWindowInsetsListener {
        /**
         * Default used when no condition is given, so notch padding applies at every non-zero
         * rotation.
         */
        private static final AdaptNotchScreenCondition ALWAYS_TRUE_CONDITION =
                (rotation, isFlipLayout) -> alwaysAdapt(rotation, isFlipLayout);
        private int mPaddingLeft;
        private int mPaddingTop;
        private int mPaddingRight;
        private int mPaddingBottom;
        private boolean mHasFlipped;
        private Activity mActivity;
        /**
         * Created with the listener and only read afterwards; it is told about each new set of
         * insets before padding is computed.
         */
        private HwCutoutUtil mCutoutUtil = new HwCutoutUtil();
        private AdaptNotchScreenCondition mCondition;

        NotchScreenListener(Activity activity, View rootView, AdaptNotchScreenCondition condition) {
            this(activity, rootView, rootView.getPaddingLeft(), rootView.getPaddingRight(), condition);
        }

        private NotchScreenListener(Activity activity, View rootView, int paddingLeft, int paddingRight,
                                    AdaptNotchScreenCondition condition) {
            mActivity = activity;
            // The right-to-left check runs once at construction, so a language change takes effect
            // only with a new listener.
            mHasFlipped = CommonHelper.isDeviceUsingRtlLanguage(mActivity);
            mPaddingLeft = paddingLeft;
            mPaddingRight = paddingRight;
            mPaddingTop = rootView.getPaddingTop();
            mPaddingBottom = rootView.getPaddingBottom();
            mCondition = condition == null ? ALWAYS_TRUE_CONDITION : condition;
        }

        private static boolean alwaysAdapt(int rotation, boolean isFlipped) {
            return true;
        }

        private void applyPadding(View rootView, int rotation, Insets navigationInsets) {
            if (rootView == null || mActivity == null) {
                return;
            }

            // Cutout fit is re-checked on every dispatch, so entering or leaving multi-window mode
            // changes the result.
            boolean isPaddingCutout = NotchAdapterUtils.needsCutoutFit(rootView, mActivity);
            applyNotchPaddingWithInsets(rootView, rotation, mPaddingLeft, mPaddingRight, mPaddingTop,
                    mPaddingBottom, isPaddingCutout, navigationInsets);
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
            if (mCutoutUtil == null || view == null || mActivity == null) {
                return windowInsets;
            }
            Rect safeInsets = CurvedSideAdaptUtils.getSafeInsets(view);
            // Updates the cutout helper with these insets before rotation and padding are read;
            // needsCutoutFit later calls the same platform class.
            mCutoutUtil.checkCutoutStatus(windowInsets, view, mActivity);
            // Rotation is read from the view's context on each dispatch, not cached, so padding
            // follows the current orientation.
            int rotation = Utils.getDisplayRotation(view.getContext());
            Insets navigationInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            // without gesture navigation, pad the bottom for the navigation bar.
            int paddingNavBottom = NotchAdapterUtils.sGestureNavigation ? 0 : navigationInsets.bottom;
            // A rotated screen the condition rejects gets only the saved padding plus the
            // navigation-bar bottom, not the notch amount.
            if (rotation != Surface.ROTATION_0 && mCondition.shouldAdapt(rotation, mHasFlipped)) {
                applyPadding(view, rotation, navigationInsets);
            } else if (rotation == Surface.ROTATION_0 && safeInsets != null) {
                // Example: base left 0, safe inset left 40, base bottom 0, gesture off with a nav
                // inset of 120 gives left padding 40 and bottom padding 120.
                view.setPadding(mPaddingLeft + safeInsets.left, mPaddingTop,
                        mPaddingRight + safeInsets.right, mPaddingBottom + paddingNavBottom);
            } else {
                view.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom + paddingNavBottom);
            }
            // Insets pass through unconsumed, matching the navigation-bar listener.
            return windowInsets;
        }
    }
}
