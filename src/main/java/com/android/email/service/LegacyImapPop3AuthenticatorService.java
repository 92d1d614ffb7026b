/*
 * Declares AuthenticatorService under another class name, adding no members.
 */
package com.android.email.service;

public class LegacyImapPop3AuthenticatorService extends AuthenticatorService {
}
