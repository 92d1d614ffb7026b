/*
 * Reads an item estimate response by descending through nested tags 389, 397 and 392 down to tag
 * 396, whose integer becomes the estimate. Status, class and collection id values are only logged.
 * Each level skips unknown children and stops when nextTag returns 3 for its own end tag.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class GetItemEstimateParser extends Parser {

    /**
     * Stays -1 when no tag 396 is read. If several collections carry one, the last value read
     * wins.
     */
    private int mEstimate = -1;

    public GetItemEstimateParser(InputStream in) throws IOException {
        super(in);
    }

    public int getEstimate() {
        return mEstimate;
    }

    /**
     * Always returns true. A malformed stream surfaces only as an IOException from the underlying
     * reads.
     */
    public boolean parse() throws IOException {
        // nextTag returns 1 at the end of the document and 3 at the end of the given tag
        while (nextTag(0) != 1) {
            if (currentTag == 389) {
                parseEstimateResponses();
            } else {
                skipTag();
            }
        }
        return true;
    }

    public void parseEstimateResponses() throws IOException {
        while (nextTag(389) != 3) {
            if (currentTag == 397) {
                parseEstimateResponse();
            } else {
                skipTag();
            }
        }
    }

    public void parseEstimateResponse() throws IOException {
        while (nextTag(397) != 3) {
            if (currentTag == 398) {
                LogUtils.d("GetItemEstimateParser",
                        "parseResponse->GIE status: " + readString());
            } else if (currentTag == 392) {
                parseCollection();
            } else {
                skipTag();
            }
        }
    }

    public void parseCollection() throws IOException {
        while (nextTag(392) != 3) {
            if (currentTag == 393) {
                LogUtils.d("GetItemEstimateParser",
                        "parseCollection->GIE class: " + readString());
            } else if (currentTag == 394) {
                LogUtils.d("GetItemEstimateParser",
                        "parseCollection->GIE collectionId: " + readString());
            } else if (currentTag == 396) {
                // readInt consumes the tag's text as a number. The logged value is this same
                // field.
                mEstimate = readInt();
                LogUtils.d("GetItemEstimateParser",
                        "parseCollection->GIE estimate: " + mEstimate);
            } else {
                skipTag();
            }
        }
    }
}
