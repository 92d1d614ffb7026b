/*
 * Adapter whose five level methods all have empty bodies, so installing it makes every dispatched
 * log line produce no output.
 */
package com.hihonor.searchservice.logger;

public class JavaLogAdapter implements ILogAdapter {

    @Override
    public void warn(String tag, String msg) {
    }

    @Override
    public void error(String tag, String msg) {
    }

    @Override
    public void verbose(String tag, String msg) {
    }

    @Override
    public void debug(String tag, String msg) {
    }

    @Override
    public void info(String tag, String msg) {
    }
}
