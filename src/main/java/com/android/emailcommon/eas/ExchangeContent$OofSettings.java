package com.android.emailcommon.eas;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

/**
 * OOF Exchange server settings
 */
public final class ExchangeContent$OofSettings implements Parcelable {
    /** OOF state. */
     public int oofState;

    /** OOF start time from server. */
     public String startTime;

    /** OOF end time from server. */
     public String endTime;

    /** OOF internal enable/disable */
     public int internalEnabled;

    /** The message to be sent to senders in the organization, available in OOF Settings  */
     public String internalReplyMessage;

    /** The format of the message sent to senders in the organization */
     public int internalBodyType;

    /** OOF external enable/disable */
     public int externalEnabled;

     /** The message to be sent to external senders, available in OOF Settings  */
     public String externalReplyMessage;

    /** The format of the message sent to external senders */
     public int externalBodyType;
     
    /** OOF external for all sender enable/disable */
     public int externalUnknownEnabled;

     /** The message to be sent to unknown external senders, available in OOF Settings */
     public String externalUnknownReplyMessage;

     /** The format of the message sent to unknown external senders */
     public int externalUnknownBodyType;

     /**
      * Leaves every int at 0 and every string null; fromBundle fills the fields in afterwards.
      */
     public ExchangeContent$OofSettings(){} 
     
     /**
      * private constructor of ExchangeContent.OofSettings object.
      * 
      * @param source
      *      a parcel storing OOF settings
      */
     private ExchangeContent$OofSettings(Parcel source) {
         // Reads the fields in the order writeFieldsToParcel wrote them; only CREATOR reaches this
         // constructor.
         this.readFromParcel(source);
     }
 
     /**
      * copy constructor of OofSettings.
      * 
      * @param copy
      *      the settings to copy
      */ 
     public ExchangeContent$OofSettings(ExchangeContent$OofSettings copy) {
         super();
         // A null copy throws NullPointerException here. Strings are immutable, so sharing their
         // references still gives an independent object.
         this.oofState = copy.oofState;
         this.startTime = copy.startTime == null ? null : copy.startTime;
         this.endTime = copy.endTime == null ? null : copy.endTime;
         this.internalEnabled = copy.internalEnabled;   
         this.internalReplyMessage = copy.internalReplyMessage == null ? null : copy.internalReplyMessage;
         this.internalBodyType = copy.internalBodyType;
         this.externalEnabled = copy.externalEnabled;   
         this.externalReplyMessage = copy.externalReplyMessage == null ? null : copy.externalReplyMessage;
         this.externalBodyType = copy.externalBodyType;
         this.externalUnknownEnabled = copy.externalUnknownEnabled;
         this.externalUnknownReplyMessage = copy.externalUnknownReplyMessage == null ? null : copy.externalUnknownReplyMessage;
         this.externalUnknownBodyType = copy.externalUnknownBodyType;
     }
     
     /**
      * build an OofSettings from a bundle
      * 
      * @param bundle
      *      input the information that you want to process
      * @return the object of this class, or null if the bundle is null.
      */
     public static ExchangeContent$OofSettings fromBundle(Bundle bundle) {
         // Callers get null back rather than an exception and must check for it.
         if (bundle == null) {
             LogUtils.w("ExchangeContent", "restoreBundleToOofSettings--->return OofSettings = null");
             return null;
         }

         ExchangeContent$OofSettings OofSettings = new ExchangeContent$OofSettings();
         // A missing int key reads as 0 and a missing string key as null, so a partial bundle
         // still yields an object. Each key must match the one toBundle writes.
         OofSettings.oofState = bundle.getInt("OofState");
         OofSettings.startTime = bundle.getString("StartTime");
         OofSettings.endTime = bundle.getString("EndTime");
         OofSettings.internalEnabled = bundle.getInt("InternalEnabled");
         OofSettings.internalReplyMessage = bundle.getString("InternalReplyMessage");
         OofSettings.internalBodyType = bundle.getInt("InternalBodyType");
         OofSettings.externalEnabled = bundle.getInt("ExternalEnabled");
         OofSettings.externalReplyMessage = bundle.getString("ExternalReplyMessage");
         OofSettings.externalBodyType = bundle.getInt("ExternalBodyType");
         OofSettings.externalUnknownEnabled =bundle.getInt("ExternalUnknownEnabled");
         OofSettings.externalUnknownReplyMessage = bundle.getString("ExternalUnknownReplyMessage");
         OofSettings.externalUnknownBodyType = bundle.getInt("ExternalUnknownBodyType");
         return OofSettings;

     }
     
