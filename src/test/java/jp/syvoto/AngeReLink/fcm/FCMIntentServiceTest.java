/*
 * Robolectric tests of the messaging service's callbacks, called directly on a service built
 * through Robolectric's controller. Incoming data is wrapped in a RemoteMessage built from a
 * Bundle. Results are read from the shadow NotificationManager and from the logs under the
 * service's TAG and under tag Unity.
 */
package jp.syvoto.AngeReLink.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import jp.syvoto.AngeReLink.R;

@RunWith(RobolectricTestRunner.class)
public class FCMIntentServiceTest {

    private final FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Arguments must come in key, value pairs; with an odd count, the last key would read past the
     * end of the array.
     */
    private void receive(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        ShadowLog.getLogsForTag(tag).forEach(log -> messages.add(log.msg));
        return messages;
    }

    @Test
    public void messageShowsANotificationThatOpensTheGame() {
        receive("title", "Event", "message", "It has begun");

        // The service posts under notification id 1.
        Notification notification = notifications.getNotification(1);
        assertEquals("EVENT", notification.getChannelId());
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It has begun", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is a resource id, while the large icon is checked only for being present.
        assertEquals(R.drawable.push_icon_small, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The tap intent targets UnityPlayerActivity, so opening the notification starts the game.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void onlyAMessageKeyShowsANotificationAndTitleDefaultsToEmpty() {
        // A title without a message posts nothing.
        receive("title", "Event");
        assertEquals(0, notifications.size());

        // A message alone posts, and the missing title becomes "".
        receive("message", "No title");
        assertEquals("", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenCreatesTheChannelOnceAndTellsUnity() {
        // Two tokens arrive, but only the first creates the channel. Both are still forwarded to
        // Unity in order.
        service.onNewToken("token-1");
        service.onNewToken("token-2");

        assertEquals("EVENT", notifications.getNotificationChannels().get(0).getId());
        assertEquals(1, logs(FCMIntentService.TAG).stream()
                .filter(log -> log.startsWith("onNewToken:Create Notification Channel")).count());
        assertEquals(List.of("SNSHelper.OnNewToken: token-1", "SNSHelper.OnNewToken: token-2"), logs("Unity"));
    }

    @Test
    public void deletedSentAndSendErrorAreLogged() {
        service.onDeletedMessages();
        service.onMessageSent("m-1");
        service.onSendError("m-2", new Exception("timeout"));

        // Each callback logs a fixed format that embeds the message id and the exception message.
        assertTrue(logs(FCMIntentService.TAG).containsAll(List.of("onDeletedMessages",
                "onMessageSent[msgId:m-1]", "onSendError[msgId:m-2, exception:timeout]")));
    }
}
