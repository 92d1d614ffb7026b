/*
 * Gives each instance its own heap ByteBuffer of the static bufferSize, 256 KB; the private
 * constructor lets only this class create instances.
 */
package com.hihonor.searchservice.common.util;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ByteReader {
    private static int bufferSize = 1024 * 256; // 256KB 缓冲区
    private static Queue<WeakReference<ByteReader>> readerPool = new LinkedBlockingQueue<>(5);


    private ByteBuffer buffer;

    private ByteReader() {
        buffer = ByteBuffer.allocate(bufferSize);
    }

}
