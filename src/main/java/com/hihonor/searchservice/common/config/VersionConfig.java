/*
 * Public interface that declares no constants or methods.
 */
package com.hihonor.searchservice.common.config;

public interface VersionConfig {
}
