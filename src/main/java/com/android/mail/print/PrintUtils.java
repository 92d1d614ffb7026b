/*
 * Turns a message into an HTML page and prints it through the system print service. printMessage
 * builds the page with buildHtml, which writes each address line through names and escapes the
 * text fields. It then loads the page into an unattached WebView. Only when that page has finished
 * loading does it ask PrintManager for a job backed by the WebView's print document adapter.
 */
package com.android.mail.print;

import android.app.Activity;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baseutils.LogUtils;
import com.android.mail.FormattedDateBuilder;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Address;
import com.android.mail.providers.Attachment;

import java.util.List;
import java.util.Map;

/**
 * Prints a message: its subject, sender, recipients, date, body and the names of its
 * attachments are laid out as a page and handed to the system print service.
 */
public class PrintUtils {
    private static final String TAG = "PrintUtils";

    private PrintUtils() {
    }

    /**
     * Prints the message. The address cache gives the names of known addresses; relative links
     * of the body resolve against baseUri. The callback object is the caller, kept alive while
     * the page loads.
     */
    public static void printMessage(final Activity activity, ConversationMessage message, String subject,
            Map<String, Address> addressCache, String baseUri, List<Attachment> attachments,
            Object callback) {
        // Without an activity or a message, nothing is printed and no error is raised.
        if (activity == null || message == null) {
            return;
        }
        // An empty or null subject names the print job after the activity's title instead.
        final String jobName = TextUtils.isEmpty(subject) ? activity.getTitle().toString() : subject;
        String html = buildHtml(activity, message, subject, addressCache, attachments);
        final WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = activity.getSystemService(PrintManager.class);
                if (printManager == null) {
                    LogUtils.w(TAG, "no print service");
                    return;
                }
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName),
                        new PrintAttributes.Builder().build());
            }
        });
        webView.setTag(callback);
        // Loaded as UTF-8 text/html; the null last argument sets no history URL.
        webView.loadDataWithBaseURL(baseUri, html, "text/html", "utf-8", null);
    }

    private static String names(String addresses, Map<String, Address> addressCache) {
        if (TextUtils.isEmpty(addresses)) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String part : addresses.split(",")) {
            String address = part.trim();
            Address cached = addressCache == null ? null : addressCache.get(address);
            if (out.length() > 0) {
                out.append(", ");
            }
            // Both the cached text and the raw address are HTML-escaped, so angle brackets such as
            // those in "Name <a@x>" print as text.
            out.append(Html.escapeHtml(cached != null ? cached.toString() : address));
        }
        return out.toString();
    }

    private static String buildHtml(Activity activity, ConversationMessage message, String subject,
            Map<String, Address> addressCache, List<Attachment> attachments) {
        StringBuilder html = new StringBuilder("<html><body>");
        html.append("<h2>").append(Html.escapeHtml(subject == null ? "" : subject)).append("</h2>");
        html.append("<div>").append(names(message.from, addressCache)).append("</div>");
        html.append("<div>").append(names(message.to, addressCache)).append("</div>");
        // The From and To lines are always written, even when empty; the Cc line only when there
        // is a Cc.
        if (!TextUtils.isEmpty(message.cc)) {
            html.append("<div>").append(names(message.cc, addressCache)).append("</div>");
        }
        html.append("<div>").append(new FormattedDateBuilder(activity)
                .formatDateLong(message.dateReceivedMs)).append("</div><hr/>");
        if (!TextUtils.isEmpty(message.bodyHtml)) {
            // An HTML body goes in unchanged so its formatting prints. A plain text body is
            // escaped and wrapped in pre so that its line breaks are kept.
            html.append(message.bodyHtml);
        } else if (message.bodyText != null) {
            html.append("<pre>").append(Html.escapeHtml(message.bodyText)).append("</pre>");
        }
        if (attachments != null && !attachments.isEmpty()) {
            html.append("<hr/>");
            for (Attachment attachment : attachments) {
                // String.valueOf turns a null name into the text "null" rather than failing.
                html.append("<div>").append(Html.escapeHtml(String.valueOf(attachment.getName())))
                        .append("</div>");
            }
        }
        return html.append("</body></html>").toString();
    }
}
