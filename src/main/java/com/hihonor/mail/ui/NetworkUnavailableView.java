/*
 * Shows a clickable tip in the conversation list when the device has no network access. As a
 * ConversationSpecialItemView, the list asks shouldDisplayInList whether to show it, using the
 * adapter passed to setAdapter; the other list hooks do nothing. Tapping the tip opens the system
 * wireless settings screen, and when accessibility is on and the view becomes visible while
 * offline, the error text is announced after one second.
 */
package com.hihonor.mail.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.android.mail.browse.ConversationCursor;
import com.android.mail.providers.Folder;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ConversationSpecialItemView;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class NetworkUnavailableView extends RelativeLayout implements
        ConversationSpecialItemView, View.OnClickListener {
    private View tipsView;
    /**
     * Set by the list through setAdapter; while null the tip depends only on network state.
     */
    private AnimatedAdapter animatedAdapter = null;
    public NetworkUnavailableView(Context context) {
        this(context, null);
    }
    public NetworkUnavailableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public NetworkUnavailableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the header layout into this view, so the tips view must exist in that layout or
        // the click listener call fails.
        inflater.inflate(R.layout.network_unavailable_header, this);
        tipsView = findViewById(R.id.network_unavailable_tips);
        tipsView.setOnClickListener(this);
    }
    @Override
    public void initLoader(LoaderManager loaderManager, Bundle args) {
    }
    @Override
    public void bindFolder(Folder folder, ConversationCursor conversationCursor) {
    }
    @Override
    public void reset() {
    }
    @Override
    public void show() {
    }
    @Override
    public void hide() {
    }
    @Override
    public boolean shouldDisplayInList(int offset) {
        Context context = getContext();
        // Since && binds tighter than ||, the tip shows when there is no adapter, or the adapter
        // has items and the drawer is enabled, and then only while the network is unavailable.
        if (animatedAdapter == null
                || !animatedAdapter.isEmpty()
                && animatedAdapter.isDrawerEnabled()) {
            return !HnUtils.isNetworkInfoAccessible(context);
        }
        return false;
    }
    @Override
    public void refresh() {
    }
    @Override
    public boolean isVisibleItem() {
        // The list does not treat this header as a visible conversation item.
        return false;
    }
    @Override
    public void setAdapter(AnimatedAdapter adapter) {
        this.animatedAdapter = adapter;
    }
    @Override
    public void setItemEnabled(boolean enable) {
    }
    @Override
    public void onClick(View v) {
        // Targets an explicit Settings component, so starting it depends on that activity
        // existing; safeStartActivityWithTag handles the launch.
        Intent wirelessSettingIntent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
        wirelessSettingIntent.putExtra("use_magic_ui", true);
        wirelessSettingIntent.setComponent(new ComponentName("com.android.settings",
            "com.android.settings.Settings$WirelessSettingsActivity"));
        Context context = getContext();
        // Unwraps one ContextWrapper layer when the view's context is not an Activity, so the
        // start uses its base context.
        if (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper)context).getBaseContext();
        }
        Utils.safeStartActivityWithTag(context, wirelessSettingIntent, "NetworkUnavailableView");
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 布局可见时，进行无障碍讲述
        if (HnUtils.isAccessibilityEnabled(getContext()) && visibility == View.VISIBLE) {
            announceNetworkError();
        }
    }
    private void announceNetworkError() {
        if (!HnUtils.isNetworkInfoAccessible(getContext())) {
            // The one-second delay gives the newly visible layout time to settle before speaking;
            // nothing is posted when the network is reachable.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    announceForAccessibility(getResources().
                            getString(R.string.neterror_text));
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, 1000L);
        }
    }
}
