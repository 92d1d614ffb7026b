package com.hihonor.searchservice.common.util;

/**
 * 断言工具类
 *
 */
public class Assert {

}
