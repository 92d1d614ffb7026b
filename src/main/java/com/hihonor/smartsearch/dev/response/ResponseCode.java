/*
 * An empty interface with no members, so it adds no behaviour to any implementer.
 */
package com.hihonor.smartsearch.dev.response;

public interface ResponseCode {
}
