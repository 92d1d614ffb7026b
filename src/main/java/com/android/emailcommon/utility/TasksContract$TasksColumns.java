package com.android.emailcommon.utility;

/**
 * tasks columns info
 *
 */
public interface TasksContract$TasksColumns {
    /**
     * account collection name
     *
     */
    String COLLECTION_NAME = "name";

    /**
     * account collection type
     *
     */
    String COLLECTION_NAME_TYPE = "type";

    /**
     * collection id
     *
     */
    String COLLECTIONID = "collectionId";

    /**
     * body
     * <P>type: TEXT</P>
     */
    String BODY = "body";
    /**
     * description
     * <P>type: TEXT</P>
     */
    String DESCRIPTION = "description";
    /**
     * importance
     */
    String IMPORTANCE = "importance";
    /**
     * reminder time
     */
    String REMINDER_TIME = "reminder_time";
    /**
     * reminder type
     */
    String REMINDER_TYPE = "reminder_type";
    /**
     * complete
     */
    String COMPLETE = "complete";
    /**
     * complete date
     */
    String DATE_COMPLETED =  "date_completed";
    /**
     * dirty flag
     */
    String DIRTY =  "dirty";
    /**
     * server id of the task
     */
    String GUILD =  "guid";
    /**
     * client id of the task
     */
    String NOTES_ID = "notes_id";
    /**
     * delete flag
     */
    String DELETE_FLAG = "delete_flag";

}
