/*
 * Marker interface that declares no methods for implementers to supply.
 */
package com.hihonor.smartsearch.dev.querydsl.rescore;

public interface RescoreType {
}
