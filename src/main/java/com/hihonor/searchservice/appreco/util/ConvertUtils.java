/*
 * Class with only a private constructor, so nothing outside it can create instances.
 */
package com.hihonor.searchservice.appreco.util;

public class ConvertUtils {

    private ConvertUtils() {}
}
