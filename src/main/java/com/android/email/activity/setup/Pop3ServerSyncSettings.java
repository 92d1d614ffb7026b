/*
 * Lets the user pick, for one POP3 account, server sync on or never and local sync on or never,
 * using two radio pairs placed behind clickable card rows. onCreate reads the account from the
 * intent and checks the radios from its settings, and clicks on the rows then flip each pair. On
 * leaving by the back key or the home icon, the chosen state is packed into one int and returned
 * as the activity result.
 */
package com.android.email.activity.setup;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.phone.hnlistcardlayout.widget.HnListCardLayout;

public class Pop3ServerSyncSettings extends BaseToolbarActivity implements View.OnClickListener {
	private static final String TAG = "Pop3ServerSyncSettings";

	/**
	 * Each on/never pair stays mutually exclusive only because onClick and updateSyncOptions
	 * always check one radio and clear the other.
	 */
	private HwRadioButton serverSyncRadio;

	private HwRadioButton serverSyncNeverRadio;

	private HwRadioButton localSyncRadio;

	private HwRadioButton localSyncNeverRadio;

	private HnListCardLayout serverSyncGroup;
	
	private HnListCardLayout serverSyncGroupNever;

	private HnListCardLayout localSyncGroup;

	private HnListCardLayout localSyncGroupNever;

	private Account account;

	/**
	 * 更新服务器同步和本地同步单选框的选中状态
	 *
	 * @param account1 eamil帐户信息
	 */
	private void updateSyncOptions(final Account account1) {
		// With a null account the radios keep whatever state the layout gives them.
		if (account1 != null) {
			final boolean isSync = account1.isLocalSyncEnabled();
			localSyncRadio.setChecked(isSync);
			localSyncNeverRadio.setChecked(!isSync);

			// Set up Server Sync options;
			final boolean checkForMail = (account1.getServerSyncMode() == 2);
			// Server sync counts as on only when the mode is exactly 2, and every other mode
			// checks the never radio.
			serverSyncRadio.setChecked(checkForMail);
			serverSyncNeverRadio.setChecked(!checkForMail);
		}
	}

	/**
	 * 将同步选项作为结果返回
	 */
	private void setSyncResult() {
		final Intent returnData = new Intent();
		// If both never options are chosen the result stays 0. Server sync sets 12 and local sync
		// ORs in 0x8000, so both on gives 12 | 0x8000 = 0x800C (32780), and local only gives
		// 0x8000.
		int retCode = 0;
		if (serverSyncRadio.isChecked()) {
			retCode = 12;
		}
		if (localSyncRadio.isChecked()) {
			retCode = retCode | 0x8000;
		}
		returnData.putExtra("extra_result", retCode);
		setResult(RESULT_OK, returnData);
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// will not receive it.
		setSyncResult();
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		// Clicks arrive on the card rows, not on the radios, so each case checks one radio of its
		// pair and clears the other.
		switch (view.getId()) {
		case R.id.account_setup_sync_serversync_group_never:
			serverSyncRadio.setChecked(false);
			serverSyncNeverRadio.setChecked(true);
			break;

		case R.id.account_setup_sync_serversync_group:
			serverSyncRadio.setChecked(true);
			serverSyncNeverRadio.setChecked(false);
			break;

		case R.id.account_setup_sync_localsync_rb_group_never:
			localSyncRadio.setChecked(false);
			localSyncNeverRadio.setChecked(true);
			break;

		case R.id.account_setup_sync_localsync_rb_group:
			localSyncRadio.setChecked(true);
			localSyncNeverRadio.setChecked(false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setSystemBarColors(this);
		setContentView(R.layout.account_setup_synchrony);
		initToolbar();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		serverSyncRadio = (HwRadioButton) findViewById(R.id.account_setup_sync_serversync_rb);
		serverSyncNeverRadio = (HwRadioButton) findViewById(R.id.account_setup_sync_serversync_never_rb);
		localSyncRadio = (HwRadioButton) findViewById(R.id.account_setup_sync_localsync_rb);
		localSyncNeverRadio = (HwRadioButton) findViewById(R.id.account_setup_sync_localsync_never_rb);
		serverSyncGroup = (HnListCardLayout) findViewById(R.id.account_setup_sync_serversync_group);
		serverSyncGroupNever = (HnListCardLayout) findViewById(R.id.account_setup_sync_serversync_group_never);
		localSyncGroup = (HnListCardLayout) findViewById(R.id.account_setup_sync_localsync_rb_group);
		localSyncGroupNever = (HnListCardLayout) findViewById(R.id.account_setup_sync_localsync_rb_group_never);
		serverSyncGroup.setOnClickListener(this);
		serverSyncGroupNever.setOnClickListener(this);
		localSyncGroup.setOnClickListener(this);
		localSyncGroupNever.setOnClickListener(this);
		NotchAdapterUtils.adaptNotchScreen(this,
				(LinearLayout) findViewById(R.id.account_setup_synchrony_layout));
		try {
			// A broken parcel ends the screen instead of showing options for an unknown account.
			// BadParcelableException is caught first because it is itself a RuntimeException.
			account = getIntent().getParcelableExtra("extra_account");
		} catch (final BadParcelableException badParcelableException) {
			LogUtils.e(TAG, "onCreate->getParcelableExtra, BadParcelableException "
					+ badParcelableException.toString());
			finish();
			return;
		} catch (final RuntimeException runtimeException) {
			LogUtils.e(TAG, "onCreate->RuntimeException: " + runtimeException.toString());
			finish();
			return;
		} catch (final Exception e) {
			LogUtils.e(TAG, "onCreate Unkown exception");
			finish();
			return;
		}
		updateSyncOptions(account);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		final int menuId = menuItem.getItemId();
		// 主页图标按键返回
		if (menuId == android.R.id.home) {
			// Home goes through onBackPressed, so the sync result is set the same way as with the
			// back key.
			onBackPressed();
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
