/*
 * Receives each formatted log chunk from the printer, one method per level, with the printer's
 * tag.
 */
package com.hihonor.searchservice.logger;

public interface ILogAdapter {

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);
}
