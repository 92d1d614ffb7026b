/*
 * Host activity for the setup screens. It sets up the toolbar and window styling and keeps one
 * SetupDataFragment with no view, which other fragments reach through getSetupData. onCreate lays
 * out the screen, registers a back-gesture callback, adapts the window to notch and curved-edge
 * displays, and then finds or adds the data fragment under the TAG value. The back callback
 * registered in onCreate is unregistered in onDestroy. Configuration and multi-window changes
 * refresh the fullscreen flag and the toolbar's top padding.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.email.R;

public class AccountSetupV4Activity extends FragmentActivity implements
        SetupDataFragment.SetupDataContainer {

    private static final String TAG = "AccountSetupV4Activity";

    /**
     * Shared setup data; it is set by the end of onCreate.
     */
    protected SetupDataFragment setupDataFragment;

    private HwToolbar toolbar;

    /**
     * Kept so that onDestroy can unregister this same instance.
     */
    private OnBackInvokedCallback backCallback;

    /**
     * Registers a callback that forwards back gestures to onBackPressed.
     */
    private void registerBackCallback() {
        backCallback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                onBackPressed();
            }
        };
        // Registered at default priority, so back gestures reach onBackPressed in the same way as
        // the toolbar's home button.
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
    }

    /**
     * Must run after setContentView, because it looks up the toolbar in the inflated layout. The
     * toolbar becomes the action bar that onCreate configures next.
     */
    public void initToolbar() {
        toolbar = findViewById(R.id.hwtoolbar);
        LogUtils.d(TAG, "initHwToolbar");
        setActionBar(toolbar);
        Utils.updateToolbarTopPadding(this, toolbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.updateFullscreenFlag(this);
        LogUtils.d(TAG, "onConfigurationChanged");
        Utils.updateToolbarTopPadding(this, toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_basics_common);
        registerBackCallback();
        NotchAdapterUtils.adaptNotchScreenCommon(this);
        CurvedSideAdaptUtils.setCurvedSideMode(getWindow());
        Utils.updateFullscreenFlag(this);
        Utils.setSystemBarColors(this);
        initToolbar();
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        LogUtils.d(TAG, "getData");
        if (savedInstanceState != null) {
            // Fragments attached before are restored by Activity.onCreate,
            // so reuse the existing SetupDataFragment.
            setupDataFragment = (SetupDataFragment)
                    getFragmentManager().findFragmentByTag(TAG);
        }

        // Covers first creation and also a restore in which no fragment with that tag was found.
        // The fragment is added by tag only, which is how the lookup above finds it after
        // recreation. The field is set before the commit is carried out, so getSetupData can
        // return it right away.
        if (setupDataFragment == null) {
            setupDataFragment = new SetupDataFragment();
            LogUtils.d(TAG, "get SetupDataFragment");
            getFragmentManager().beginTransaction().add(setupDataFragment, TAG)
                    .commit();
        }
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
        Utils.updateFullscreenFlag(this);
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        Utils.updateToolbarTopPadding(this, toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item starts back navigation, then still falls through to the superclass, whose
        // result is returned.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
        }
        LogUtils.d(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SetupDataFragment getSetupData() {
        return setupDataFragment;
    }
}
