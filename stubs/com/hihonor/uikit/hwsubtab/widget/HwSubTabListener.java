// Stand-in for Honor's UI kit HwSubTabListener: told when a sub tab of an HwSubTabWidget is selected.
package com.hihonor.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab tab, FragmentTransaction ft);

    void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft);

    void onSubTabReselected(HwSubTab tab, FragmentTransaction ft);
}
