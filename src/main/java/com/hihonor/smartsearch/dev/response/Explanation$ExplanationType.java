/*
 * Empty marker interface that declares no methods.
 */
package com.hihonor.smartsearch.dev.response;

public interface Explanation$ExplanationType {
}
