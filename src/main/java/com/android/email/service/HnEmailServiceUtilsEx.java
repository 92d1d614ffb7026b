/*
 * Default task-sync helper whose three methods do nothing. getInstance returns what
 * HnExtensionUtils.createObj yields for this class, or a plain instance when that is null, so
 * callers always get a usable object.
 */
package com.android.email.service;

import android.content.ContentResolver;
import android.content.Context;

import com.hihonor.extemsion.HnExtensionUtils;

public class HnEmailServiceUtilsEx {

    public static HnEmailServiceUtilsEx getInstance() {
        HnEmailServiceUtilsEx obj
             = (HnEmailServiceUtilsEx) HnExtensionUtils.createObj(HnEmailServiceUtilsEx.class);
        return obj == null ? new HnEmailServiceUtilsEx() : obj;
    }

    public void setTasksSyncKey(String syncKey, Context context, String accountName) {
       return;
    }

    public void moveTasksData(ContentResolver cr, String accountName, String oldType, String newType) {
       return;
    }

    public void getTasksSyncKey(Context context, String accountName, String accountType) {
        return;
    }

}
