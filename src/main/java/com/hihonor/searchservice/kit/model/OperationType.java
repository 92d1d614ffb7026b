package com.hihonor.searchservice.kit.model;

/**
 * 索引操作方式
 */
public interface OperationType {
}
