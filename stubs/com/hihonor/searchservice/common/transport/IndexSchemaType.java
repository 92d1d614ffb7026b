// Stand-in for Honor's search service SDK: the kinds of items an app puts into the global search index.
package com.hihonor.searchservice.common.transport;

public enum IndexSchemaType {
    EMAIL("email");

    private final String type;

    IndexSchemaType(String type) {
        this.type = type;
    }

    /**
     * The type name stored with each item.
     */
    public String c() {
        return type;
    }
}
