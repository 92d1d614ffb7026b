package com.android.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system's KeyChain (its service is not on this host): keys installed here under
 * an alias, as the user's certificate install leaves them, are handed to the app that asks for the
 * alias; an alias never installed has none. Its certificate chooser lists the installed aliases; the
 * one the user taps goes to the app's callback off the main thread (as the system's call comes), Back
 * gives none.
 */
@Implements(KeyChain.class)
public class KeyChainStandIn {
    private static final Map<String, PrivateKey> KEYS = new HashMap<>();
    private static final Map<String, X509Certificate[]> CHAINS = new HashMap<>();

    public static void install(String alias, PrivateKey key, X509Certificate... chain) {
        KEYS.put(alias, key);
        CHAINS.put(alias, chain);
    }

    @Implementation
    protected static PrivateKey getPrivateKey(Context context, String alias) {
        return KEYS.get(alias);
    }

    @Implementation
    protected static X509Certificate[] getCertificateChain(Context context, String alias) {
        return CHAINS.get(alias);
    }

    @Implementation
    protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response,
            String[] keyTypes, Principal[] issuers, String host, int port, String alias) {
        String[] aliases = KEYS.keySet().toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setItems(aliases, (dialog, which) -> new Thread(() -> response.alias(aliases[which])).start())
                .setOnCancelListener(dialog -> new Thread(() -> response.alias(null)).start())
                .show();
    }
}
