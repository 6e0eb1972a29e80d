/*
 * Runnable walk-through that asserts nothing and prints what each part answers. It starts Firebase
 * and the Unity activity, registers with FCM and waits for Unity's reply, and reads back the
 * stored registration. It then unregisters off the main thread and feeds the messaging service a
 * message and a new token. Finally it plays move, hide and show transitions on one view. Unity's
 * replies appear as log lines under tag Unity.
 */
package jp.syvoto.AngeReLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.transition.AnimateToEndListener;
import app.transition.ViewTransition;
import app.transition.ViewTransitionHolder;
import app.transition.VisibilityAnimationListener;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.UnityPlayerActivity;

import jp.syvoto.AngeReLink.fcm.AWSUnityFCMWrapper;
import jp.syvoto.AngeReLink.fcm.FCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (mvn test -Dtest=UnityHostExample): plays Android, FCM and Unity, and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Sends Android log output, including the Unity lines, to standard output so the run shows
        // them.
        ShadowLog.stream = System.out;
        // Firebase needs its init provider run before any FCM call; this uses the same authority
        // as the wrapper tests.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.syvoto.AngeReLink.firebaseinitprovider");
        // setup runs onCreate, which sets UnityPlayer.currentActivity.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // Registration answers asynchronously, so the loop below polls for the reply.
        AWSUnityFCMWrapper.register("123456789012");
        // Waits up to 500 passes of 10 ms, about 5 s, for the first Unity log. Each pass idles the
        // main looper so that posted results can run.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("isRegistered " + AWSUnityFCMWrapper.isRegistered(activity)
                + ", id \"" + AWSUnityFCMWrapper.getRegistrationId(activity) + "\"");
        // Unregistering runs on its own thread because on the main thread it reports MAIN_THREAD,
        // as AWSUnityFCMWrapperTest shows.
        Thread unity = new Thread(AWSUnityFCMWrapper::unregister);
        unity.start();
        unity.join();

        // create() runs the service's onCreate, so its callbacks can be called directly.
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Event");
        data.putString("message", "The event has begun");
        // A message key makes the service post notification 1; the title key sets its title.
        service.onMessageReceived(new RemoteMessage(data));
        // The first new token also creates the EVENT channel, and every token is forwarded to
        // Unity.
        service.onNewToken("token-1");
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("notification " + shown.extras.getString(Notification.EXTRA_TITLE) + " / "
                + shown.extras.getString(Notification.EXTRA_TEXT) + " on " + shown.getChannelId());

        View view = new View(activity);
        activity.setContentView(view);
        // The callback reads bounds and visibility when it runs, so it prints the state each
        // listener left.
        ViewTransitionHolder holder = new ViewTransitionHolder(new ViewTransition("panel"), view,
                (name, event, message) -> System.out.println("transition " + name + " " + event + " " + message
                        + ", bounds " + view.getLeft() + "," + view.getTop() + "," + view.getRight() + ","
                        + view.getBottom() + ", visibility " + view.getVisibility()));
        play(holder, new TranslateAnimation(0, 20, 0, 30), new AnimateToEndListener(holder, 20, 30, 120, 130, "moved"));
        play(holder, new AlphaAnimation(1, 0), new VisibilityAnimationListener(holder, false, "hidden"));
        // Hiding left the view INVISIBLE, and the show listener does not change visibility.
        // Resetting it here makes the last report print 0.
        view.setVisibility(View.VISIBLE);
        play(holder, new AlphaAnimation(0, 1), new VisibilityAnimationListener(holder, true, "shown"));
    }

    /**
     * Same steps as the listener test's play, but the view stays in whatever layout the activity
     * gave it.
     */
    private static void play(ViewTransitionHolder holder, Animation animation, Animation.AnimationListener end) {
        animation.setDuration(100);
        animation.setAnimationListener(end);
        holder.animation = animation;
        holder.view.startAnimation(animation);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
