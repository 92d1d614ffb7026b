package com.hihonor.searchservice.common.util;

/**
 * 哈希工具类
 *
 */
public class HashUtil {

}
