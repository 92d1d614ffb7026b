/*
 * Shows the certificate settings fragment for one message, which is opened with a messageId extra
 * and a localTrust flag that are forwarded as fragment arguments. A trust button asks that
 * fragment, found again by its tag, to change the certificate's trust. The button then stays
 * unclickable until setTrustStatus is called, which relabels it and stores the new status as the
 * activity result. disableTrustButton instead locks the button with the remove label.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.DisplayCertPreferenceFragment;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwbutton.widget.HwButton;

public class DisplaySignCertActivity extends BaseToolbarActivity {
    private static final String TAG = "DisplaySignCertActivity";

    /**
     * Read from the launch intent only on a fresh start; after recreation it keeps its default
     * false.
     */
    private boolean localTrust;
    HwButton trustButton;

    private void initViews() {
        initToolbar();
        ActionBar actionbar = getActionBar();
        if (null != actionbar) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        trustButton = (HwButton)findViewById(R.id.trust_cert);
        trustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up by TAG on each click instead of being kept in a field,
                // so the click reaches the instance the FragmentManager restored after recreation.
                Fragment displayFragment =
                        DisplaySignCertActivity.this.getFragmentManager().findFragmentByTag(TAG);
                if (displayFragment instanceof DisplayCertPreferenceFragment) {
                    ((DisplayCertPreferenceFragment) displayFragment).updateCertTrust();
                    // Clicks stay blocked until setTrustStatus makes the button clickable again,
                    // so repeated taps do not call updateCertTrust again before then.
                    DisplaySignCertActivity.this.trustButton.setClickable(false);
                }
            }
        });
        NotchAdapterUtils.adaptNotchScreen(this, (RelativeLayout) findViewById(R.id.display_cert_layout));
    }

    /**
     * Set the certificate's trust status.
     * @param trustState boolean The certificate trust status.
     */
    public void setTrustStatus(boolean trustState) {
        if (trustButton != null) {
            trustButton.setClickable(true);
            // A trusted certificate shows the remove action and an untrusted one the trust action;
            // for example, trustState true selects R.string.remove_certification.
            trustButton.setText(getResources().getString(trustState ? R.string.remove_certification
                    : R.string.trust));
        }

        // Return the certificate's trust status to the caller.
        Intent intent = new Intent();
        intent.putExtra("trustStatus", trustState);
        // Each call replaces the pending result, so the caller receives the last reported status
        // under result code RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER, intent);
    }

    public void disableTrustButton() {
        if (trustButton != null) {
            trustButton.setText(getResources().getString(R.string.remove_certification));
            // This uses setEnabled rather than setClickable, and nothing in this class enables the
            // button again.
            trustButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_cert_settings);
        //CHECKSTYLE:OFF IllegalCatch
        if (savedInstanceState == null) {
            try {
                long messageId = getIntent().getLongExtra("messageId", -1);
                localTrust = getIntent().getBooleanExtra("localTrust", false);
                // Without a message id there is nothing to show; finish is called here, but
                // initViews below still runs for this instance.
                if (messageId == -1) {
                    LogUtils.w(TAG, "DisplaySignCertActivity-> messageid -1, finish");
                    finish();
                } else {
                    Bundle args = new Bundle(2);
                    args.putLong("messageId", messageId);
                    args.putBoolean("localTrust", localTrust);
                    DisplayCertPreferenceFragment displayCertPreferenceFragment =
                            new DisplayCertPreferenceFragment();
                    displayCertPreferenceFragment.setArguments(args);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction =
                            fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.display_cert_container, displayCertPreferenceFragment,
                            TAG).commit();
                }

            } catch (BadParcelableException e) {
                // Reading extras can throw BadParcelableException, a RuntimeException subclass,
                // which is why its handler comes before the general one; every handler returns, so
                // initViews is skipped.
                String exceptionMessage = "onCreate, BadParcelableException " + e.toString();
                LogUtils.e(TAG, exceptionMessage);
                finish();
                return;
            } catch (RuntimeException e) {
                String exceptionMessage = "onCreate, RuntimeException: " + e.toString();
                LogUtils.e(TAG, exceptionMessage);
                finish();
                return;
            } catch (Exception e) {
                String exceptionMessage = "onCreate, Unkown exception";
                LogUtils.e(TAG, exceptionMessage);
                finish();
                return;
            }
        }
        //CHECKSTYLE:ON
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow takes the same path as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
