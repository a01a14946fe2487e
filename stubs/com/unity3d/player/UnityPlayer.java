/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is the host and is not rebuilt here): it holds the activity that
 * Unity runs in, and logs each message sent to the game under the tag "Unity" as gameObject.method(param).
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Nothing reaches a game object here, unlike Unity, which delivers the message.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
