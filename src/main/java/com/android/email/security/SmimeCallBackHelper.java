package com.android.email.security;

import com.android.smime.OutputTask;
import com.android.smime.TaskError;

import java.io.OutputStream;

/**
 * Receives the end of an S/MIME task. Subclasses override the finish method of the task they
 * start; the crypto tasks' OutputTask events end in finishEncrypt / finishDecrypt (success when no
 * error came), progress is ignored.
 */
public abstract class SmimeCallBackHelper implements OutputTask {
    public void finishSign(boolean success) {
    }

    public void finishEncrypt(boolean success) {
    }

    public void finishDecrypt(boolean success) {
    }

    /** Verification result: 0 not verified; bit 1 verified, bit 2 also trusted. */
    public void finishVerifyResult(int result) {
    }

    @Override
    public void onEncryptFinished(OutputStream output, TaskError error) {
        finishEncrypt(error == null);
    }

    @Override
    public void onEncryptProgress(OutputStream output, TaskError error, int progress) {
    }

    @Override
    public void onDecryptFinished(OutputStream output, TaskError error) {
        finishDecrypt(error == null);
    }

    @Override
    public void onDecryptProgress(OutputStream output, TaskError error) {
    }
}
