/*
 * An empty class with no fields, methods or explicit constructors.
 */
package com.hihonor.searchservice.tools;

public class ServiceStatus {
}
