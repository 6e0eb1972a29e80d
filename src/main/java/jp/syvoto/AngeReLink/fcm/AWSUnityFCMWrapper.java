/*
 * Bridges Firebase instance-ID registration to Unity. register asks Firebase for a token
 * asynchronously, and on success saves it in SharedPreferences together with the current app
 * version code. Each outcome goes to the Unity GameObject SNSHelper's OnRegister as a JSON string,
 * with Status 0 for success, 1 for failure and 2 for cancel. getRegistrationId and isRegistered
 * read the saved token back, and treat it as absent once the saved version code no longer matches
 * the app's. unregister deletes the instance ID and reports the result through OnUnregister.
 */
package jp.syvoto.AngeReLink.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.IOException;

public class AWSUnityFCMWrapper {

    /**
     * ログ用TAG
     */
    private static final String TAG = "AWSUnityFCMWrapper";

    //  Constant
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    //  Unity GameObject
    private static final String CALLBACK_GAMEOBJECT_NAME = "SNSHelper";
    private static final String REGISTER_METHOD_NAME = "OnRegister";
    private static final String UNREGISTER_METHOD_NAME = "OnUnregister";

    /**
     * App ver
     */
    private static long getAppVersion(Context context) {


        // PackageInfoCompat gives the long version code on every platform level, which matches the
        // long that storeRegistrationId saves.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(packageInfo);

        } catch (PackageManager.NameNotFoundException exception) {
            // Looking up the app's own package is not expected to fail; if it does, the checked
            // exception becomes an unchecked one, which none of the callers shown here catch.
            throw new RuntimeException("Could not get package name: " + exception);
        }
    }

    private static SharedPreferences getFCMPreferences(final Context context) {
        // The preferences file is named from UnityPlayer's simple class name, so every read and
        // write in this class uses one private file.
        return context.getSharedPreferences(
            UnityPlayer.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Reg id
     */
    public static String getRegistrationId (Context context) {

        final SharedPreferences prefs = getFCMPreferences(context);
        String reg_id = prefs.getString(
            PROPERTY_REG_ID, "");

        if (TextUtils.isEmpty(reg_id)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // With Integer.MIN_VALUE as the default, a token saved without a version is compared
        // against a value that no real version code equals, so it counts as missing.
        long registered_ver = prefs.getLong(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registered_ver != getAppVersion(context)) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return reg_id;
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(getRegistrationId(context));
    }

    /**
     * Register Method#call unity method
     */
    private static void onRegister(final Integer status, final String endpointToken, final String msg) {
        // For example, status 0, token abc and message ok produce
        // {"Status":0,"Endpoint":{"endpointToken":"abc"},"Message":"ok"}.
        UnityPlayer.UnitySendMessage(
                CALLBACK_GAMEOBJECT_NAME,
                REGISTER_METHOD_NAME,
                String.format("{\"Status\":%d,\"Endpoint\":{\"endpointToken\":\"%s\"},\"Message\":\"%s\"}",
                status, endpointToken, msg));
    }

    /**
     * Unregister Method#call unity method
     */
    private static void onUnregister(final Integer status, final String msg) {
        // JSONObject.quote adds the quotes and escapes the text, so the newline that unregister's
        // failure path joins in still gives valid JSON; an empty message becomes two quote
        // characters.
        UnityPlayer.UnitySendMessage(
                CALLBACK_GAMEOBJECT_NAME,
                UNREGISTER_METHOD_NAME,
                String.format("{\"Status\":%d,\"Message\":%s}",
                status, JSONObject.quote(msg)));
    }


    /**
     * Register to firebase
     * @param projectNumberString: optional
     */
    public static void register(final String projectNumberString) {
        if (projectNumberString == null) {
            UnityPlayer.UnitySendMessage(
                    CALLBACK_GAMEOBJECT_NAME,
                    REGISTER_METHOD_NAME,
                    "");
        }
        //Get Firebase instance
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(instanceIdResult -> {
                String endpointToken = instanceIdResult.getToken();
                // The token is saved through UnityPlayer.currentActivity, so the Unity activity
                // must exist when this listener fires.
                storeRegistrationId(UnityPlayer.currentActivity, endpointToken);
                onRegister(0, endpointToken,"succeed to register from fcm");

            }).addOnFailureListener(e -> {
                onRegister(1, "","failed to register from fcm");
            }).addOnCanceledListener(() -> {
                onRegister(2, "", "canceled to register from fcm");
            });
    }

    /**
     * Register ID save
     */
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getFCMPreferences(context);
        long appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putLong(PROPERTY_APP_VERSION, appVersion);
        // commit writes the preferences synchronously, before the success is reported to Unity on
        // the next line of the listener.
        editor.commit();
    }

    /**
     * UnRegister firebase instance.
     */
    public static void unregister() {
        try {
            // deleteInstanceId is called directly on the calling thread, and a report is sent once
            // it returns or throws IOException.
            FirebaseInstanceId.getInstance().deleteInstanceId();
            onUnregister(0, "");
        } catch (IOException e) {
            onUnregister(1, "failed to unregister from fcm" + '\n' +  e.getMessage());
        }
    }
}
