/*
 * Parcelable holder for a chat aggregation's title and subtitle. The Parcel constructor reads the
 * two strings in the same order writeToParcel writes them. Reordering either side would swap the
 * fields after transfer. CREATOR lets the platform rebuild instances and arrays from a Parcel.
 */
package com.hihonor.mail.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.mail.utils.LogUtils;

public class ChatAggregationParams implements Parcelable {

    private String title;

    private String subtitle;

    public ChatAggregationParams(Parcel _parcel) {
        title = _parcel.readString();
        subtitle = _parcel.readString();
    }

    public ChatAggregationParams(String _title, String _subtitle){
        title = _title;
        subtitle = _subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel _parcel, int _i) {
        // A null Parcel is logged and nothing is written.
        if(_parcel == null){
            LogUtils.info("ChatAggregationParams","parcel is null");
            return;
        }
        _parcel.writeString(title);
        _parcel.writeString(subtitle);
    }

    public static final Creator<ChatAggregationParams> CREATOR = new Creator<ChatAggregationParams>() {
        @Override
        public ChatAggregationParams createFromParcel(Parcel in) {
            return new ChatAggregationParams(in);
        }

        @Override
        public ChatAggregationParams[] newArray(int size) {
            return new ChatAggregationParams[size];
        }
    };
}
