/*
 * Wraps a supplier or a runnable and logs its wall-clock duration under the given tag: name "load"
 * taking 12 ms logs "load cost 12ms".
 */
package com.hihonor.smartsearch.dev.util;

import com.hihonor.searchservice.logger.DSLog;

import java.util.function.Supplier;

/**
 * Runs a call and logs how long it took.
 */
public final class TimeTracker {
    private TimeTracker() {
    }

    public static <T> T timeSupplier(Supplier<T> supplier, String tag, String name) {
        long start = System.currentTimeMillis();
        try {
            // The finally block logs even when the call throws, and the exception still reaches
            // the caller.
            return supplier.get();
        } finally {
            DSLog.infoTagged(tag, name + " cost " + (System.currentTimeMillis() - start) + "ms");
        }
    }

    public static void timeTracker(Runnable runnable, String tag, String name) {
        long start = System.currentTimeMillis();
        try {
            runnable.run();
        } finally {
            DSLog.infoTagged(tag, name + " cost " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
