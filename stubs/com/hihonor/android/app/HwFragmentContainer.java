// Stand-in for Honor's UI API com.hihonor.android.app.HwFragmentContainer: places fragments in
// the two columns of an HwFragmentLayout and tracks which column is selected (0 left, 1 right),
// the one that shows when only one column fits.
package com.hihonor.android.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.widget.FrameLayout;

public class HwFragmentContainer {
    private final HwFragmentLayout layout;
    private final FragmentManager fragmentManager;

    public HwFragmentContainer(Context context, HwFragmentLayout layout, FragmentManager fm) {
        this.layout = layout;
        this.fragmentManager = fm;
    }

    public void setSelectedContainer(int container) {
        layout.setSelectedContainer(container);
    }

    public int getSelectedContainer() {
        return layout.getSelectedContainer();
    }

    public int getColumnsNumber() {
        return layout.calculateColumnsNumber();
    }

    public FrameLayout getLeftLayout() {
        return layout.getLeftLayout();
    }

    public void refreshFragmentLayout() {
        layout.refreshFragmentLayout();
    }

    /** Shows the selected column when only one fits. */
    public void refreshSelectedContainer() {
        if (getColumnsNumber() == 1) {
            layout.refreshFragmentLayout();
        }
    }

    /** Puts the fragment in the left column, in place of what was there, and selects it. */
    public void setLeftFragment(Fragment fragment, String tag) {
        setSelectedContainer(0);
        fragmentManager.beginTransaction()
                .replace(HwFragmentLayout.LEFT_CONTAINER_ID, fragment,
                        tag == null ? fragment.getClass().getName() : tag)
                .commitAllowingStateLoss();
        layout.refreshFragmentLayout();
    }

    /** Puts the fragment in the right column in place of the old one. */
    public void replaceRightFragment(Fragment oldFragment, String tag, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (oldFragment != null && oldFragment != fragment && oldFragment.isAdded()) {
            transaction.remove(oldFragment);
        }
        transaction.replace(HwFragmentLayout.RIGHT_CONTAINER_ID, fragment, tag);
        transaction.addToBackStack("right_container");
        transaction.commitAllowingStateLoss();
    }
}
