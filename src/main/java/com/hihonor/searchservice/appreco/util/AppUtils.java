/*
 * Public class declaring no members beyond its implicit default constructor.
 */
package com.hihonor.searchservice.appreco.util;

public class AppUtils {
}
