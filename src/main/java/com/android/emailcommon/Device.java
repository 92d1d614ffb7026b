package com.android.emailcommon;

import android.content.Context;

import com.android.baseutils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

/**
 * The id this installation gives itself towards Exchange servers. It is made once, kept in the
 * app's files and stays the same for the life of the installation.
 */
public final class Device {
    private static final String TAG = "Device";
    private static final String DEVICE_ID_FILE = "deviceName";
    /** EAS device ids are letters and digits; this prefix marks ids made here. */
    private static final String ID_PREFIX = "androidc";

    private static String sDeviceId;

    private Device() {
    }

    public static synchronized String getDeviceId(Context context) throws IOException {
        if (sDeviceId == null) {
            sDeviceId = getDeviceIdInternal(context);
        }
        return sDeviceId;
    }

    /**
     * Loads the id ahead of its first use, e.g. on a background thread at start-up.
     */
    public static void updateDeviceId(Context context) {
        try {
            getDeviceId(context);
        } catch (IOException e) {
            LogUtils.w(TAG, "updateDeviceId failed: " + e.getMessage());
        }
    }

    private static String getDeviceIdInternal(Context context) throws IOException {
        File file = new File(context.getFilesDir(), DEVICE_ID_FILE);
        if (file.exists() && file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String id = reader.readLine();
                if (id != null && !id.isEmpty()) {
                    return id;
                }
            }
            LogUtils.w(TAG, "empty device id file, making a new id");
        }
        String id = ID_PREFIX + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(id);
        }
        return id;
    }
}
