/*
 * Turns an object into Java serialization bytes and back; deserialize returns whatever object the
 * bytes describe, cast to the type the caller expects.
 */
package com.hihonor.smartsearch.dev.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of the objects passed through shared memory.
 */
public final class SerializeUtils {
    private SerializeUtils() {
    }

    public static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try flushes it, so toByteArray below sees every
        // written byte.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static <T> T deserialize(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The cast is unchecked; a wrong expected type shows up as ClassCastException where
            // the caller uses the result.
            return (T) in.readObject();
        }
    }
}
