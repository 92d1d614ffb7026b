package com.hihonor.android.magicx.connect.handoff;

public final class R {
    private R() {}
}
