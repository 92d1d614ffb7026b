/*
 * Background job that collects the account and folder preference names for the given account ids,
 * then deletes every other Account- or Folder- shared-preference file.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;

import java.util.List;

class HnUtility$CleanRedundantPrefsTask implements Runnable {

    final Context context;
    final List list;

    HnUtility$CleanRedundantPrefsTask(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void run() {
        HnUtility.deleteRedundantPrefFiles(context, HnUtility.getAllPrefNames(context, list));
    }
}
