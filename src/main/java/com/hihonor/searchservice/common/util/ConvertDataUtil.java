/*
 * Holds shared boxed zero constants of type Long, Float, Double and Integer; the private
 * constructor keeps callers from creating instances of the class.
 */
package com.hihonor.searchservice.common.util;

/**
 * ConvertDataUtil
 *
 */
public class ConvertDataUtil {
    /**
     * Long类型常量0
     */
    public static final Long zeroLong = 0l;

    /**
     * Float类型常量0
     */
    public static final Float zeroFloat = 0f;

    /**
     * Double类型常量0
     */
    public static final Double zeroDouble = 0d;

    /**
     * Integer类型常量0
     */
    public static final Integer zeroInteger = 0;

    private ConvertDataUtil() {
    }
}
