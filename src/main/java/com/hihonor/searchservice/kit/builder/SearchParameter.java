package com.hihonor.searchservice.kit.builder;

/**
 * 搜索参数
 */
public interface SearchParameter {
    // Marker接口
}
