/*
 * Supplies an options dialog's item values and its initially selected position.
 */
package com.hihonor.email.activity.setup;

import android.os.Parcelable;

public interface OptionsOperation<T, U> extends Parcelable {
    U[] getValues();

    int getSelectedIndex();
}
