/*
 * Carries one directory result (address, display name and office) between components as a
 * Parcelable, so that a list of them can travel in a Bundle. The three strings are written and
 * read back in the same order: address, display name, office.
 */
package com.hihonor.emailcommon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address with the name and office (job title) that a directory (GAL) lookup returned, handed
 * to {@link RecipientAddressesTask} in a Bundle.
 */
public class RecipientAddressEntity implements Parcelable {
    public static final Creator<RecipientAddressEntity> CREATOR =
            new Creator<RecipientAddressEntity>() {
                @Override
                public RecipientAddressEntity createFromParcel(Parcel in) {
                    // Java evaluates arguments left to right, so the three reads fill address,
                    // display name and office in the order writeToParcel wrote them. Reordering
                    // either side would swap the fields.
                    return new RecipientAddressEntity(in.readString(), in.readString(),
                            in.readString());
                }

                @Override
                public RecipientAddressEntity[] newArray(int size) {
                    return new RecipientAddressEntity[size];
                }
            };

    private final String address;
    private final String displayName;
    private final String office;

    public RecipientAddressEntity(String address, String displayName, String office) {
        this.address = address;
        this.displayName = displayName;
        this.office = office;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOffice() {
        return office;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(displayName);
        dest.writeString(office);
    }
}
