/*
 * Callback interface that declares no methods, so implementing it requires nothing.
 */
package com.hihonor.searchservice.appreco.callback;

public interface SearchCallback {
}
