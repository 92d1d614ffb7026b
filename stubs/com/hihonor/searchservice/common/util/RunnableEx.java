// Stand-in for Honor's search service SDK: a runnable that may throw checked exceptions.
package com.hihonor.searchservice.common.util;

@FunctionalInterface
public interface RunnableEx {
    void run() throws Exception;
}
