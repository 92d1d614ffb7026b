/*
 * Callback interface with one method that delivers a boolean result.
 */
package com.hihonor.emailcommon.utility;

public interface HnUtils$CancelAttachmentCallback {
        public abstract void onResult(boolean flag);
}
