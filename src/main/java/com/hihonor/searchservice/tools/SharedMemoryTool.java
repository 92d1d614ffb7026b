/*
 * Moves a string or a serialized object through android.os.SharedMemory using one layout: a 4-byte
 * int holding the payload length, then the payload bytes, starting at offset 0. Writers reset the
 * position to 0 before writing the header. Readers read the header, check it against the bytes
 * left in the mapping and copy exactly that many. Each region is meant to be closed through
 * release.
 */
package com.hihonor.searchservice.tools;

import android.os.Build;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.SerializeUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class SharedMemoryTool {

    private static final String TAG = "SharedMemoryHelper";

    /**
     * Returns null after logging when the memory is null, or when the header is negative or larger
     * than what follows it; in a 1 MiB region the header may be at most 1048572.
     */
    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static String readString(SharedMemory sharedMemory) throws ErrnoException {
        if (sharedMemory == null) {
            DSLog.error(TAG, "readIndexDataList failed: sharedMemory is null");
            return null;
        }
        ByteBuffer readBuffer = sharedMemory.mapReadOnly();
        int size = readBuffer.getInt();
        if (size < 0 || size > readBuffer.remaining()) {
            DSLog.error(TAG, "readIndexDataList failed: invalid data size");
            return null;
        }
        byte[] tmpDataList = new byte[size];
        readBuffer.get(tmpDataList, 0, size);
        return new String(tmpDataList, StandardCharsets.UTF_8);
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static <T> T readObject(SharedMemory sharedMemory)
            throws ErrnoException, IOException, ClassNotFoundException {
        // Unlike readString, bad input is reported by throwing IOException rather than returning
        // null.
        if (sharedMemory == null) {
            throw new IOException("read object failed: sharedMemory is null");
        }
        ByteBuffer readBuffer = sharedMemory.mapReadOnly();
        int size = readBuffer.getInt();
        if (size < 0 || size > readBuffer.remaining()) {
            throw new IOException("read object failed: invalid data size");
        }
        byte[] tmpDataList = new byte[size];
        readBuffer.get(tmpDataList, 0, size);
        return SerializeUtils.deserialize(tmpDataList);
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static void release(SharedMemory sharedMemory) {
        if (sharedMemory == null) {
            return;
        }
        // close runs in finally, so the region is closed even when mapping it for the unmap fails.
        try {
            SharedMemory.unmap(sharedMemory.mapReadOnly());
        } catch (ErrnoException e) {
            DSLog.error(TAG, "release sharedMemory failure." + e.getMessage());
        } finally {
            sharedMemory.close();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static int writeString(String stringContent, SharedMemory sharedMemory)
            throws ErrnoException {
        // Null or empty content, or null memory, returns 0 without mapping anything.
        if (stringContent == null || TextUtils.isEmpty(stringContent) || sharedMemory == null) {
            DSLog.error(TAG, "writeIndexDatalist indexDatas or sharedMemory is null.");
            return 0;
        }
        ByteBuffer readWriteBuffer = sharedMemory.mapReadWrite();
        ((Buffer) readWriteBuffer).position(0);
        byte[] contentByteList = stringContent.getBytes(StandardCharsets.UTF_8);
        readWriteBuffer.putInt(contentByteList.length);
        readWriteBuffer.put(contentByteList);
        // Returns header plus payload: "héllo" is 6 UTF-8 bytes, so 10 is returned; content longer
        // than the region minus 4 bytes makes put throw BufferOverflowException.
        return readWriteBuffer.position();
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static <T> SharedMemory writeObject(T readObject, String sharedMemoryName)
            throws ErrnoException, IOException {
        // The region is 20 MiB (20,971,520 bytes) and is created before the null checks, so those
        // checks also go through the closing catch.
        SharedMemory sharedMemory = SharedMemory.create(sharedMemoryName, 20 * 1024 * 1024);
        // Any ErrnoException, IOException, RuntimeException or Error closes the region and is
        // rethrown; on success the caller owns the returned region.
        try {
            if (readObject == null || sharedMemoryName == null) {
                throw new IOException("write object  or sharedMemory is null.");
            }
            ByteBuffer readWriteBuffer = sharedMemory.mapReadWrite();
            ((Buffer) readWriteBuffer).position(0);
            byte[] objectData = SerializeUtils.serialize(readObject);
            readWriteBuffer.putInt(objectData.length);
            readWriteBuffer.put(objectData);
            return sharedMemory;
        } catch (ErrnoException | IOException | RuntimeException | Error e) {
            sharedMemory.close();
            throw e;
        }
    }
}
