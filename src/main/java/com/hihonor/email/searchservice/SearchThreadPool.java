/*
 * Holds one shared ScheduledThreadPoolExecutor with three core threads, created when the class
 * loads.
 */
package com.hihonor.email.searchservice;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SearchThreadPool {
    public static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(3);
}
