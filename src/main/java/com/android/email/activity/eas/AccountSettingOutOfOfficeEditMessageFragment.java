/*
 * Shows the out-of-office message editor as two swipeable sub-tabs, labelled for inside and
 * outside the organization, each backed by its own child fragment. onCreateView inflates the
 * layout and creates both child fragments. It then builds the pager adapter that links the view
 * pager with the sub-tab widget and adds the tabs in order, so the inside tab is page 0 and the
 * outside tab page 1. The selected page index is saved with the instance state and restored in
 * onActivityCreated. Selecting page 1 notifies the outside fragment.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.mail.ui.PanelPaddingController;
import com.hihonor.email.R;
import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwsubtab.widget.HwSubTabWidget;

public class AccountSettingOutOfOfficeEditMessageFragment extends Fragment {
    private static final String KEY_CURRENT_ITEM_INDEX = "current_item_index_key";
    private static final String TAG = "AccountSettingOutOfOfficeEditMessageFragment";
    private OutOfOfficeInsideSettingFragment insideSettingFragment;
    OutOfOfficeOutSideSettingFragment outsideSettingFragment;
    private HwSubTabFragmentPagerAdapter pagerAdapter;
    private PanelPaddingController panelPaddingController;
    private HwViewPager viewPager;
    private HwSubTabWidget subTabWidget;

    private void addSubTab(HwSubTabWidget subTabWidget, int titleResId, int subTabId,
            Fragment fragment, boolean isFirstSubTab) {
        if (subTabWidget == null) {
            return;
        }
        HwSubTab subTab = subTabWidget.newSubTab(getString(titleResId));
        subTab.setSubTabId(subTabId);
        pagerAdapter.addSubTab(subTab, fragment, null, isFirstSubTab);
    }

    /**
     * Returns null without building the adapter when the pager is missing, so it must run after
     * viewPager is looked up. The adapter uses the child fragment manager, so the tab fragments
     * belong to this fragment.
     */
    private HwSubTabWidget setupSubTabs(View contentView) {
        if (viewPager == null) {
            return null;
        }
        HwSubTabWidget subTabWidget = (HwSubTabWidget)UiUtilities.findChildView(contentView,
                R.id.subTab_layout);
        pagerAdapter = new HwSubTabFragmentPagerAdapter(getChildFragmentManager(),
                viewPager, subTabWidget);
        addSubTab(subTabWidget, R.string.inside_organization_4_0, R.id.inside_organization_sub_tab,
                insideSettingFragment, true);
        addSubTab(subTabWidget, R.string.outside_organization_4_0,
               R.id.outside_organization_sub_tab, outsideSettingFragment, false);
        return subTabWidget;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(TAG, "onActivityCreated->");
        if (viewPager == null) {
            LogUtils.e(TAG, "onActivityCreated->view pager is null");
            return;
        }
        int current = 0;
        // Falls back to page 0, the inside tab, on a fresh start or when no index was saved
        // because the pager was null at save time.
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(KEY_CURRENT_ITEM_INDEX, 0);
        }
        viewPager.setCurrentItem(current);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until onCreateView runs, so a configuration change that arrives before the view
        // exists is ignored.
        if (panelPaddingController != null) {
            panelPaddingController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retitles the hosting activity for this screen; the helper ignores a null activity.
        AccountSettingOutOfOfficeActivity.setActivityTitle(getActivity(), R.string.edit_message);
        LogUtils.d(TAG, "onCreate->");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView->");
        View rootView = inflater.inflate(R.layout.account_settings_out_of_office_edit_message_fragment,
                container, false);
        viewPager = (HwViewPager)UiUtilities.findChildView(rootView, R.id.subtab_pager);
        // New child fragment instances are made on every view creation and handed to the adapter,
        // so they must exist before setupSubTabs runs.
        insideSettingFragment = new OutOfOfficeInsideSettingFragment();
        outsideSettingFragment = new OutOfOfficeOutSideSettingFragment();
        subTabWidget = setupSubTabs(rootView);
        // Padding is managed for the inflated root view and updated later from
        // onConfigurationChanged.
        panelPaddingController = new PanelPaddingController(getActivity());
        panelPaddingController.setPanelView(rootView);
        viewPager.addOnPageChangeListener(new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the outside-organization tab
                if (position == 1 && outsideSettingFragment != null) {
                    outsideSettingFragment.onTabSelected();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (viewPager != null) {
            // Read back in onActivityCreated; when the pager is null nothing is stored, and the
            // default of 0 applies.
            savedInstanceState.putInt(KEY_CURRENT_ITEM_INDEX, viewPager.getCurrentItem());
        }
    }
}
