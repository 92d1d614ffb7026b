// Stand-in for Honor's platform API com.hihonor.android.os.storage.StorageVolumeEx: hidden
// properties of a storage volume.
package com.hihonor.android.os.storage;

import android.os.storage.StorageVolume;

import java.io.File;

public class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    /** The volume's mount path, or "" when it is not mounted. */
    public static String getPath(StorageVolume volume) {
        File directory = volume.getDirectory();
        return directory == null ? "" : directory.getPath();
    }
}
