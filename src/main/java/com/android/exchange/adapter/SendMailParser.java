/*
 * Reads a mail-send response whose root tag is chosen by the caller and keeps the last 1362 value
 * as the status. parseMailResponse throws IOException on any other root tag and otherwise returns
 * true, so callers must check getStatus.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class SendMailParser extends Parser {
    private int status;
    private final int rootTag;

    public SendMailParser(InputStream inputStream, int rootTag) throws IOException {
        super(inputStream);
        this.rootTag = rootTag;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean parseMailResponse() throws IOException {
        if (this.nextTag(0) != this.rootTag) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (this.tag == 1362) {
                this.status = this.getValueInt();
                LogUtils.i("SendMailParser", "parse->mStatus:" + this.status);
                continue;
            }
            this.skipTag();
        }
        return true;
    }
}
