/*
 * Callback that MdmPolicyManager invokes with the new screen-capture policy value when it changes.
 */
package com.hihonor.emailmdm;

public interface MdmPolicyManager$AllowScreenCapture {
    public void onAllowScreenCaptureChanged(boolean isAllow);
}
