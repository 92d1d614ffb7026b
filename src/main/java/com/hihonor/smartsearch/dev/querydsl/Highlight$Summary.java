package com.hihonor.smartsearch.dev.querydsl;

/**
 * Summary.
 */
public class Highlight$Summary
{
}
