/*
 * Host-activity hooks the VIP list fragment uses for leaving multi-select, wiring bottom buttons
 * and updating the selection title.
 */
package com.hihonor.email.activity.vip;

import android.view.View;

public interface VipListFragment$Callback {
    void onMultiModeExited();

    void setBottomButtonListeners(View.OnClickListener startListener, View.OnClickListener cancelListener);

    void updateSelectionTitle(boolean isMultiMode, int selectedCount);
}
