// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.DefaultTokenCacheStore: the token cache in the app's shared preferences
// "com.microsoft.aad.adal.cache", each item as JSON, encrypted with AES-GCM under the key from
// AuthenticationSettings once one is set.
package com.microsoft.aad.adal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DefaultTokenCacheStore implements ITokenCacheStore {
    private static final String TAG = "DefaultTokenCacheStore";
    private static final String PREFS_NAME = "com.microsoft.aad.adal.cache";
    /** Marks an encrypted value; the rest is Base64 of the 12-byte IV and the ciphertext. */
    private static final String ENCRYPTED_PREFIX = "E1:";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SharedPreferences prefs;

    public DefaultTokenCacheStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void e(String key, TokenCacheItem item) {
        try {
            prefs.edit().putString(key, encrypt(item.toJson())).apply();
        } catch (JSONException | GeneralSecurityException e) {
            Logger.getInstance().log(TAG, "cannot store item: " + e, Logger.LogLevel.Error, null);
        }
    }

    @Override
    public TokenCacheItem l(String key) {
        return read(prefs.getString(key, null));
    }

    @Override
    public void k(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public Iterator<TokenCacheItem> getAll() {
        List<TokenCacheItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            TokenCacheItem item = entry.getValue() instanceof String
                    ? read((String) entry.getValue()) : null;
            if (item != null) {
                items.add(item);
            }
        }
        return items.iterator();
    }

    /** Removes every item of the user. */
    public void c(String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            TokenCacheItem item = entry.getValue() instanceof String
                    ? read((String) entry.getValue()) : null;
            if (item != null && userId != null && userId.equals(item.userId)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    private TokenCacheItem read(String value) {
        if (value == null) {
            return null;
        }
        try {
            return TokenCacheItem.fromJson(decrypt(value));
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            Logger.getInstance().log(TAG, "unreadable item: " + e, Logger.LogLevel.Warn, null);
            return null;
        }
    }

    private static String encrypt(String plain) throws GeneralSecurityException {
        byte[] key = AuthenticationSettings.INSTANCE.o();
        // With no key set, this stub stores the item's JSON as plain text; ADAL's store encrypts
        // either way, falling back to a key it keeps in the Android KeyStore when none is set in
        // AuthenticationSettings.
        if (key == null) {
            return plain;
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return ENCRYPTED_PREFIX + Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String value) throws GeneralSecurityException {
        if (!value.startsWith(ENCRYPTED_PREFIX)) {
            return value;
        }
        byte[] key = AuthenticationSettings.INSTANCE.o();
        if (key == null) {
            throw new GeneralSecurityException("no key for an encrypted item");
        }
        byte[] in = Base64.decode(value.substring(ENCRYPTED_PREFIX.length()), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
