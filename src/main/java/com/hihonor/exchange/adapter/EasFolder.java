/*
 * Holds the state of one server folder while the reply to a folder create, update or delete is
 * parsed. The caller fills in the fields through the constructor and setters. The parsers read
 * those fields to build provider operations and write the reply's status back with setStatus.
 * Until they are set, mailbox id and parent key are -1, the parent server ids are the string "-1",
 * and name is empty rather than null.
 */
package com.hihonor.exchange.adapter;

public class EasFolder {
    /**
     * Local row id given by the caller; FolderCreateParser updates that row when the id is
     * positive, inserts a new row otherwise, and uses the id as the calendar row id.
     */
    private long id;
    private long mailboxId = -1;

    private int status = 0;
    /**
     * FolderUpdateParser writes this name back into a calendar row when the server rejects an
     * update.
     */
    private String name = "";
    private String displayName;
    /**
     * Parent before the change; FolderUpdateParser compares it with parentServerId to decide
     * whether both parents need their child flags recomputed.
     */
    private String oldParentServerId = "-1";
    private long parentKey = -1;
    private String parentServerId = "-1";
    private String serverId;
    private int type;
    private boolean deleted = false;

    public EasFolder(long id, String displayName, int type, String serverId) {
        this.displayName = displayName;
        this.type = type;
        this.id = id;
        this.serverId = serverId;
    }

    public long getId() {
        return id;
    }

    public long getMailboxId() {
        return mailboxId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOldParentServerId() {
        return oldParentServerId;
    }

    public long getParentKey() {
        return parentKey;
    }

    public String getParentServerId() {
        return parentServerId;
    }

    public String getServerId() {
        return serverId;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setMailboxId(long mailboxId) {
        this.mailboxId = mailboxId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String pathName) {
        this.displayName = pathName;
    }

    public void setOldParentServerId(String oldParentServerId) {
        this.oldParentServerId = oldParentServerId;
    }

    public void setParentKey(long parentKey) {
        this.parentKey = parentKey;
    }

    public void setParentServerId(String parentServerId) {
        this.parentServerId = parentServerId;
    }

    public void setDeleted(boolean isDeleted) {
        this.deleted = isDeleted;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
