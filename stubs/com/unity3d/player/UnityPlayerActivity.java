/*
 * Stand-in for the Unity engine's UnityPlayerActivity (Unity is the host and is not rebuilt here): an activity that
 * makes itself Unity's current activity when it is created, as Unity's own does. It draws nothing.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
