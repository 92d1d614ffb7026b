package com.hihonor.mail.ui;

import android.graphics.Bitmap;

import com.android.mail.ui.DividedImageCanvas;

import java.util.HashMap;
import java.util.Map;

/**
 * The contact photos and names shown by one list row: the canvas the photos are drawn on, the
 * display names and photo times loaded per address, and a version that changes whenever the row
 * is rebound, so that late photo loads for the old contacts are dropped.
 */
public class ContactDataInfo {
    /** Told when the name or photo of a contact (by address) has been loaded. */
    public interface ContactDataUpdateCallback {
        void onContactUpdated(String key);
    }

    /** The photos of the row: where each address is drawn, and the composed image. */
    public class DataMap {
        /** The canvas position of each address. */
        public Map<String, Integer> getLookupMap() {
            return imageCanvas.getDivisionMap();
        }

        public Bitmap getBitmap() {
            return imageCanvas.getBitmap();
        }
    }

    private final DividedImageCanvas imageCanvas;
    private final ContactDataUpdateCallback updateCallback;
    private final Map<String, String> displayNames = new HashMap<>();
    private final Map<String, Long> updateTimes = new HashMap<>();
    private final DataMap dataMap = new DataMap();
    private int version;

    public ContactDataInfo(DividedImageCanvas imageCanvas, ContactDataUpdateCallback updateCallback) {
        this.imageCanvas = imageCanvas;
        this.updateCallback = updateCallback;
    }

    public DividedImageCanvas getImageCanvas() {
        return imageCanvas;
    }

    public ContactDataUpdateCallback getUpdateCallback() {
        return updateCallback;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public int getVersion() {
        return version;
    }

    /** Forgets the contacts of the row; loads still under way for them are ignored. */
    public void clear() {
        version++;
        displayNames.clear();
        updateTimes.clear();
        imageCanvas.reset();
    }

    public void putDisplayName(String key, String name) {
        displayNames.put(key, name);
    }

    /** The loaded display name of the address, or null. */
    public String getContactName(String key) {
        return displayNames.get(key);
    }

    public void putLastUpdateTime(String key, long time) {
        updateTimes.put(key, time);
    }

    /** When the contact data of the address was loaded, -1 when it was not. */
    public long getLastUpdateTime(String key) {
        Long time = updateTimes.get(key);
        return time == null ? -1L : time;
    }

    public long getTimestamp(String key) {
        return getLastUpdateTime(key);
    }
}
