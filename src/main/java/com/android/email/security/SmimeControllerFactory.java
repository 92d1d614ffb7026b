/*
 * Builds one SmimeController lazily on the first getController call and returns that same instance
 * after that; synchronized keeps concurrent first calls from building two.
 */
package com.android.email.security;

import com.android.smime.SmimeCryptoImpl;
import com.android.smime.SmimeKeyStore;
import com.android.smime.SmimeSignature;

/**
 * Hands out the app's one S/MIME controller.
 */
public final class SmimeControllerFactory {
    private static SmimeController controller;

    private SmimeControllerFactory() {
    }

    public static synchronized SmimeController getController() {
        if (controller == null) {
            controller = new SmimeController(new SmimeSignature(), new SmimeCryptoImpl(),
                    new SmimeKeyStore());
        }
        return controller;
    }
}
