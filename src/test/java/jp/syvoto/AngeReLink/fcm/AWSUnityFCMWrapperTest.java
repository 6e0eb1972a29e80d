/*
 * Robolectric tests of the wrapper's register, unregister and stored-registration calls, judged by
 * what reaches Unity as logs under tag Unity. Firebase's init provider runs before each test, and
 * its singletons are cleared afterwards so no instance leaks into the next test. Register and
 * unregister answer asynchronously, so tests poll through logsOnceUnityHas. The success case mocks
 * FirebaseInstanceId statically to get a token without Google Play services.
 */
package jp.syvoto.AngeReLink.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AWSUnityFCMWrapperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "jp.syvoto.AngeReLink.firebaseinitprovider");
    }

    @After
    public void clearFirebase() {
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
    }

    /** Every log message, once Unity has received count of them. */
    private static List<String> logsOnceUnityHas(int count) throws InterruptedException {
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper each pass. It returns
        // even if count is never reached, which leaves the failure to the assertion.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> messages = new ArrayList<>();
        // Prefixing "Unity " keeps Unity's messages distinct from the wrapper's own logs in one
        // ordered list.
        ShadowLog.getLogs().forEach(log -> messages.add(log.tag.equals("Unity") ? "Unity " + log.msg : log.msg));
        return messages;
    }

    @Test
    public void registerFailsWithoutGooglePlayServices() throws Exception {
        // With no mock and no Play services, registration fails with Status 1 and an empty
        // endpoint token.
        AWSUnityFCMWrapper.register("123456789012");

        assertTrue(logsOnceUnityHas(1).contains("Unity SNSHelper.OnRegister: {\"Status\":1,"
                + "\"Endpoint\":{\"endpointToken\":\"\"},\"Message\":\"failed to register from fcm\"}"));
    }

    @Test
    public void registerWithoutProjectNumberStoresTheTokenBeforeTellingUnity() throws Exception {
        // Building the activity sets UnityPlayer.currentActivity before registering.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        InstanceIdResult result = mock(InstanceIdResult.class);
        when(result.getToken()).thenReturn("token-1");
        FirebaseInstanceId instanceId = mock(FirebaseInstanceId.class);
        when(instanceId.getInstanceId()).thenReturn(Tasks.forResult(result));
        List<String> logs;
        // The static mock lasts only inside this block, so the logs are awaited here while the
        // asynchronous result still sees it.
        try (MockedStatic<FirebaseInstanceId> firebase = mockStatic(FirebaseInstanceId.class)) {
            firebase.when(FirebaseInstanceId::getInstance).thenReturn(instanceId);
            AWSUnityFCMWrapper.register(null);
            logs = logsOnceUnityHas(2);
        }

        // Keeps only Unity lines and the "Saving" line, so that the order check ignores other
        // logs.
        logs.removeIf(log -> !log.startsWith("Unity") && !log.startsWith("Saving"));
        // First comes an empty OnRegister. The token is then saved under app version 109 before
        // Unity gets the success message with Status 0.
        assertEquals(List.of("Unity SNSHelper.OnRegister: ", "Saving regId on app version 109",
                "Unity SNSHelper.OnRegister: {\"Status\":0,\"Endpoint\":{\"endpointToken\":\"token-1\"},"
                        + "\"Message\":\"succeed to register from fcm\"}"), logs);
        assertTrue(AWSUnityFCMWrapper.isRegistered(context));
    }

    @Test
    public void registrationIsReadOnlyAtTheVersionItWasStoredUnder() {
        // With nothing stored, the result is the empty string.
        assertEquals("", AWSUnityFCMWrapper.getRegistrationId(context));
        for (long version : new long[] {108, 109}) {
            // commit writes synchronously, so the read just below sees both the id and its
            // version.
            context.getSharedPreferences("UnityPlayer", Context.MODE_PRIVATE).edit()
                    .putString(AWSUnityFCMWrapper.PROPERTY_REG_ID, "id-" + version)
                    .putLong("appVersion", version).commit();
            // Version 108 gives "" and 109 gives "id-109", so a stored id is returned only when
            // its version matches the version the app runs at here.
            assertEquals(version == 109 ? "id-109" : "", AWSUnityFCMWrapper.getRegistrationId(context));
        }
    }

    @Test
    public void unregisterFromUnitysThreadSucceeds() throws Exception {
        // Any thread other than main lets unregister succeed.
        Thread unity = new Thread(AWSUnityFCMWrapper::unregister);
        unity.start();
        unity.join();

        assertTrue(logsOnceUnityHas(1).contains("Unity SNSHelper.OnUnregister: {\"Status\":0,\"Message\":\"\"}"));
    }

    @Test
    public void unregisterOnTheMainThreadReportsTheError() throws Exception {
        AWSUnityFCMWrapper.unregister();

        // The \\n in the Java source becomes \n in the JSON, so the message ends with a newline
        // and MAIN_THREAD.
        assertTrue(logsOnceUnityHas(1).contains("Unity SNSHelper.OnUnregister: {\"Status\":1,"
                + "\"Message\":\"failed to unregister from fcm\\nMAIN_THREAD\"}"));
    }
}
