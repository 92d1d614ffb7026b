/*
 * Takes a position chosen in an options dialog, stores it as the selected index of a
 * SelectionOptions object and shows the matching entry text in a text view. Both selection
 * callbacks lead to the same private update after checking that the options and the view are
 * present. The general-option path also requires the view to be visible. The class is Parcelable,
 * but nothing is written to or read from the parcel, so an instance rebuilt from a parcel has null
 * options and view, and both callbacks then only log.
 */
package com.hihonor.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class OptionsSelectedCallback implements OptionsDialog.Callback {
    
    private static final String TAG = null;

    private SelectionOptions options;

    private HwTextView textView;

    public static final Parcelable.Creator<OptionsSelectedCallback> CREATOR =
    new Parcelable.Creator<OptionsSelectedCallback>() {
        @Override
        public OptionsSelectedCallback createFromParcel(Parcel source) {
            return new OptionsSelectedCallback(source);
        }

        @Override
        public OptionsSelectedCallback[] newArray(int size) {
            return new OptionsSelectedCallback[size];
        }
    };

    public OptionsSelectedCallback(SelectionOptions options, HwTextView textView) {
        this.options = options;
        this.textView = textView;
    }

    OptionsSelectedCallback(Parcel in) {

    }

    private void applyOption(int index) {
        options.setIndex(index);
        textView.setText(options.getEntry());
    }

    @Override
    public void onOptionSelected(int position) {
        if (options == null || textView == null || textView.getVisibility() != View.VISIBLE) {
            LogUtils.w(TAG, "onWindowOptionsSelected-> params is null");
            return;
        }

        applyOption(position);
    }

    @Override
    public void onCheckFrequencySelected(int position) {
        if (options == null || textView == null) {
            LogUtils.w(TAG, "onFrequencyOptionsSelected-> params is null");
            return;
        }

        applyOption(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
