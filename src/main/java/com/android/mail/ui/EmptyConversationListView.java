/*
 * Fills an empty conversation list with one of two inflated layouts: a wait-for-security-update
 * screen with one button, or an empty-list screen with an add-VIP area and a network-unavailable
 * banner. checkViews picks the mode and reinflates only when the mode changes or its views were
 * never inflated. refreshNetworkView and setTranslationY then act on the banner kept from the last
 * inflation. The view consumes every touch, so taps do not reach views beneath it.
 */
package com.android.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;

public class EmptyConversationListView extends LinearLayout {
    private View addVipView;
    private View addVipButton;
    private View inflatedView;
    private View networkUnavailableView;
    private View securityUpdateButton;
    /**
     * Mode applied by the last checkViews call, compared with the requested mode to decide whether
     * to reinflate.
     */
    private boolean securityHold;

    public EmptyConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkViews(View.OnClickListener clickListener, boolean showVipView, boolean activateSecurityHold) {
        if (activateSecurityHold) {
            // Reinflates only on first use or when coming from the empty-list mode, so repeated
            // calls in this mode keep the existing views and listener.
            if (this.securityUpdateButton == null || !this.securityHold) {
                LogUtils.i("View", "checkViews-> securityHold");
                // The other mode's views go first.
                removeAllViews();
                this.inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.wait_for_security_update, this);
                this.securityUpdateButton = this.inflatedView.findViewById(R.id.security_update_button);
                this.securityUpdateButton.setOnClickListener(clickListener);
            }
            // With no banner reference, refreshNetworkView and setTranslationY do nothing while
            // this screen shows, and the next empty-list request reinflates.
            this.networkUnavailableView = null;
        } else {
            if (this.networkUnavailableView == null || this.securityHold) {
                LogUtils.i("View", "checkViews->");
                removeAllViews();
                this.inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_list_empty, this);
                this.addVipView = this.inflatedView.findViewById(R.id.add_vip);
                this.addVipButton = this.inflatedView.findViewById(R.id.add_vip_button);
                this.networkUnavailableView = this.inflatedView.findViewById(R.id.network_unavailable_view);
                HwButton addVip = this.inflatedView.findViewById(R.id.add_vip_btn);
                addVip.setOnClickListener(clickListener);
            }
            // Visibility 8 is GONE and 0 is VISIBLE, so the banner hides when network info is
            // accessible. It is recomputed on every call, even without reinflation.
            this.networkUnavailableView.setVisibility(HnUtils.isNetworkInfoAccessible(getContext()) ? 8 : 0);
            this.addVipView.setVisibility(showVipView ? 0 : 8);
            this.addVipButton.setVisibility(showVipView ? 0 : 8);
            // Clearing the button makes a later security-hold request reinflate.
            this.securityUpdateButton = null;
        }
        this.securityHold = activateSecurityHold;
    }

    public void refreshNetworkView() {
        View view = this.networkUnavailableView;
        if (view != null) {
            view.setVisibility(HnUtils.isNetworkInfoAccessible(getContext()) ? 8 : 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps on the empty area from passing through to views
        // underneath.
        return true;
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        View networkUnavailableView = this.networkUnavailableView;
        if (networkUnavailableView != null) {
            // An upward shift of the view moves the banner down by the same amount, so it stays
            // put on screen. Example: translationY -40 gives the banner +40, a net 0. A zero or
            // positive shift moves it with the view.
            networkUnavailableView.setTranslationY(translationY < 0.0f ? -translationY : 0.0f);
        }
    }
}
