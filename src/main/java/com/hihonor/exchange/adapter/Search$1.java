/*
 * An empty package-private class that declares no members of its own.
 */
package com.hihonor.exchange.adapter;

class Search$1 {}
