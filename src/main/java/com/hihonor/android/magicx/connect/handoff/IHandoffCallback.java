/*
 * Callback contract a client registers: receives handoff data strings and integer state changes.
 */
package com.hihonor.android.magicx.connect.handoff;

public interface IHandoffCallback extends android.os.IInterface {
    void handoffDataEvent(String str);

    void handoffStateChg(int i);
}
