package com.hihonor.mail.chips;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * One recipient suggestion or chip: a contact's address (destination) with its name, type,
 * photo and, for contact groups, the group members. Entries typed by the user and not backed by
 * a contact carry a "created" contact id.
 */
public class RecipientEntry {
    /** Contact id of an entry created from a bare address. */
    public static final long INVALID_CONTACT = -1L;
    /** Contact id of an entry created from a name and an address. */
    public static final long GENERATED_CONTACT = -2L;
    public static final long INVALID_DATA_ID = -1L;
    /** Row kind of a contact entry. */
    public static final int ENTRY_TYPE_PERSON = 0;

    private final boolean isFirstLevel;
    private final String displayName;
    private final int displayNameSource;
    private final String destination;
    private final int destinationType;
    private final String groupName;
    private final long contactId;
    private final long dataId;
    private final Uri photoThumbnailUri;
    private final boolean isDirectory;
    private final boolean isGroup;
    private String office;
    private boolean isValid;
    private byte[] photoBytes;

    private RecipientEntry(boolean isFirstLevel, String displayName, int displayNameSource,
            String destination, int destinationType, String groupName, long contactId, long dataId,
            String thumbnailUriString, boolean isValid, String office, boolean isDirectory,
            boolean isGroup) {
        this.isFirstLevel = isFirstLevel;
        this.displayName = displayName;
        this.displayNameSource = displayNameSource;
        this.destination = destination;
        this.destinationType = destinationType;
        this.groupName = groupName;
        this.contactId = contactId;
        this.dataId = dataId;
        this.photoThumbnailUri = TextUtils.isEmpty(thumbnailUriString) ? null : Uri.parse(thumbnailUriString);
        this.isValid = isValid;
        this.office = office;
        this.isDirectory = isDirectory;
        this.isGroup = isGroup;
    }

    /** An entry of the first contact row (the one that shows the photo). */
    public static RecipientEntry constructTopLevelEntry(String displayName, int displayNameSource,
            String destination, int destinationType, String groupName, long contactId, long dataId,
            String thumbnailUriString, boolean isValid, String office, boolean isDirectory, boolean isGroup) {
        return new RecipientEntry(true, displayName, displayNameSource, destination, destinationType,
                groupName, contactId, dataId, thumbnailUriString, isValid, office, isDirectory, isGroup);
    }

    /** A further address of a contact already listed. */
    public static RecipientEntry constructSecondLevelEntry(String displayName, int displayNameSource,
            String destination, int destinationType, String groupName, long contactId, long dataId,
            String thumbnailUriString, boolean isValid, String office, boolean isDirectory, boolean isGroup) {
        return new RecipientEntry(false, displayName, displayNameSource, destination, destinationType,
                groupName, contactId, dataId, thumbnailUriString, isValid, office, isDirectory, isGroup);
    }

    /** An entry for an address the user typed. */
    public static RecipientEntry createAddressEntry(String address, boolean isValid) {
        return new RecipientEntry(true, address, ContactsContract.DisplayNameSources.STRUCTURED_NAME,
                address, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM, null, INVALID_CONTACT,
                INVALID_DATA_ID, null, isValid, null, false, false);
    }

    /** An entry for a name and address the user typed ("Name <address>"). */
    public static RecipientEntry createNamedEntry(String displayName, String address, boolean isValid) {
        return new RecipientEntry(true, displayName, ContactsContract.DisplayNameSources.STRUCTURED_NAME,
                address, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM, null, GENERATED_CONTACT,
                INVALID_DATA_ID, null, isValid, null, false, false);
    }

    /** True for the contact id of an entry the user typed rather than picked. */
    public static boolean isCreatedRecipient(long contactId) {
        return contactId == INVALID_CONTACT || contactId == GENERATED_CONTACT;
    }

    /** The list row kind of the entry: 0 for a contact entry (the only kind there is). */
    public int getEntryType() {
        return ENTRY_TYPE_PERSON;
    }

    /** Entries of an address list can be picked. */
    public boolean isSelectable() {
        return !TextUtils.isEmpty(destination);
    }

    public boolean isFirstLevel() {
        return isFirstLevel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDestination() {
        return destination;
    }

    /** Same as {@link #getDestination()}. */
    public String getAddress() {
        return destination;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getContactId() {
        return contactId;
    }

    public Uri getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }

    public synchronized byte[] getPhotoBytes() {
        return photoBytes;
    }

    public synchronized void setPhotoBytes(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    /** The office line is not shown for groups, created entries and entries without one. */
    public boolean isOfficeHidden() {
        return isGroup || isCreatedRecipient(contactId) || TextUtils.isEmpty(office);
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    /** A group's member count, which its entry carries as its data id. */
    public long getMemberCount() {
        return dataId;
    }

    /** The names of the group members that match the query, comma separated: a group's group name. */
    public String getMatchedMembers() {
        return groupName;
    }

    /** True for an entry from the Exchange global address list. */
    public boolean isGalContact() {
        return isDirectory;
    }

    public CharSequence getEmailTypeLabel(Context context) {
        return ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(),
                destinationType, null);
    }

    public CharSequence getPhoneTypeLabel(Context context) {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                destinationType, null);
    }

    @Override
    public String toString() {
        return displayName + " <" + destination + ">, isValid=" + isValid;
    }
}
