/*
 * Reads a tag-based response into a map from recipient to status string. parseQueryResponse
 * requires tag 645 first and then reads until tag 1. Each 646 element goes to parseRecipient,
 * which records the recipient from tag 656 and passes tag 649 to parseAvailability. Inside that, a
 * 662 element stores each tag 665 value through putStatus. putStatus keys on currentRecipient, so
 * a recipient's name must be read before any of its statuses, and getStatuses is meant for after
 * parsing.
 */
package com.android.exchange.adapter;

import com.android.baseutils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class RecipientStatusQueryParser extends Parser{

    /**
     * Keyed by recipient; a later status for the same recipient replaces the earlier one.
     */
    private HashMap<String, String> statuses;
    private String currentRecipient;

    public RecipientStatusQueryParser(InputStream in) throws IOException {
        super(in);
        statuses = new HashMap<String, String>();
    }

    private void parseRecipient() throws IOException {

        while (nextTag(646) != 3) {
            switch (tag) {
            case 656:
                currentRecipient = getValue();
                break;
            case 647:
                String status = getValue();
                // Any status other than "1", ignoring case, stores the fixed value "1111" for the
                // current recipient instead of an availability value.
                if (!"1".equalsIgnoreCase(status)) {
                    putStatus("1111");
                }
                break;
            case 649:
                parseAvailability();
                break;
            default:
                skip();
                break;
            }
        }
    }

    private void parseAvailability() throws IOException {

        while (nextTag(649) != 3) {
            switch (tag) {
            case 648:
            case 650:
            case 651:
                // These values are read only to consume them and are then dropped.
                getValue();
                break;
            case 662:
                parseRecipientsStatus();
                break;
            default:
                skip();
            }
        }
    }

    private void putStatus(String status) {
        statuses.put(currentRecipient, status);
    }

    private void parseRecipientsStatus() throws IOException {
        while (nextTag(662) != 3) {
            switch (tag) {
            case 647:
                LogUtils.d("RecipientStatusQueryParser", "getRecipientAvailStatus the tag is RECIPIENTS_STATUS");
                break;
            case 665:
                putStatus(getValue());
                break;
            default:
                skip();
                break;
            }
        }
    }

    public HashMap<String, String> getStatuses() {
        return statuses;
    }

    public boolean parseQueryResponse() throws IOException {
        // Any first tag other than 645 aborts with an IOException before anything else is read.
        if (nextTag(0) != 645) {
            throw new IOException();
        }
        while (nextTag(0) != 1) {
            switch (tag) {
            case 647:
                String status = getValue();
                // A top-level status other than "1" stops parsing at once and returns false, and
                // statuses already read stay in the map.
                if (!"1".equals(status)) {
                    LogUtils.e("RecipientStatusQueryParser", "ResolveRecipients command has failed status = " + status);
                    return false;
                }
                break;
            case 646:
                parseRecipient();
                break;
            default:
                skip();
                break;
            }
        }
        return true;
    }
}
