/*
 * Rebuilds UiVipMember objects from a Parcel for UiVipMember.CREATOR, passing any supplied class
 * loader to the parcel constructor, and allocates typed arrays.
 */
package com.hihonor.mail.providers;

import android.os.Parcel;
import android.os.Parcelable;

class UiVipMemberCreator implements Parcelable.ClassLoaderCreator<UiVipMember> {
    @Override
    public UiVipMember createFromParcel(Parcel source) {
        return new UiVipMember(source, null);
    }

    @Override
    public UiVipMember createFromParcel(Parcel source, ClassLoader loader) {
        return new UiVipMember(source, loader);
    }

    @Override
    public UiVipMember[] newArray(int size) {
        return new UiVipMember[size];
    }
}
