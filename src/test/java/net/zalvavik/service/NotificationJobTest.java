/*
 * Checks that starting the home activity as a saved user launches NotificationService, and that a
 * message sent to that user becomes one notification only after 180 seconds of looper time have
 * passed since the first poll, with its tap reopening the home activity. Robolectric's paused main
 * looper supplies the virtual time, while each poll is answered on a thread talking to the
 * ServerRule server, so settle() follows every time step before the notification count is read.
 */
package net.zalvavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.zalvavik.AppTestRunner;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.utils.PersistentUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** J16 background notices for lily88 (1001), polled by the service home starts. */
@RunWith(AppTestRunner.class)
public class NotificationJobTest {

    @Rule public ServerRule server = new ServerRule();

    /** Idles the main looper until the poll's thread has answered (a bounded wait). */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle and a 20 ms sleep give the poll thread about one second of real
        // time, and each idle runs whatever that thread has posted back to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newMessageBecomesNotificationEvery180sAndItsTapOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PersistentUtils.saveUser(app, "lily88", "pw1001", "1001");
        Robolectric.buildActivity(FragmentHomeActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the test builds a real
        // service from the captured intent and gives it one start command.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notices = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        settle();   // first poll: nothing new, so no notification
        assertEquals(0, notices.size());

        // Sends as user 1004 to user 1001, which leaves one unread message for the next poll.
        ZalvavikApplication.getInstance().getAppApi().httpsSendMsg("dawei", "pw1004", "1004", "1001", "hi");
        // 170 s is short of the 180 s interval, so no new poll has run and the count stays 0; the
        // next 10 s make 180, and that poll finds the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(170));
        settle();
        assertEquals(0, notices.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertEquals(1, notices.size());
        Notification n = notices.getAllNotifications().get(0);
        assertEquals(R.drawable.ic_launcher, n.icon);
        assertEquals("同城缘", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("大伟"));

        // Firing the PendingIntent records the started activity on the application's shadow, where
        // the next line reads it.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentHomeActivity.class.getName(), tap.getComponent().getClassName());
    }
}
