/*
 * Carries a download widget's progress value and state code through Android's view save and
 * restore. The widget fills both fields on save. writeToParcel appends them after the superclass
 * data, and the parcel constructor reads them back in the same order, with CREATOR rebuilding
 * instances from a parcel.
 */
package com.hihonor.mail.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.android.baseutils.LogUtils;

class DownLoadWidget$SavedState extends View.BaseSavedState {
    public static final Creator<DownLoadWidget$SavedState> CREATOR = new Creator<DownLoadWidget$SavedState>() {

        @Override
        public DownLoadWidget$SavedState createFromParcel(Parcel source) {
            return new DownLoadWidget$SavedState(source);
        }

        @Override
        public DownLoadWidget$SavedState[] newArray(int size) {
            return new DownLoadWidget$SavedState[size];
        }
    };
    int progress;
    int state;

    /**
     * Reads progress then state, mirroring writeToParcel; changing one order without the other
     * swaps the two values.
     */
    private DownLoadWidget$SavedState(Parcel in) {
        super(in);
        this.progress = in.readInt();
        this.state = in.readInt();
    }

    DownLoadWidget$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            LogUtils.w("DownLoadWidget", "writeToParcel, parcel is null");
            return;
        }
        super.writeToParcel(out, flags);
        out.writeInt(this.progress);
        out.writeInt(this.state);
    }
}
