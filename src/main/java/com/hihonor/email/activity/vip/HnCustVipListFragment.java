package com.hihonor.email.activity.vip;

import android.content.res.Resources;
import android.view.View;

/**
 * Customization hooks of the VIP list. The base keeps the default layout.
 */
public class HnCustVipListFragment {
    /** Adjusts the margin of the add button for the current configuration; none by default. */
    public void setButtonMargin(View button, Resources resources) {
    }
}
