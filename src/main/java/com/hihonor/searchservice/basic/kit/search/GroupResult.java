/*
 * Public class declaring no members beyond its implicit default constructor.
 */
package com.hihonor.searchservice.basic.kit.search;

public class GroupResult {
}
