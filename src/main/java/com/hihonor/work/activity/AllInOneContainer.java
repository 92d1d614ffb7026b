package com.hihonor.work.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.app.HwFragmentContainer;
import com.hihonor.email.R;

/**
 * Fragment container class for All-In-One.
 */
public class AllInOneContainer extends HwFragmentContainer {
    private FragmentManager fragmentManager;

    private AllInOneFragmentLayout fragmentLayout;

    public AllInOneContainer(final Context context, final AllInOneFragmentLayout layout, final FragmentManager fm) {
        super(context, layout, fm);

        fragmentManager = fm;
        fragmentLayout = layout;
    }

    /**
     * Switch the left container to the next fragment.
     *
     * @param nextFragment the left container's next fragment
     * @param curFragment  currFragment show in the left container
     */
    public void switchLeft(Fragment nextFragment, Fragment curFragment) {
        if (fragmentManager == null || nextFragment == null) {
            return;
        }

        setSelectedContainer(0);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (curFragment != null) {
            if (!nextFragment.isAdded()) {
                if (curFragment.isAdded()) {
                    ft.hide(curFragment);
                }
                String nextFragmentTag = TextUtils.isEmpty(nextFragment.getTag()) ? nextFragment.getClass().getName()
                        : nextFragment.getTag();
                LogUtils.w("AllInOneContainer", "switchLeftFragment nextFragmentTag = %s", nextFragmentTag);
                // 655361 is the view id of the left container.
                ft.add(655361, nextFragment, nextFragmentTag).show(nextFragment);
            } else {
                ft.hide(curFragment);
                ft.show(nextFragment);
            }
        } else {
            ft.replace(655361, nextFragment, nextFragment.getClass().getName());
        }
        ft.addToBackStack("left_container");
        ft.commitAllowingStateLoss();

        if (nextFragment.getView() != null) {
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Switch the right container to the next fragment.
     *
     * @param nextFragment next will load in right container.
     * @param tag          the tag of nextFragment.
     * @param curFragment  the current fragment in right container.
     */
    public void switchRight(Fragment nextFragment, String tag, Fragment curFragment) {
        if (fragmentManager == null || nextFragment == null) {
            return;
        }

        setSelectedContainer(1);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (curFragment != null) {
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
                    R.anim.push_right_out);
            if (!nextFragment.isAdded()) {
                if (curFragment.isAdded()) {
                    ft.hide(curFragment);
                }
                // 655362 is the view id of the right container.
                ft.add(655362, nextFragment, tag).show(nextFragment);
            } else {
                ft.hide(curFragment);
                ft.show(nextFragment);
            }
        } else {
            ft.replace(655362, nextFragment, tag);
        }
        ft.addToBackStack("right_container");
        ft.commitAllowingStateLoss();

        if (nextFragment.getView() != null) {
            fragmentManager.executePendingTransactions();
        }
    }

    // Update the visibility of the bottom navigation view.
    public void updateBottomNav() {
        fragmentLayout.updateNavVisibility();
    }

}
