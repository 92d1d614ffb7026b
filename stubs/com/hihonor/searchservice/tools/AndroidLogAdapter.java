// Stand-in for Honor's search service SDK: sends the SDK's log lines to android.util.Log.
package com.hihonor.searchservice.tools;

import android.util.Log;

import com.hihonor.searchservice.logger.ILogAdapter;

public class AndroidLogAdapter implements ILogAdapter {
    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
