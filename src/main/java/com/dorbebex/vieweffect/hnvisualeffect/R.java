package com.dorbebex.vieweffect.hnvisualeffect;

public final class R {
    private R() {
    }

}