     /**
      * build a bundle from an OofSettings object
      * 
      * @param oofSettings
      *      input the information that you want to process
      * @return the object of Bundle class, or null if the settings are null.
      */
     public static Bundle toBundle(ExchangeContent$OofSettings oofSettings) {
         if (oofSettings == null) {
             LogUtils.w("ExchangeContent", "storeOofSettingsToBundle--->return bundle = null");
             return null;
         }

         // A key renamed here but not in fromBundle comes back as 0 or null with no error.
         Bundle bundle = new Bundle();
         bundle.putInt("OofState", oofSettings.oofState);
         bundle.putString("StartTime", oofSettings.startTime);
         bundle.putString("EndTime", oofSettings.endTime);
         bundle.putInt("InternalEnabled", oofSettings.internalEnabled);
         bundle.putString("InternalReplyMessage", oofSettings.internalReplyMessage);
         bundle.putInt("InternalBodyType", oofSettings.internalBodyType);
         bundle.putInt("ExternalEnabled", oofSettings.externalEnabled);
         bundle.putString("ExternalReplyMessage", oofSettings.externalReplyMessage);
         bundle.putInt("ExternalBodyType", oofSettings.externalBodyType);
         bundle.putInt("ExternalUnknownEnabled", oofSettings.externalUnknownEnabled);
         bundle.putString("ExternalUnknownReplyMessage", oofSettings.externalUnknownReplyMessage);
         bundle.putInt("ExternalUnknownBodyType", oofSettings.externalUnknownBodyType);
         return bundle;
     }
 
     /**
      * compare these settings with another object
      * 
      * @param OofSettings
      *      input the information that you want to compare
      * @return true for equals; false for not equals.
      */
     public boolean sameAs(Object OofSettings) {
         boolean isMatch = false;
         // Anything that is not an OofSettings, including null, never matches.
         if (OofSettings instanceof ExchangeContent$OofSettings) {
             ExchangeContent$OofSettings obj = (ExchangeContent$OofSettings) OofSettings;
             // TextUtils.equals treats two null strings as equal, so unset start and end times on
             // both sides still match.
             isMatch = TextUtils.equals(startTime, obj.startTime) && TextUtils.equals(endTime, obj.endTime);
             isMatch &= (internalEnabled == obj.internalEnabled) && (TextUtils.equals(internalReplyMessage, obj.internalReplyMessage))&& (internalBodyType == obj.internalBodyType);
             isMatch &= (externalEnabled == obj.externalEnabled) && TextUtils.equals(externalReplyMessage, 
             obj.externalReplyMessage) && (externalBodyType == obj.externalBodyType);
             isMatch &= (externalUnknownEnabled == obj.externalUnknownEnabled) && TextUtils.equals(externalUnknownReplyMessage, 
             obj.externalUnknownReplyMessage) && (externalUnknownBodyType == obj.externalUnknownBodyType);
             isMatch &= (oofState == obj.oofState); 
         }
         return isMatch;
     }

     @Override
     public int describeContents() {
         // Zero because no file descriptors are written into the parcel.
         return 0;
     }
 
     @Override
     public void writeToParcel(Parcel dest, int flags) {
         // flags is ignored, so the layout is the same whether or not the object is written as a
         // return value.
         writeFieldsToParcel(dest);
     }
 
     public void writeFieldsToParcel(Parcel dest) {
         // This write order is the parcel format. readFromParcel must read the same types in the
         // same order, or every later field is misread. For example, moving endTime after
         // internalEnabled makes the reader take a string's bytes as an int.
         dest.writeInt(this.oofState);
         dest.writeString(this.startTime);
         dest.writeString(this.endTime);
         dest.writeInt(this.internalEnabled);
         dest.writeString(this.internalReplyMessage);
         dest.writeInt(this.internalBodyType);
         dest.writeInt(this.externalEnabled);
         dest.writeString(this.externalReplyMessage);
         dest.writeInt(this.externalBodyType);
         dest.writeInt(this.externalUnknownEnabled);
         dest.writeString(this.externalUnknownReplyMessage);
         dest.writeInt(this.externalUnknownBodyType);
     }
 
     /**
      * Overwrites every field, so calling it on an existing object replaces its whole state.
      */
     public void readFromParcel(Parcel source) {
         this.oofState = source.readInt();
         this.startTime = source.readString();
         this.endTime = source.readString();
         this.internalEnabled = source.readInt();
         this.internalReplyMessage = source.readString();
         this.internalBodyType = source.readInt();
         this.externalEnabled = source.readInt();
         this.externalReplyMessage = source.readString();
         this.externalBodyType = source.readInt();
         this.externalUnknownEnabled = source.readInt();
         this.externalUnknownReplyMessage = source.readString();
         this.externalUnknownBodyType = source.readInt();
     }
 
     /**
      * Unmarshalling looks up a static field with exactly this name; renaming it breaks reading
      * these settings from a parcel.
      */
     public static final Parcelable.Creator<ExchangeContent$OofSettings> CREATOR = new Parcelable.Creator<ExchangeContent$OofSettings>() {
         public ExchangeContent$OofSettings createFromParcel(Parcel source) {
             return new ExchangeContent$OofSettings(source);
         }
 
         // Returns an array of nulls; the caller fills the slots.
         public ExchangeContent$OofSettings[] newArray(int size) {
             return new ExchangeContent$OofSettings[size];
         }
     };
     
     /**
      * transfer boolean type to int type.
      * 
      * @param var
      *      input the information that you want to process
      * @return 1 for true, 0 for false.
      */
     public static int booleanToInt(boolean var) {
         return var ? 1 : 0;
     }

     @Override
     public String toString() {
         StringBuilder stringBuilder = new StringBuilder();

         return stringBuilder.toString();
     }
 }
