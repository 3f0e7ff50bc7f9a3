/*
 * Checks that the runner creates the manifest's ZalvavikApplication as the Robolectric
 * application, and that CommonApplication's static package name and version are filled in at
 * startup. It also checks that exit() finishes every activity registered through addActivity.
 */
package net.zalvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.zalvavik.android.lib.util.commons.CommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void manifestApplicationStartsAndExitFinishesAddedActivities() {
        ZalvavikApplication app = ZalvavikApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("net.zalvavik", CommonApplication.sPackageName);
        assertEquals("1.0", CommonApplication.sVersion);

        Activity one = Robolectric.buildActivity(Activity.class).create().get();
        Activity two = Robolectric.buildActivity(Activity.class).create().get();
        app.addActivity(one);
        app.addActivity(two);
        // Registering an activity does not finish it. Only exit() does, and it finishes both
        // activities.
        assertFalse(one.isFinishing());
        app.exit();
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());
    }
}
