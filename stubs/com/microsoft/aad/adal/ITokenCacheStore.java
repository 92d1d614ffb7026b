// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.ITokenCacheStore: where tokens are kept between requests.
package com.microsoft.aad.adal;

import java.util.Iterator;

public interface ITokenCacheStore {
    /** Stores the item under the key. */
    void e(String key, TokenCacheItem item);

    /** The item under the key, or null. */
    TokenCacheItem l(String key);

    /** Removes the item under the key. */
    void k(String key);

    Iterator<TokenCacheItem> getAll();
}
