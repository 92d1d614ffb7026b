package com.hihonor.email.activity.setup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.Arrays;

public class SelectionOptions implements OptionsOperation<CharSequence, String> {
    /**
     * Define creator member for parcelable.
     */
    public static final Parcelable.Creator<SelectionOptions> CREATOR = new Parcelable.Creator<SelectionOptions>() {
        @Override
        public SelectionOptions createFromParcel(Parcel in) {
            return new SelectionOptions(in);
        }

        @Override
        public SelectionOptions[] newArray(int size) {
            return new SelectionOptions[size];
        }
    };

    private int index = 0;

    private String[] entries;

    private String[] entryValues;

    /**
     * constructor for SelectionOptions
     *
     * @param source source Parcel instance
     */
    public SelectionOptions(Parcel source) {
        // Reads in the same order writeToParcel writes, so changing one side alone misaligns the
        // fields.
        index = source.readInt();
        entries = source.createStringArray();
        entryValues = source.createStringArray();
    }

    /**
     * constructor for SelectionOptions
     *
     * @param entries entries to show on UI
     * @param values values of entries
     * @param defaultValue default value for entry
     */
    public SelectionOptions(CharSequence[] entries, CharSequence[] values,
            CharSequence defaultValue) {
        // A mismatch is only logged. The loop runs over entries.length, so values must hold at
        // least that many items.
        if (entries.length != values.length) {
            LogUtils.w("SelectionOptions", "SelectionOptions->init size, values != entries");
        }

        final int length = entries.length;
        this.entries = new String[length];
        this.entryValues = new String[length];
        for (int i = 0; i < length; i++) {
            // The default is compared with the displayed entries, not the values. The last match
            // wins, and with no match index stays 0.
            if (TextUtils.equals(defaultValue, entries[i])) {
                index = i;
            }

            // A null element becomes the string "null".
            this.entries[i] = String.valueOf(entries[i]);
            this.entryValues[i] = String.valueOf(values[i]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getSelectedIndex() {
        return index;
    }

    /**
     * getter for entry values
     *
     * @return a copy of all entry values
     */
    @Override
    public String[] getValues() {
        // Returns a copy so callers cannot alter the stored values.
        return Arrays.copyOf(entryValues, entryValues.length);
    }

    /**
     * getter for entry value
     *
     * @return entry value at index
     */
    public String getEntryValue() {
        return entryValues[index];
    }

    /**
     * getter for entry
     *
     * @return entry at index
     */
    public CharSequence getEntry() {
        return entries[index];
    }

    /**
     * Clamps into range, e.g. 5 with three entries gives 2 and -1 gives 0. With no entries the
     * index becomes -1.
     */
    public void setIndex(int index) {
        if (index < 0) {
            index = 0;
        } else if (index >= entries.length) {
            index = entries.length - 1;
        }

        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Write order must match the read order in the Parcel constructor: index, entries, then
        // entryValues.
        dest.writeInt(index);
        dest.writeStringArray(entries);
        dest.writeStringArray(entryValues);
    }
}
