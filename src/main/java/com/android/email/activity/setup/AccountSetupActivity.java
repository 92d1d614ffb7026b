/*
 * Hosts the account setup screens and owns the SetupDataFragment they share through getSetupData.
 * onCreate sets up the layout, notch adaptation and toolbar, and enables the up arrow. On a fresh
 * start it takes the SetupDataFragment from the intent extras and adds it as a view-less fragment
 * tagged "setupData". On recreation it looks the fragment up by that tag instead. Any exception is
 * logged and the activity finishes, and the finally block creates an empty fragment whenever none
 * was obtained.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

public class AccountSetupActivity extends BaseToolbarActivity implements SetupDataFragment.SetupDataContainer {
    /**
     * Shared setup state handed out by getSetupData. The finally block in onCreate leaves it
     * non-null once onCreate completes.
     */
    protected SetupDataFragment setupDataFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSystemBarColors(this);
        setContentView(R.layout.settings_fragment_basics_common);
        NotchAdapterUtils.adaptNotchScreen(this, findViewById(R.id.settings_container));
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // A recreated activity gets back the fragment the FragmentManager restored under the
            // same tag, so adding the intent's copy again would register a second instance.
            if (savedInstanceState == null) {
                if (getIntent() == null) {
                    finish();
                    return;
                }
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Unparcelling can throw BadParcelableException, which is caught below.
                    setupDataFragment = (SetupDataFragment) extras.getParcelable("com.android.email.setupdata");
                    if (setupDataFragment != null) {
                        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
                        beginTransaction.add(setupDataFragment, "setupData");
                        beginTransaction.commit();
                    }
                }
            } else {
                setupDataFragment = (SetupDataFragment) getFragmentManager().findFragmentByTag("setupData");
            }
        } catch (BadParcelableException e) {
            LogUtils.e("setupData", "onCreate, BadParcelableException " + e.toString());
            finish();
        } catch (RuntimeException e2) {
            LogUtils.e("setupData", "onCreate, RuntimeException " + e2.toString());
            finish();
        } catch (Exception e3) {
            LogUtils.e("setupData", "onCreate, Unkown exception");
            finish();
        } finally {
            // Runs on every path, including the early return after a null intent and each catch.
            // An absent or unreadable extra therefore still ends with an empty SetupDataFragment
            // attached.
            if (setupDataFragment == null) {
                setupDataFragment = new SetupDataFragment();
                FragmentTransaction beginTransaction2 = getFragmentManager().beginTransaction();
                beginTransaction2.add(setupDataFragment, "setupData");
                // commitAllowingStateLoss avoids the IllegalStateException that commit throws once
                // state has been saved, so this fallback commit is not rejected.
                beginTransaction2.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The up arrow acts as back. The save_setting item returns false, which leaves it to be
        // dispatched to the fragments' own option handlers. All other items go straight to the
        // superclass.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.save_setting) {
                return super.onOptionsItemSelected(menuItem);
            }
            return false;
        }
        onBackPressed();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public SetupDataFragment getSetupData() {
        return setupDataFragment;
    }
}
