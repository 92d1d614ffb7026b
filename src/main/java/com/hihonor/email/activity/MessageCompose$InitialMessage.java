/*
 * Holds the recipient, subject and body strings of a message, each starting as the empty string
 * rather than null until its setter replaces it.
 */
package com.hihonor.email.activity;

class MessageCompose$InitialMessage {
    private String to = "";

    private String body = "";

    private String subject = "";

    MessageCompose$InitialMessage() {
    }

    String getSubject() {
        return subject;
    }

    void setTo(String to) {
        this.to = to;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setBody(String body) {
        this.body = body;
    }

    String getBody() {
        return body;
    }

    String getTo() {
        return to;
    }
}
