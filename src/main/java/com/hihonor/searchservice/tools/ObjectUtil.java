/*
 * The private constructor blocks instantiation from outside; no other members are declared.
 */
package com.hihonor.searchservice.tools;

public class ObjectUtil {
    private ObjectUtil() {
    }
}
