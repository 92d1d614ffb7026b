/*
 * Holds one on/off flag for signatures, on until set otherwise.
 */
package com.android.smime;

public class SmimeSignatureConfig {
    private boolean enabled = true;

    public void setEnabled(final boolean isEnabled) {
        enabled = isEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
