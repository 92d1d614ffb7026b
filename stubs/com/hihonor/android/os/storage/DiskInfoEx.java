// Stand-in for Honor's platform API com.hihonor.android.os.storage.DiskInfoEx: a removable disk.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public class DiskInfoEx {
    private final StorageVolume volume;

    DiskInfoEx(StorageVolume volume) {
        this.volume = volume;
    }

    /** A removable disk counts as an SD card unless it is mounted as a USB drive. */
    public boolean isSd() {
        return volume.isRemovable() && !StorageVolumeEx.getPath(volume).contains("usb");
    }
}
