package com.hihonor.mail.conversation.hilink;

import java.util.ArrayList;

/**
 * The contacts of a conversation that can be reached by a HiCall, one per phone number.
 */
public class HiCallMemberInfos {
    private final ArrayList<Contact> contacts = new ArrayList<>();

    /** One callable number of a contact, with the contact's name and email address. */
    public static class Contact {
        private int rawContactId;
        private String name;
        private String number;
        private String email;

        public int getRawContactId() {
            return rawContactId;
        }

        public void setRawContactId(int rawContactId) {
            this.rawContactId = rawContactId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public Contact copy() {
            Contact copy = new Contact();
            copy.rawContactId = rawContactId;
            copy.name = name;
            copy.number = number;
            copy.email = email;
            return copy;
        }
    }

    public void addContact(Contact contact) {
        contacts.add(contact);
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }
}
