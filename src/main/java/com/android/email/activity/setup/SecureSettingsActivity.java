/*
 * Hosts SecurityPreferenceFragment for one account, whose long id arrives in the intent under
 * EXTRA_ACCOUNT. Callers build that intent with createAccountIntent. onCreate reads the id, passes
 * it to the fragment as the argument "account" and adds the fragment to the settings container. A
 * missing or unreadable id finishes the activity before anything is shown.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

import java.util.Optional;

public class SecureSettingsActivity extends BaseToolbarActivity {

	public static final String EXTRA_ACCOUNT = "account";

	public SecureSettingsActivity() {
	}

	public static Optional<Intent> createAccountIntent(final Context context, final long accountId) {
		// A null context or a negative id gives an empty Optional, so no intent is built without a
		// usable id.
		if (context == null || accountId < 0) {
			return Optional.empty();
		}
		final Intent intent = new Intent(context, SecureSettingsActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, accountId);
		return Optional.of(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setSystemBarColors(this);
		setContentView(R.layout.settings_fragment_common);
		initToolbar();
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// On recreation the fragment manager restores the earlier fragment, so the fragment is
		// added only on a fresh start and no second copy is stacked.
		if (savedInstanceState == null) {
			// Reading extras can unparcel the intent's bundle, and that may throw, so any failure
			// here is logged and closes the activity.
			try {
				final Intent intent = getIntent();
				if (intent == null) {
					finish();
					return;
				}
				final long accountId = intent.getLongExtra(EXTRA_ACCOUNT, -1);
				// -1 is the default returned when the extra is absent, so a launch without an id
				// ends here.
				if (accountId == -1) {
					LogUtils.e("SecureSettingsActivity", "accountid is invalid, return.");
					finish();
					return;
				}
				final Fragment fragment = new SecurityPreferenceFragment();
				final Bundle args = new Bundle();
				args.putLong("account", accountId);
				fragment.setArguments(args);
				getFragmentManager().beginTransaction().add(R.id.settings_container, fragment).commit();
				setTitle(R.string.encrypt_eamil);
			} catch (final BadParcelableException badParcelableException) {
				LogUtils.e("SecureSettingsActivity",
						"onCreate->getLongExtra, BadParcelableException " + badParcelableException.toString());
				finish();
			} catch (final RuntimeException runtimeException) {
				LogUtils.e("SecureSettingsActivity",
						"onCreate->getLongExtra, RuntimeException: " + runtimeException.toString());
				finish();
			} catch (final Exception e) {
				LogUtils.e("SecureSettingsActivity", "onCreate->getLongExtra, Unkown exception");
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			// Returning true marks the home press as handled, so the superclass does not process
			// it again.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
