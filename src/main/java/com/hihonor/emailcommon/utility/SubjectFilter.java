package com.hihonor.emailcommon.utility;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Strips reply and forward prefixes ("Re:", "Fwd:", and the app's localised labels) from a
 * subject, so the messages of one thread sort and group under the same subject.
 */
public class SubjectFilter {
    private final ArrayList<String> mPrefixes = new ArrayList<String>();

    /**
     * @param replyLabelRes string resource of the localised reply prefix
     * @param forwardLabelRes string resource of the localised forward prefix
     */
    public SubjectFilter(Resources resources, int replyLabelRes, int forwardLabelRes) {
        mPrefixes.add("re");
        mPrefixes.add("fw");
        mPrefixes.add("fwd");
        addLabel(resources.getString(replyLabelRes));
        addLabel(resources.getString(forwardLabelRes));
    }

    private void addLabel(String label) {
        // Labels are stored without their colon, like the built-in ones.
        String prefix = label.trim().replaceAll("[:：]+$", "").trim().toLowerCase(Locale.ROOT);
        if (!prefix.isEmpty() && !mPrefixes.contains(prefix)) {
            mPrefixes.add(prefix);
        }
    }

    /** The subject without leading reply/forward prefixes; null stays null. */
    public String filterSubject(String subject) {
        if (subject == null) {
            return null;
        }
        String result = subject.trim();
        boolean stripped = true;
        while (stripped) {
            stripped = false;
            String lower = result.toLowerCase(Locale.ROOT);
            for (String prefix : mPrefixes) {
                if (lower.startsWith(prefix)) {
                    String rest = result.substring(prefix.length()).trim();
                    if (rest.startsWith(":") || rest.startsWith("：")) {
                        result = rest.substring(1).trim();
                        stripped = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
