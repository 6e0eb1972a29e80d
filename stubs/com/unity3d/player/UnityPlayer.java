// Stand-in for the Unity engine's UnityPlayer: only the members this project calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Logs what the game object would receive. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // This stub only logs the call at info level under tag Unity. Unity instead delivers the
        // message to the named method on the named GameObject.
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
