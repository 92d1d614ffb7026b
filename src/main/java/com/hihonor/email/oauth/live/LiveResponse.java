package com.hihonor.email.oauth.live;

/**
 * A reply of the Microsoft account service to a request.
 */
public interface LiveResponse {
}
