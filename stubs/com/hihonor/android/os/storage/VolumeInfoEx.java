// Stand-in for Honor's platform API com.hihonor.android.os.storage.VolumeInfoEx: a mounted
// volume and the disk it lives on.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

public class VolumeInfoEx {
    private final StorageVolume volume;

    VolumeInfoEx(StorageVolume volume) {
        this.volume = volume;
    }

    /** Only a removable volume sits on a disk of its own; internal storage has none. */
    public DiskInfoEx getDisk() {
        return volume.isRemovable() ? new DiskInfoEx(volume) : null;
    }
}
