// Stand-in for Honor's search service SDK: a mail as the global search index keeps it. The SDK ships with
// short member names; each setter stores one field of the item and returns the item for chaining.
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;

public class EmailItem extends IndexData {
    /** Sets the message id, the item's primary key. */
    public EmailItem C(String identifier) {
        return string("identifier", identifier);
    }

    /** Sets the package that owns the item. */
    public EmailItem A(String packageName) {
        return string("packageName", packageName);
    }

    /** Sets the app name shown with the item. */
    public EmailItem B(String appName) {
        return string("appName", appName);
    }

    /** Sets the schema type, see IndexSchemaType. */
    public EmailItem x(String schemaType) {
        return string("schemaType", schemaType);
    }

    /** Sets the title (the sender's display name). */
    public EmailItem E(String title) {
        return string("title", title);
    }

    /** Sets the subject. */
    public EmailItem D(String subject) {
        return string("subTitle", subject);
    }

    /** Sets the searchable body text. */
    public EmailItem z(String description) {
        return string("description", description);
    }

    /** Sets the intent URI that opens the mail when the result is tapped. */
    public EmailItem F(String intentUri) {
        return string("uimessage", intentUri);
    }

    /** Sets the mail's time in milliseconds. */
    public EmailItem y(long dateCreate) {
        putLong("dateCreate", dateCreate);
        return this;
    }

    public EmailItem O(String[] senderEmails) {
        return strings("senderEmail", senderEmails);
    }

    public EmailItem P(String[] senderNames) {
        return strings("senderName", senderNames);
    }

    public EmailItem Q(String[] recipientEmails) {
        return strings("recipientEmail", recipientEmails);
    }

    public EmailItem R(String[] recipientNames) {
        return strings("recipientName", recipientNames);
    }

    public EmailItem J(String[] bccEmails) {
        return strings("bccEmail", bccEmails);
    }

    public EmailItem K(String[] bccNames) {
        return strings("bccName", bccNames);
    }

    public EmailItem L(String[] ccEmails) {
        return strings("ccEmail", ccEmails);
    }

    public EmailItem M(String[] ccNames) {
        return strings("ccName", ccNames);
    }

    /** Sets whether the item is shown in search results (1) or not (0). */
    public EmailItem G(boolean valid) {
        putInteger("valid", valid ? 1 : 0);
        return this;
    }

    /** Sets "sender" or "receiver". */
    public EmailItem N(String mailDirection) {
        return string("mailDirection", mailDirection);
    }

    /** Sets the names of the attached files. */
    public EmailItem I(String[] attachmentNames) {
        return strings("attachmentNames", attachmentNames);
    }

    /** Stores an app-defined text array field. */
    public void v(String key, String[] values) {
        putStrings(key, values);
    }

    /** Stores an app-defined integer field. */
    public void r(String key, int value) {
        putInteger(key, value);
    }

    /** Stores an app-defined text field. */
    public void t(String key, String value) {
        putString(key, value);
    }

    private EmailItem string(String key, String value) {
        putString(key, value);
        return this;
    }

    private EmailItem strings(String key, String[] values) {
        putStrings(key, values);
        return this;
    }
}
