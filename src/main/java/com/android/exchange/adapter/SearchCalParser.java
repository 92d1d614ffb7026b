/*
 * Searches a response stream for an entry whose 296 value equals the name given to the
 * constructor, and keeps the 984 value from that same result. parseResponse descends through 973
 * and 967 blocks to each 974 result. There, parseSearchResult stores the result's 984 value in
 * pendingValue, and findMatch compares the 296 value inside the 975 block. getMatchedValue reports
 * the outcome once parseResponse has returned.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for search calendar command.
 */
public class SearchCalParser extends Parser {
    private String matchedValue;
    /**
     * Reset to null at the start of each result, so one result's 984 value never carries over to
     * the next.
     */
    private String pendingValue;
    private String targetName;

    public SearchCalParser(InputStream in, String targetName) throws IOException {
        super(in);
        this.targetName = targetName;
    }

    private void parseSearchStore() throws IOException {
        while (this.nextTag(973) != 3) {
            if (this.tag == 967) {
                this.parseSearchRecord();
                continue;
            }
            this.skipTag();
        }
    }

    private void parseSearchResult() throws IOException {
        this.pendingValue = null;
        while (this.nextTag(974) != 3) {
            if (this.tag == 16) {
                this.getValue();
                continue;
            }
            if (this.tag == 18) {
                this.getValue();
                continue;
            }
            if (this.tag == 984) {
                this.pendingValue = this.getValue();
                continue;
            }
            // findMatch copies pendingValue as it stands at this point, so a 984 value placed
            // after this block is ignored, and a match then yields null.
            if (this.tag == 975) {
                this.findMatch(this.tag);
                continue;
            }
            this.skipTag();
        }
    }

    private void parseSearchRecord() throws IOException {
        while (this.nextTag(967) != 3) {
            if (this.tag == 972) {
                this.getValue();
                continue;
            }
            if (this.tag == 974) {
                this.parseSearchResult();
                continue;
            }
            this.skipTag();
        }
    }

    /**
     * Stops at the first 296 value whether it matches or not; a match in a later result overwrites
     * matchedValue, so the last match wins.
     */
    private void findMatch(int parentTag) throws IOException {
        while (this.nextTag(parentTag) != 3) {
            if (this.tag == 296) {
                String s = this.getValue();
                if (this.targetName.equals(s)) {
                    this.matchedValue = this.pendingValue;
                }
                return;
            }
            this.skipTag();
        }
    }

    /**
     * Stays null until some result has matched.
     */
    public String getMatchedValue() {
        return this.matchedValue;
    }

    /**
     * Throws IOException when the first tag is not 965 and otherwise returns true; the 972 status
     * is only logged.
     */
    public boolean parseResponse() throws IOException {
        if (this.nextTag(0) != 965) {
            throw new IOException();
        }
        while (this.nextTag(0) != 1) {
            if (this.tag == 972) {
                LogUtils.d("SearchCalParser", "Search status: " + this.getValue());
                continue;
            }
            if (this.tag == 973) {
                this.parseSearchStore();
                continue;
            }
            this.skipTag();
        }
        return true;
    }
}
