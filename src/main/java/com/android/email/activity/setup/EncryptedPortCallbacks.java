package com.android.email.activity.setup;

/**
 * Callbacks of the unencrypted-port warning (HnCustEncryptedPortDialogFragment).
 */
public final class EncryptedPortCallbacks {
    private EncryptedPortCallbacks() {
    }

    /** Implemented by the setup activity. */
    public interface SetupCallback {
        /** The user kept the unencrypted port: check the settings in the given mode. */
        void onPortSelected(int checkMode);

        /** The user dismissed the warning. */
        void onSetupComplete();
    }

    /** Implemented by the server settings screen. */
    public interface SettingsCallback {
        void onSetupFailed(int checkMode);
    }
}
