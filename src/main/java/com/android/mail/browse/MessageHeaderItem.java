package com.android.mail.browse;

import com.android.mail.FormattedDateBuilder;

/**
 * The header of one message in the conversation view: the message, its received date as text,
 * whether it is expanded and whether its images are shown.
 */
public class MessageHeaderItem {
    private final FormattedDateBuilder dateBuilder;
    private final ConversationMessage message;
    private boolean expanded;
    private boolean showImages;
    private CharSequence dateText;

    public MessageHeaderItem(FormattedDateBuilder dateBuilder, ConversationMessage message,
            boolean expanded, boolean showImages) {
        this.dateBuilder = dateBuilder;
        this.message = message;
        this.expanded = expanded;
        this.showImages = showImages;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    /** The received date of the message, formatted once. */
    public CharSequence getDateText() {
        if (dateText == null && dateBuilder != null && message != null) {
            dateText = dateBuilder.formatReceivedDate(message.dateReceivedMs);
        }
        return dateText;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getShowImages() {
        return showImages;
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
    }
}
