/*
 * Converts mail HTML to plain text for notification previews and drops the contents of div
 * elements whose class attribute is "elided-text". When such a div is found, its nodeIndex is
 * stored. Later nodes with a smaller position are skipped, and the node whose position equals it
 * is replaced by a line break. This state lives in the instance, so each conversion needs its own
 * converter.
 */
package com.android.mail.utils;

import com.google.android.mail.common.html.parser.HTML;
import com.google.android.mail.common.html.parser.HTML4;
import com.google.android.mail.common.html.parser.HtmlDocument;
import com.google.android.mail.common.html.parser.HtmlTree;

import java.util.Iterator;

public class NotificationUtils$MailMessagePlainTextConverter extends HtmlTree.DefaultPlainTextConverter {
    private static final HTML.Attribute classAttribute = new HTML.Attribute("class", 0);
    private static final HtmlDocument.Node elidedPlaceholder;
    static {
        elidedPlaceholder = HtmlDocument.createTag(HTML4.BR, null, null, null);
    }
    /**
     * Stays -1 until an elided div is found. After that it is set and is never reset for this
     * converter.
     */
    private int elidedDepth = -1;

    @Override
    public void addNode(HtmlDocument.Node node, int position, int nodeIndex) {
        if (position < elidedDepth) {
            return;
        }
        if (position == elidedDepth) {
            super.addNode(elidedPlaceholder, position, nodeIndex);
            return;
        }
        // Skip the content of "elided-text" divs.
        if (node instanceof HtmlDocument.Tag) {
            HtmlDocument.Tag currentTag = (HtmlDocument.Tag) node;
            boolean nodeEliminated = false;
            if ("div".equals(currentTag.getElement().getName())) {
                Iterator<HtmlDocument.TagAttribute> iterator = currentTag.getAttributes(classAttribute).iterator();
                while (iterator.hasNext()) {
                    if ("elided-text".equals(iterator.next().getValue())) {
                        nodeEliminated = true;
                        break;
                    }
                }
            }
            if (nodeEliminated) {
                elidedDepth = nodeIndex;
                return;
            }
        }
        super.addNode(node, position, nodeIndex);
    }
}
