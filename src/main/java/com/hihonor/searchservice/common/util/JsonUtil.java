/*
 * Declares the public class JsonUtil, which has no members of its own.
 */
package com.hihonor.searchservice.common.util;

public class JsonUtil {
}
