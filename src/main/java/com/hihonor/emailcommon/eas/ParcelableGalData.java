package com.hihonor.emailcommon.eas;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ParcelableGalData
        implements Parcelable {
    public static final Parcelable.Creator<ParcelableGalData> CREATOR = new Parcelable.Creator<ParcelableGalData>() {
        @Override
        public ParcelableGalData createFromParcel(Parcel in) {
            return new ParcelableGalData(in);
        }

        @Override
        public ParcelableGalData[] newArray(int size) {
            return new ParcelableGalData[size];
        }
    };
    private StringBuilder buffer = new StringBuilder();
    private String company;
    private String displayName;
    private String emailAddress;
    private String firstName;
    private String homePhone;
    private String lastName;
    private String mobilePhone;
    private String office;
    private String workPhone;
    private String title;
    private String alias;
    private String recordId;

    public ParcelableGalData() {
    }

    public ParcelableGalData(Parcel in) {
        this.displayName = in.readString();
        this.emailAddress = in.readString();
        this.workPhone = in.readString();
        this.homePhone = in.readString();
        this.mobilePhone = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.company = in.readString();
        this.title = in.readString();
        this.office = in.readString();
        this.alias = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getHomePhone() {
        return this.homePhone;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMobilePhone() {
        return this.mobilePhone;
    }

    public String getOffice() {
        return this.office;
    }

    public String getWorkPhone() {
        return this.workPhone;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    // Entries are separated by \u0001; within an entry the value and the name are separated by \u0002.
    private void appendField(String name, String value) {
        if (this.buffer.length() > 0) {
            this.buffer.append('\u0001');
        }
        if (!TextUtils.isEmpty(value)) {
            this.buffer.append(value);
            this.buffer.append((char) 2);
            this.buffer.append(name);
        }
    }

    @Override
    public String toString() {
        this.buffer.setLength(0);
        appendField("_id", this.recordId);
        appendField("displayName", this.displayName);
        appendField("emailAddress", this.emailAddress);
        appendField("workPhone", this.workPhone);
        appendField("homePhone", this.homePhone);
        appendField("mobilePhone", this.mobilePhone);
        appendField("firstName", this.firstName);
        appendField("lastName", this.lastName);
        appendField("company", this.company);
        appendField("title", this.title);
        appendField("office", this.office);
        appendField("alias", this.alias);
        return this.buffer.toString();
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.emailAddress);
        dest.writeString(this.workPhone);
        dest.writeString(this.homePhone);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.company);
        dest.writeString(this.title);
        dest.writeString(this.office);
        dest.writeString(this.alias);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
