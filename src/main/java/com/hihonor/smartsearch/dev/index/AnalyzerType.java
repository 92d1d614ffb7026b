/*
 * Empty marker interface that declares no members to implement.
 */
package com.hihonor.smartsearch.dev.index;

public interface AnalyzerType {
}
