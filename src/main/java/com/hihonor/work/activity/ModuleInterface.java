package com.hihonor.work.activity;

/**
 * 模块对外的接口类。
 */
public interface ModuleInterface {}
