/*
 * Parses a settings response rooted at 1157 and reports whether its top-level 1158 status is 1.
 * Nested 1158 values inside 1160 blocks under 1174 are only logged and do not affect the result;
 * if the top-level status appears more than once, the last one decides.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class SettingsParser extends Parser {
    public SettingsParser(InputStream in) throws IOException {
        super(in);
    }

    private void parseSettingsItems() throws IOException {
        while (this.nextTag(1174) != 3) {
            if (tag == 1160) {
                parseSettingsStatus();
                continue;
            }
            this.skipTag();
        }
    }

    private void parseSettingsStatus() throws IOException {
        while (this.nextTag(1160) != 3) {
            if (tag == 1158) {
                // getValueInt consumes the value, so it has to run even though the number is only
                // logged.
                LogUtils.d("Exchange", "Set status = %d", Integer.valueOf(this.getValueInt()));
                continue;
            }
            this.skipTag();
        }
    }

    public boolean parseSettingsResponse() throws IOException {
        // Stays false when the response has no top-level 1158 tag.
        boolean success = false;
        if (this.nextTag(0) != 1157) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (tag == 1158) {
                int status = this.getValueInt();
                LogUtils.d("Exchange", "Settings status = %d", Integer.valueOf(status));
                success = status == 1;
                continue;
            }
            if (tag == 1174) {
                parseSettingsItems();
                continue;
            }
            this.skipTag();
        }
        return success;
    }
}
