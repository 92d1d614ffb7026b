/*
 * Callbacks that report encryption and decryption results, passing back the output stream and an
 * error, null on success.
 */
package com.android.smime;

import java.io.OutputStream;

public interface OutputTask {

    void onEncryptFinished(OutputStream output, TaskError error);

    void onEncryptProgress(OutputStream output, TaskError error, int progress);

    void onDecryptFinished(OutputStream output, TaskError error);

    void onDecryptProgress(OutputStream output, TaskError error);
}
