/*
 * Service type that reuses AuthenticatorService unchanged.
 */
package com.android.email.service;

public class ExchangeAuthenticatorService extends AuthenticatorService {
}
