/*
 * Holds three entity names privately, and the class cannot be instantiated.
 */
package com.hihonor.email.utils;

public class IndexSearchConfig {
    private static final java.lang.String[] INDEX_ENTITY_NAMES = {
            "Message",
            "Body",
            "Mailbox"
    };

    private IndexSearchConfig() {}

}
