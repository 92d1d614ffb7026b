/*
 * Base fragment for the account setup screens. It inflates a shared template, places a
 * caller-supplied layout inside the template's scrolling content area, wires the next and previous
 * buttons, and forwards their clicks to the hosting activity through Callback. The host is
 * expected to implement Callback, and may implement SetupDataFragment.SetupDataContainer to share
 * setup data; getProvider checks the host's type, while applyProvider and onClick cast directly.
 * On wide screens, unless the app is on top of a task started from system settings, the button
 * group's width is narrowed to match the content margins, both when the view is created and on
 * configuration changes. The state and calendarHonor values survive recreation through the saved
 * instance bundle.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.VendorPolicyLoader.Provider;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.List;

public class AccountSetupFragment extends Fragment implements View.OnClickListener {
    /**
     * Opaque step value set through setState and saved under the key AccountSetupFragment.state;
     * this class only stores and restores it.
     */
    private int state;
    /**
     * Created in onViewCreated, so it is null until a view exists; onConfigurationChanged checks
     * for that.
     */
    private PanelPaddingController paddingController;
    private boolean calendarHonor;
    /**
     * Assigned in createView and null before then, which updateContentWidth guards against.
     */
    protected ViewGroup buttonGroup;
    protected HwButton nextButton;
    protected HwButton previousButton;

    /**
     * Returns the screen width minus a side margin on each side, plus the button group's start and
     * end padding. For example, a 1200 by 800 landscape screen uses a ratio of 1/6, giving 1200 -
     * 400 = 800 before the padding is added. Returns 0 when the fragment has no activity.
     */
    private int computeContentWidth() {
        int settingWidth = 0;
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // side margin ratio: 1/6 of the width in landscape, 1/8 in portrait
            double transparentPadding;
            if (width > displayMetrics.heightPixels) {
                transparentPadding = 0.16666666666666666;
            } else {
                transparentPadding = 0.125;
            }
            // The ratio is doubled because the margin is taken from both the left and the right
            // edge.
            settingWidth = width - (int) (width * 2 * transparentPadding) + buttonGroup.getPaddingStart() + buttonGroup.getPaddingEnd();
        }
        return settingWidth;
    }

    /**
     * Acts only on wide screens that are not foldable. A width of 0 from computeContentWidth
     * leaves the layout params untouched; otherwise the width is written into the existing layout
     * params object.
     */
    private void updateContentWidth() {
        if (buttonGroup == null) {
            return;
        }
        if (HnUtils.isWideScreen(getResources()) && !FoldableScreenHelper.isFoldable()) {
            int contentWidth = computeContentWidth();
            if (contentWidth > 0) {
                buttonGroup.getLayoutParams().width = contentWidth;
            }
        }
    }

    /**
     * Prefers the container activity's shared data. Otherwise it returns a new SetupDataFragment
     * that is not added to any fragment manager here, so values written to it are not shared with
     * other screens.
     */
    protected SetupDataFragment getSetupData() {
        Activity activity = getActivity();
        SetupDataFragment setupData;
        if (activity instanceof SetupDataFragment.SetupDataContainer) {
            setupData = ((SetupDataFragment.SetupDataContainer) activity).getSetupData();
        } else {
            LogUtils.w("AccountSetup", "setupData is null, new setupData instance");
            setupData = new SetupDataFragment();
        }
        return setupData;
    }

    public int getState() {
        return state;
    }

    /**
     * Casts the activity to Callback without a check, so the host must implement Callback or this
     * throws ClassCastException.
     */
    protected void applyProvider(Provider provider) {
        Callback callback = (Callback) getActivity();
        callback.onProviderSelected(provider);
    }

    /**
     * Unlike applyProvider, this returns null when the activity is not a Callback, including when
     * the fragment has no activity.
     */
    protected Provider getProvider() {
        Activity activity = getActivity();
        return activity instanceof Callback ? ((Callback)activity).getProvider() : null;
    }

    /**
     * Must run before the button setters have any effect, because they do nothing while the
     * buttons are null.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              int resId, int titleResId) {
        View view = inflater.inflate(R.layout.account_setup_template, container, false);
        ViewGroup contentViewGroup = (ViewGroup) view.findViewById(R.id.setup_fragment_content);
        // Turns off the platform scroll bar when the utility reports vertical scroll bars as
        // disabled; the separate scrollbar view is bound in either case.
        if (!Utils.isVerticalScrollBarEnabled(getContext()) && contentViewGroup instanceof ScrollView) {
            ((ScrollView) contentViewGroup).setVerticalScrollBarEnabled(false);
        }
        HwScrollbarView scrollView = (HwScrollbarView) view.findViewById(R.id.setup_fragment_content_scrollbar);
        // The content view is cast to ScrollView here, so the template's content element must be
        // one.
        HwScrollbarHelper.bindScrollView((ScrollView) contentViewGroup, scrollView);
        // With attachToRoot set to true, the screen's own layout is added directly into the scroll
        // content.
        inflater.inflate(resId, contentViewGroup, true);
        buttonGroup = (ViewGroup) UiUtilities.findChildView(view, R.id.button_group);
        nextButton = (HwButton) UiUtilities.findChildView(view, R.id.next);
        nextButton.setOnClickListener(this);
        previousButton = (HwButton) UiUtilities.findChildView(view, R.id.previous);
        previousButton.setOnClickListener(this);

        // When the app is on top of a settings task, the button group keeps the width from its
        // layout.
        if (!isSettingsOnTop()) {
            updateContentWidth();
        }
        return view;
    }

    /**
     * Delegates to isReady on the data from getSetupData, which may be a new, empty instance when
     * the host holds no shared data.
     */
    protected boolean isSetupDataReady() {
        SetupDataFragment setupData = getSetupData();
        return setupData != null ? setupData.isReady() : false;
    }

    // true when this app is on top of a task whose base activity belongs to the system settings
    protected boolean isSettingsOnTop() {
        // Always false on narrow screens, so the running-task query runs only on wide ones.
        if (!HnUtils.isWideScreen(getResources())) {
            return false;
        }
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the single most recent task is inspected. A SecurityException from the query is
            // logged and treated as not on top.
            List<ActivityManager.RunningTaskInfo> taskRunning = am.getRunningTasks(1);
            if (taskRunning == null) {
                return false;
            }
            for (ActivityManager.RunningTaskInfo task : taskRunning) {
                // Both checks must pass: the top activity belongs to this app's package and the
                // base activity belongs to the settings package.
                if (task.topActivity != null && HnUtils.getPackageName().equals(task.topActivity.getPackageName())) {
                    if (task.baseActivity != null
                            && "com.android.settings".equals(task.baseActivity.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtils.e("AccountSetup", "failed to get top app");
        }
        return false;
    }

    public boolean isCalendarHonor() {
        return calendarHonor;
    }

    public void setCalendarHonor(boolean calendarHonor) {
        this.calendarHonor = calendarHonor;
    }

    public void setNextEnabled(boolean nextEnabled) {
        if (nextButton != null) {
            nextButton.setEnabled(nextEnabled);
        }
    }

    public void setNextVisibility(int visibility) {
        if (nextButton != null) {
            nextButton.setVisibility(visibility);
        }
    }

    public void setPreviousVisibility(int visibility) {
        if (previousButton != null) {
            previousButton.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        // Calls the host first and then sends a usage report only when the utility allows it, with
        // different report codes for next and previous. Clicks on any other view are ignored.
        int id = v.getId();
        Callback callback = (Callback) getActivity();
        if (id == R.id.next) {
            callback.onNextClicked();
            if (HnUtils.isBigDataReportAllowed(getActivity())) {
                EmailBigDataReport.reportFormatted(1068, "");
            }
        } else if (id == R.id.previous) {
            callback.onBackPressed();
            if (HnUtils.isBigDataReportAllowed(getActivity())) {
                EmailBigDataReport.reportFormatted(1067, "");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (paddingController != null) {
            paddingController.onConfigurationChanged(newConfig);
        }
        if (!isSettingsOnTop()) {
            updateContentWidth();
        }
        // adjust bottom padding of the button group
        if (buttonGroup != null) {
            int buttonPadding = getResources().getDimensionPixelSize(R.dimen.settings_buttons_padding_bottom);
            buttonGroup.setPaddingRelative(buttonGroup.getPaddingStart(),
                    buttonGroup.getPaddingTop(), buttonGroup.getPaddingEnd(), buttonPadding);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the two values saved by onSaveInstanceState, so the keys must match the ones
        // written there. On first creation both keep their defaults of 0 and false.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("AccountSetupFragment.state");
            calendarHonor = savedInstanceState.getBoolean("AccountSetupFragment.calendarHonorE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate.
        outState.putInt("AccountSetupFragment.state", state);
        outState.putBoolean("AccountSetupFragment.calendarHonorE", calendarHonor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new padding controller is created for each view, replacing any controller from an
        // earlier view.
        paddingController = new PanelPaddingController(getActivity());
        paddingController.applyPadding(view);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Contract for the hosting activity. onClick forwards next and previous clicks to it, and the
     * provider methods back applyProvider and getProvider.
     */
    public interface Callback {
        void onNextClicked();

        void onProviderSelected(Provider provider);

        void onBackPressed();

        Provider getProvider();
    }
}
