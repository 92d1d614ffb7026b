/*
 * An ArrayList of sync operations whose addOperation appends one entry and returns the index it
 * landed at, also kept in mTasksStart.
 */
package com.android.exchange.adapter;

import java.util.ArrayList;

public class TaskSyncParser$TaskOperationList extends ArrayList<AbstractSyncAdapter.Operation> {
    private static final long serialVersionUID = 1L;

    private int mTasksStart = 0;

    protected TaskSyncParser$TaskOperationList() {
    }

    public int addOperation(final AbstractSyncAdapter.Operation op) {
        mTasksStart = this.size();
        this.add(op);
        return mTasksStart;
    }
}
