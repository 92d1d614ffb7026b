/*
 * Implements ITokenCacheStore by forwarding e, l, k and getAll unchanged to the store given at
 * construction, which c() hands back.
 */
package com.microsoft.aad.adal;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Iterator;

class DelegatingCache implements ITokenCacheStore {
    private final Context mContext;
    private final ITokenCacheStore mDelegate;

    /**
     * Both arguments are marked non-null, and the delegate cannot be swapped later because the
     * field is final.
     */
    DelegatingCache(@NonNull Context context, @NonNull ITokenCacheStore delegate) {
        this.mContext = context;
        this.mDelegate = delegate;
    }

    public ITokenCacheStore c() {
        return mDelegate;
    }

    @Override
    public void e(String key, TokenCacheItem item) {
        mDelegate.e(key, item);
    }

    @Override
    public TokenCacheItem l(String key) {
        return mDelegate.l(key);
    }

    @Override
    public void k(String key) {
        mDelegate.k(key);
    }

    @Override
    public Iterator<TokenCacheItem> getAll() {
        return mDelegate.getAll();
    }


}
