/*
 * Empty marker type for key store implementations; declares no members.
 */
package com.android.smime;

public interface InterfaceKeyStore {

}
