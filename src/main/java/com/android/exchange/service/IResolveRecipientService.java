/*
 * Binder interface with one call that passes an account string, a "to" array, userName and cookie.
 */
package com.android.exchange.service;

import android.os.IInterface;

public interface IResolveRecipientService extends IInterface {
    void resolveRecipients(String account, String[] to, String userName, String cookie);
}
