package com.hihonor.smartsearch.dev.util;

/**
 * Checks the names that requests and forms give.
 */
public final class ValidHelper {
    private ValidHelper() {
    }

    /**
     * A field name must not be empty; surrounding blanks are dropped.
     */
    public static String validateField(String field) {
        if (field == null) {
            return null;
        }
        String trimmed = field.trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException("field must not be empty");
        }
        return trimmed;
    }
}
