package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: the manifest names the Application and the MAIN/LAUNCHER activity, and the device
 * resolves the launcher intent to it with the app's resources loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartTest {
    @Test
    public void launcherIntentResolvesToWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = pm.resolveActivity(main, 0);
        assertNotNull(info);
        ActivityInfo activity = info.activityInfo;
        assertEquals("com.android.email.activity.Welcome", activity.name);
        assertEquals("Email", app.getString(com.hihonor.email.R.string.app_name));
    }
}
