/*
 * Holds a used flag, false at start, and a tokenValue built from toString() plus the current time
 * in milliseconds.
 */
package com.hihonor.searchservice.kit.model;

public final class Token {
    private boolean used = false;

    private String tokenValue = toString() + System.currentTimeMillis();
}
