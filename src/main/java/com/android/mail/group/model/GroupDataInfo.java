/*
 * Holds the id and title of one contacts group, read from one loader cursor row.
 */
package com.android.mail.group.model;

public class GroupDataInfo {
    private int id;
    private String title;

    public GroupDataInfo(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() { return this.id; }
    public String getTitle() { return this.title; }
}
