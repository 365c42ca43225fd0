/*
 * Sends two alarm broadcasts back to back through Robolectric's application and checks that the
 * receiver posts a notification for the first one only. The notification title is the text before
 * ';' in the message extra ("Door" from "Door;42"). Tapping the notification opens
 * StartupActivity.
 */
package ac10.Studio.Core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.hk.cam.Util.Global;
import com.obvario.com.main.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Test
    public void alarmPostsNotificationAndDropsOneWithinTwoSeconds() {
        // Global.pushTime is static and outlives a test, so zeroing it keeps the result
        // independent of what ran before.
        Global.pushTime = 0;
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("alarm.action.broadcast").putExtra("message", "Door;42"));
        app.sendBroadcast(new Intent("alarm.action.broadcast").putExtra("message", "Gate;43"));
        // Broadcasts are delivered on the paused main looper, so idling it runs both receivers
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The second alarm arrives within two seconds of the first and posts nothing, which leaves
        // exactly one notification.
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Door", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Alarm", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(StartupActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
