/*
 * Builds capture file names from the current time in a fixed date pattern plus a ".temp" suffix.
 * Calls within the same second get a counter: with base name N, three calls in one second give
 * N.temp, N_1.temp and N_2.temp. The first call in a new second resets the counter to zero.
 * lastTimeMillis holds the time of the first call of the current second.
 */
package com.hihonor.email.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class CaptureImage$ImageFileNamer {
    private SimpleDateFormat dateFormat;

    private long lastTimeMillis;

    private int counter;

    CaptureImage$ImageFileNamer(String format) {
        dateFormat = new SimpleDateFormat(format);
    }

    final String nextFileName() {
        return buildFileName(System.currentTimeMillis());
    }

    private String buildFileName(long currentTimeMillis) {
        Date date = new Date(currentTimeMillis);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String result;
        // SimpleDateFormat is not thread-safe, so formatting locks on the shared instance.
        synchronized (dateFormat) {
            result = dateFormat.format(date);
        }
        StringBuilder resultBuilder = new StringBuilder(result);
        if (currentTimeMillis / 1000 == lastTimeMillis / 1000) {
            counter++;
            resultBuilder.append("_");
            resultBuilder.append(counter);
        } else {
            counter = 0;
            lastTimeMillis = currentTimeMillis;
        }
        resultBuilder.append(".temp");
        return resultBuilder.toString();
    }
}
