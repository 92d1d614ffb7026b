/*
 * Passes an OptionsDialog choice back to the account setup server screen. The chosen index is
 * stored into the SelectionOptions given through setSelectionOptions, and then
 * serverCommon.onPrepare is called. setSelectionOptions has to be called before a choice arrives,
 * or the choice is only logged. The Parcelable members write and read nothing, so an instance
 * rebuilt through CREATOR has neither field set.
 */
package com.android.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.baseutils.LogUtils;
import com.hihonor.email.activity.setup.OptionsDialog;
import com.hihonor.email.activity.setup.SelectionOptions;

public class SecurityOptionsSelectedCallback implements OptionsDialog.Callback {
	private SelectionOptions selectionOptions;

	private AccountSetupServerCommon serverCommon;

	public static final Parcelable.Creator<SecurityOptionsSelectedCallback> CREATOR = new Parcelable.Creator<SecurityOptionsSelectedCallback>() {
		@Override
		public SecurityOptionsSelectedCallback createFromParcel(final Parcel parcel) {
			return new SecurityOptionsSelectedCallback(parcel);
		}

		@Override
		public SecurityOptionsSelectedCallback[] newArray(final int i) {
			return new SecurityOptionsSelectedCallback[i];
		}
	};

	/**
	 * Constructor with serverCommon instance.
	 *
	 * @param serverCommon
	 *            The account setup server screen notified when an option is selected.
	 */
	SecurityOptionsSelectedCallback(final AccountSetupServerCommon serverCommon) {
		this.serverCommon = serverCommon;
	}

	/**
	 * Reads nothing from the parcel, which matches writeToParcel writing nothing.
	 */
	SecurityOptionsSelectedCallback(final Parcel parcel) {

	}

	/**
	 * Sets the SelectionOptions instance.
	 *
	 * @param options options
	 */
	public void setSelectionOptions(final SelectionOptions options) {
		selectionOptions = options;
	}

	@Override
	public void onOptionSelected(final int selection) {
		// Without options there is nowhere to store the index, so serverCommon is not notified
		// either.
		if (selectionOptions == null) {
			LogUtils.w("SecurityOptionsSelectedCallback",
					"SecurityOptionsSelectedCallback->onWindowOptionsSelected->options is null");
			return;
		}
		// The index is stored before onPrepare runs, so the server screen sees the new selection.
		selectionOptions.setIndex(selection);
		serverCommon.onPrepare();
	}

	@Override
	public void onCheckFrequencySelected(final int exitValue) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int i) {
	}
}
