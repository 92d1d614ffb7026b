/*
 * The nested holder class creates the single EnvUtil only when the JVM first initializes that
 * holder.
 */
package com.hihonor.searchservice.tools;

public class EnvUtil {
    EnvUtil() {
    }

    private static class Singleton {
        private static final EnvUtil instance = new EnvUtil();

        private Singleton() {
        }
    }
}
