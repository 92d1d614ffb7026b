/*
 * Holds one grid entry: a label and an icon that the adapter reads directly, and the command
 * number handed to the dialog callback on click.
 */
package com.hihonor.email.activity;

import android.graphics.Bitmap;

public class AttachmentTypeSelectorAdapter$IconListItem {

    final String label;

    final Bitmap icon;

    private int command;

    AttachmentTypeSelectorAdapter$IconListItem(String label, Bitmap icon, int command) {
        this.icon = icon;
        this.label = label;
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
