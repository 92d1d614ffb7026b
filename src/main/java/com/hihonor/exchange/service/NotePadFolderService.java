/*
 * A bound service whose single remote call wipes an account's task or note data through the sync
 * classes. The binder stub is created once per service instance and returned from onBind, which
 * also sets the context the stub uses.
 */
package com.hihonor.exchange.service;

import com.android.exchange.service.INotePadFolderOperate$Stub;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.baseutils.LogUtils;
import com.android.exchange.eas.EasSyncNotes;
import com.android.exchange.eas.EasSyncTasks;
import com.android.exchange.service.INotePadFolderOperate;
import com.hihonor.emailcommon.utility.HnUtils;

public class NotePadFolderService extends Service {
    Context context;

    private final INotePadFolderOperate$Stub stub =
            new INotePadFolderOperate$Stub() {
                @Override
                public void operateNotePadFolder(String addr, String type) {
                    // The permission check runs before the argument checks, so every caller is
                    // checked even when its arguments are bad; what happens on failure is up to
                    // that helper.
                    HnUtils.checkAidlPermissionForMethod(NotePadFolderService.this.getPackageManager(),
                        "NotePadFolderService-->deleteAccountFolder()");
                    if (null == addr || null == type) {
                        LogUtils.w("NotePadFolderService",
                            "receive del account folder, invalid para.");
                        return;
                    }
                    // Only the exact string "task" selects tasks; any other value, such as "note"
                    // or "Task", wipes notes.
                    boolean isTask = type.equals("task");
                    if (isTask) {
                        EasSyncTasks.wipeAccountFromContentProvider(context, addr);
                    } else {
                        EasSyncNotes.wipeAccountFromContentProvider(context, addr);
                    }
                }

            };

    @Override
    public IBinder onBind(Intent intent) {
        // The service itself serves as the context. It is set here because the stub can only be
        // reached by a client after onBind has returned it.
        if (context == null) {
            context = this;
        }
        return stub;
    }

}
