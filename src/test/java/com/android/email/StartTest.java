/*
 * Checks the app's launch path by resolving the manifest's MAIN/LAUNCHER intent, building that
 * activity under Robolectric and following the intents it starts. On the first start Welcome
 * finishes and opens the chat guide, whose login must start AccountSetupFinal. The second launch
 * relies on the guide having been seen, so Welcome stays open with its own screen and later starts
 * setup.
 */
package com.android.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.email.activity.MailScreensTest;
import com.android.email.activity.setup.AccountSetupFinal;
import com.hihonor.email.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: the manifest's Application and MAIN/LAUNCHER activity. The first start shows the chat
 * guide, whose login leads to setup; once it has been seen, the launcher builds its own screen,
 * which with no account leads to setup.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Resolves the launcher intent as the system would, then setup() runs the activity through
     * create, start and resume.
     */
    private Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertEquals("com.android.email.activity.Welcome", info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMailScreen() throws Exception {
        assertEquals(EmailApplication.class, RuntimeEnvironment.getApplication().getClass());
        Activity welcome = startLauncher();
        // Welcome finishing means it handed over to the guide instead of showing its own screen.
        assertTrue(welcome.isFinishing());
        Intent guide = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.hihonor.email.activity.ChatGuideActivity", guide.getComponent().getClassName());
        Activity guideScreen = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(guide.getComponent().getClassName()).asSubclass(Activity.class), guide).setup().get();
        MailScreensTest.tapBar(guideScreen, guideScreen.findViewById(R.id.btn_login));
        assertTrue(startedSetup(guideScreen));

        // Same test and same app, so the guide counts as seen and Welcome builds its own screen.
        Activity next = startLauncher();
        assertNotNull(next.findViewById(R.id.all_in_one_root_view));
        // Setup is started by background work, so the check is retried through Host.waitFor, with
        // a limit of 10, instead of read once.
        assertTrue(Host.waitFor(() -> startedSetup(next), 10));
    }

    private static boolean startedSetup(Activity activity) {
        // Each getNextStartedActivity call removes the intent it returns, so the loop drains the
        // queue past earlier intents and leaves it empty on false.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (AccountSetupFinal.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
