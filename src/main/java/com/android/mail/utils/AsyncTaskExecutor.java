/*
 * Runs an AsyncTask with its params for an owner and returns a task.
 */
package com.android.mail.utils;

import android.os.AsyncTask;

/**
 * Executes async tasks.
 */
public interface AsyncTaskExecutor {
    public <T> AsyncTask<T, ?, ?> executeTask(Object owner, AsyncTask<T, ?, ?> task, T... params);
}
