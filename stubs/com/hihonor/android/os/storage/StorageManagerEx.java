// Stand-in for Honor's platform API com.hihonor.android.os.storage.StorageManagerEx: storage
// volume queries, answered from the framework's StorageManager.
package com.hihonor.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageManagerEx {
    private StorageManagerEx() {
    }

    public static StorageVolume[] getVolumeList(StorageManager storageManager) {
        return storageManager.getStorageVolumes().toArray(new StorageVolume[0]);
    }

    /** The mounted volume with this UUID, or null when none has it. */
    public static VolumeInfoEx findVolumeByUuid(StorageManager storageManager, String uuid) {
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (uuid != null && uuid.equals(volume.getUuid())) {
                return new VolumeInfoEx(volume);
            }
        }
        return null;
    }
}
