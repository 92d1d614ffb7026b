/*
 * Names the log file under the default storage path and holds a static writer that appends to it
 * in the default charset. The writer is opened only in the private constructor. If opening fails
 * the IOException is swallowed, and the writer stays null.
 */
package com.android.exchange.utility;

import com.hihonor.emailcommon.utility.HnUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 写log到文件类
 */
public class FileLogger {
    /**
     * Built once at class load from the storage path at that moment.
     */
    public static final String LOG_FILE_PATH = HnUtils.getDefaultStoragePath() + "/emaillog.txt";

    /**
     * log文件写文件对象
     */
    private static OutputStreamWriter writer;

    private FileLogger() {
        try {
            //创建写文件对象
            writer = new OutputStreamWriter(new FileOutputStream(LOG_FILE_PATH, true),
                    Charset.defaultCharset());
        } catch (IOException e) {
            // the log file stays unavailable
        }
    }
}
