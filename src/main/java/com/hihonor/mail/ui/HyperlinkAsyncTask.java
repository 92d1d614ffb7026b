/*
 * Adds links to an HTML mail body off the UI thread, and hands the result to a callback only when
 * something changed or notifying is forced. onPreExecute cancels the task up front when there is
 * no callback or no body. doInBackground runs each match of HyperLinker's node pattern through the
 * custom and standard link and date rules. linkChanged is written during the background work and
 * read in onPostExecute.
 */
package com.hihonor.mail.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.regex.Matcher;

public class HyperlinkAsyncTask extends AsyncTask<Void, Void, String> {
    private final HyperlinkAsyncTask$Callback callback;
    private final String body;
    private boolean linkChanged = false;
    /**
     * When true, the callback gets the body even if linking left its length unchanged.
     */
    private boolean forceNotify;

    public HyperlinkAsyncTask(HyperlinkAsyncTask$Callback callback, String body, boolean forceNotify) {
        this.callback = callback;
        this.body = body;
        this.forceNotify = forceNotify;
    }

    private String linkifyHtmlNodeContent(String body) {
        StringBuffer sb = new StringBuffer("");
        Matcher matcher = HyperLinker.NODE_CONTENT_PATTERN.matcher(body);
        long startTime = System.currentTimeMillis();

        while(true) {
            while(matcher.find()) {
                // Cancellation is checked once per match and returns the input untouched,
                // discarding any partial work.
                if (this.isCancelled()) {
                    LogUtils.w("LogUtils", "task is cancelled, return directly");
                    return body;
                }

                String matchedString = matcher.group();
                int matchedLength = matchedString.length();
                // Matches of two characters or fewer are kept as they are.
                if (matchedLength > 2) {
                    matchedString = HyperLinker.linkifyBody(HnCustUtility.getInstance().customLinkBody(matchedString));
                    matchedString = HyperLinker.linkifyDate(HnCustUtility.getInstance().customLinkDate(matchedString));
                    // A match is only replaced when linking changed its length. quoteReplacement
                    // keeps any $ or \ in the text literal.
                    if (matchedString.length() != matchedLength) {
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(matchedString));
                    }
                }
            }

            matcher.appendTail(sb);
            LogUtils.i("LogUtils", "linkHtmlNodeContent end " + (System.currentTimeMillis() - startTime));
            return sb.toString();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;

        try {
            result = this.linkifyBody(this.body);
        } catch (Exception e) {
            // Any failure is logged and leaves result null, which onPostExecute then ignores.
            LogUtils.w("HyperlinkAsyncTask", e, "doInBackground->");
        }

        return result;
    }

    public String linkifyBody(String body) {
        // Bodies with unsupported bidi characters come back as they went in, leaving linkChanged
        // false.
        if (HnUtils.containsUnsupportedBidiCharacters(body)) {
            return body;
        } else {
            long oldLength = (long)body.length();
            body = this.linkifyHtmlNodeContent(body);
            // A change in length is the only signal that links were added.
            this.linkChanged = oldLength != (long)body.length();
            return body;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty(result) && (this.linkChanged || this.forceNotify)) {
            this.callback.onBodyReady(result);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.callback == null || TextUtils.isEmpty(this.body)) {
            boolean mayInterruptIfRunning = true;
            // Cancelling here, before the work starts, makes AsyncTask skip doInBackground and
            // call onCancelled instead of onPostExecute.
            this.cancel(mayInterruptIfRunning);
        }

    }
}
