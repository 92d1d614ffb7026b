/*
 * Base activity that applies the app theme, notch and curved-edge adaptation and system bar colors
 * when it is created. It reapplies the bar colors and toolbar top padding whenever the
 * configuration or multi-window mode changes. A back callback is registered with the window's back
 * dispatcher in onCreate and unregistered in onDestroy, and it forwards back events to
 * onBackPressed. The toolbar is installed as the action bar only when initToolbar is called.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.email.R;

public class BaseToolbarActivity extends Activity {
    private HwToolbar toolbar;
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered; it is null
     * if onCreate never reached initBackCallback.
     */
    private OnBackInvokedCallback backCallback;

    private void initBackCallback() {
        backCallback = new BaseToolbarActivity$BackInvokedCallback(this);
        getOnBackInvokedDispatcher()
                .registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        backCallback);
    }

    public HwToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Looks up R.id.hwtoolbar in the current content, so it works only after a content view is
     * set; until then toolbar is null and the change handlers pass null to
     * updateToolbarTopPadding.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.hwtoolbar);
        setActionBar(toolbar);
        Utils.updateToolbarTopPadding(this, toolbar);
    }

    @Override
    public void finish() {
        // Any exception from the platform finish is logged and swallowed, so callers of finish
        // never see it.
        try {
            super.finish();
        } catch (BadParcelableException | SecurityException e) {
            LogUtils.e("BaseToolbarActivity", "finish -> Exception: ", e);
        } catch (Exception e) {
            LogUtils.e("BaseToolbarActivity", "finish -> Unknown Exception: ", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NotchAdapterUtils.adaptNotchScreenCommon(this);
        Utils.setSystemBarColors(this);
        Utils.updateToolbarTopPadding(this, toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that every view created from here on uses it.
        setTheme(R.style.base_activity_theme);
        super.onCreate(savedInstanceState);
        initBackCallback();
        NotchAdapterUtils.adaptNotchScreenCommon(this);
        CurvedSideAdaptUtils.setCurvedSideMode(getWindow());
        Utils.setSystemBarColors(this);
    }

    @Override
    protected void onDestroy() {
        if (backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utils.setSystemBarColors(this);
        Utils.updateToolbarTopPadding(this, toolbar);
    }
}
