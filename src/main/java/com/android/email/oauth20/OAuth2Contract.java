/*
 * Declares no members; it only names the contract within this package.
 */
package com.android.email.oauth20;

public interface OAuth2Contract {}
