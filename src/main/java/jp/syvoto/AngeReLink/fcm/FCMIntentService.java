/*
 * Receives Firebase Cloud Messaging callbacks. A data message with a message key becomes a system
 * notification that opens UnityPlayerActivity, using the optional title and icon keys; messages
 * without that key are only logged. A new token is forwarded to the Unity GameObject SNSHelper's
 * OnNewToken. On Android 8 and later, the EVENT notification channel is created first, in that
 * same callback, if it does not exist yet. The remaining callbacks only log.
 */
package jp.syvoto.AngeReLink.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import jp.syvoto.AngeReLink.icon.R;

/**
 * 論理名: FCMIntentService
 * firebase_msg受信 + notify 処理
 */
public class FCMIntentService extends FirebaseMessagingService {

    /**
     * ログ用TAG
     */
    public static final String TAG = "FCMIntentService";

    /**
     * Unity用調整
     * 外部参照用定数定義
     */
    private static final String CALLBACK_GAME_OBJECT_NAME = "SNSHelper";
    private static final String SEND_MESSAGE_METHOD_NAME = "OnNewToken";

    /**
     * A fixed request code, used with FLAG_UPDATE_CURRENT, makes each notification update one
     * shared PendingIntent rather than add another.
     */
    private static final int REQUEST_CODE = 1001;
    private static final int NOTIFICATION_ID = 1;

    private static final String NOTIFICATION_CH = "EVENT";
    private static final String NOTIFICATION_CH_DESCRIPTION = "イベントの開催等、ゲーム内のお知らせを通知します。";

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        //  Log
        for (Map.Entry<String, String> data : message.getData().entrySet()) {
            Log.d(TAG, data.getKey() + " : " + data.getValue());
        }
        Map<String, String> data = message.getData();

        Log.d(TAG, String.format("onMessageReceived[message:%s]", message.getNotification()));

        // Only the data payload is read; the notification part is logged above but not shown.
        // Example: data {message: Hi} gives an empty title, body Hi and icon push_icon_small.
        if (data.containsKey("message")) {
            String title = data.containsKey("title") ? data.get("title"): "";
            String body = data.get("message");
            String icon = data.containsKey("icon") ? data.get("icon"): "push_icon_small";
            showNotification(this, title, body, icon);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.d(TAG, String.format("onMessageSent[msgId:%s]", msgId));
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, String.format("onNewToken[token:%s]", token));

        NotificationManager mgr = getNotificationManager();
        // Channels exist only from API 26 onward. showNotification posts on NOTIFICATION_CH, so on
        // those levels it relies on this channel having been created here. The description
        // constant is passed as the channel's user-visible name.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // Checked first, so later token refreshes leave an existing channel as it is.
            if (mgr.getNotificationChannel(NOTIFICATION_CH) == null) {
                Log.d(TAG, String.format("onNewToken:Create Notification Channel[channel:%s, description:%s]", NOTIFICATION_CH, NOTIFICATION_CH_DESCRIPTION));
                NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CH, NOTIFICATION_CH_DESCRIPTION, NotificationManager.IMPORTANCE_HIGH);
                mgr.createNotificationChannel(channel);
            }
        }

        // Unityにコールバックする
        UnityPlayer.UnitySendMessage(
                CALLBACK_GAME_OBJECT_NAME,
                SEND_MESSAGE_METHOD_NAME,
                token
        );
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        Log.d(TAG, String.format("onSendError[msgId:%s, exception:%s]", msgId, exception.getMessage()));
    }


    private void showNotification(
        Context context,
        String title,
        String body,
        String icon) {
        Log.d(TAG, String.format("showNotification[title:%s, Body:%s, Icon:%s]", title, body, icon));
        //  PendingIntent
        //  Build通知インテントの作成
        Intent intent = new Intent(context, UnityPlayerActivity.class);
        // Android 12 and later require a mutability flag on PendingIntents. The intent carries no
        // extras, so a tap only opens the Unity activity.
        PendingIntent contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // notification creation
        NotificationCompat.Builder notificationBuild = new NotificationCompat.Builder(context.getApplicationContext(), NOTIFICATION_CH);

        notificationBuild
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(body)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(context.getResources().getIdentifier(icon, "drawable", context.getPackageName()))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon_round))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS
                        | NotificationCompat.DEFAULT_SOUND
                        | NotificationCompat.DEFAULT_VIBRATE)
        ;
        NotificationManager mgr = getNotificationManager();

        Notification notification = notificationBuild.build();
        // The same NOTIFICATION_ID is used every time, so a newer notification replaces the one
        // still shown instead of adding a second.
        mgr.notify(NOTIFICATION_ID, notification);
    }
}
