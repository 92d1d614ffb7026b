package com.hihonor.email.searchservice;

import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.IndexForm$IndexSupport;
import com.hihonor.smartsearch.dev.index.IndexForm$Search;
import com.hihonor.smartsearch.dev.index.IndexForm$Sort;
import com.hihonor.smartsearch.dev.index.IndexForm$Store;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;

import java.util.ArrayList;
import java.util.List;

/**
 * The index form of the mail items: which fields IndexUtil writes and how the search service
 * keeps them. Text that the user searches is analysed; keys and flags that filters compare are
 * kept as whole strings.
 */
public class EmailItemCustom {
    private static final String TEXT_ANALYZER = "standardAnalyzer";

    // Fields searched by words (SearchQueryUtils' field lists).
    private static final String[] TEXT_FIELDS = {"title", "subTitle", "description", "snippet",
            "senderEmail", "senderName", "recipientEmail", "recipientName", "ccEmail", "ccName",
            "bccEmail", "bccName", "senderEmailLower", "attachmentNames", "subtitleSubject"};

    // Fields compared whole by the filters, or only stored for the results.
    private static final String[] KEY_FIELDS = {"identifier", "packageName", "appName", "schemaType",
            "uimessage", "mailDirection", "valid", "accountKey", "mailboxKey", "mailbox_type", "flags",
            "flagAttachment", "syncData", "flagRead", "flagSeen", "flagFavorite", "flagLoaded",
            "flagAllAttachmentInline", "aggregationId", "referencesIds", "security", "emailPriority",
            "chatId"};

    private EmailItemCustom() {
    }

    public static List<IndexForm> buildIndexForms() {
        List<IndexForm> forms = new ArrayList<>();
        for (String field : TEXT_FIELDS) {
            forms.add(new TextFieldForm(field, IndexForm$Store.YES, IndexForm$Search.YES, IndexForm$Sort.NO,
                    TEXT_ANALYZER, IndexForm$IndexSupport.defaults(), null));
        }
        for (String field : KEY_FIELDS) {
            forms.add(new StringFieldForm(field, IndexForm$Store.YES, IndexForm$Search.YES));
        }
        // The results are sorted by date, newest first.
        forms.add(new StringFieldForm("dateCreate", IndexForm$Store.YES, IndexForm$Search.YES,
                IndexForm$IndexSupport.defaults(), IndexForm$Sort.YES, null));
        return forms;
    }
}
