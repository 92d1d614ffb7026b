/*
 * Public interface that declares no constants or methods.
 */
package com.hihonor.searchservice.appreco.util;

public interface ConstantUtil {
}
