package com.hihonor.mail.sort;

import android.os.Parcelable;

/**
 * Must be Parcelable because it is stored in the dialog's arguments Bundle.
 */
public interface SortTypeChooseDialogCallback extends Parcelable {

    /**
     * onSortTypeSelected
     * @param dialogType dialogType
     * @param sortType sortType
     */
	 void onSortTypeSelected(int dialogType, int sortType);
}
