/*
 * Test helper that resets the plugins' static fields and launches the activity, and reads Unity
 * messages back from Robolectric's log. Call launch before any plugin call in a test, so that no
 * state from an earlier test remains.
 */
package com.drarotra;

import com.drarotra.localnotifications.LocalNotificationsPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Unity's part in the tests: clears the plugins' static caches, which outlive one test in
 * Robolectric's sandbox, launches the game's activity as Android does, and reads what reached
 * Unity.
 */
public final class Host
{
	public static ActivityController<DraroTraActivity> launch() throws Exception
	{
		for (Class<?> plugin : new Class<?>[] { NativeUtilities.class, AdvertisingUtilities.class, DeviceUtilities.class,
				GooglePlayServicesActivityListener.class, LocalNotificationsPlugin.class })
		{
			for (Field field : plugin.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				// Only non-final statics are reset; final ones keep their values, because
				// reflection cannot set a static final field.
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
				{
					field.setAccessible(true);
					// Booleans are reset to false and every other field to null, so these classes'
					// non-final statics are expected to be booleans or references.
					field.set(null, field.getType() == boolean.class ? (Object) false : null);
				}
			}
		}
		// Clears the log, so unity_messages sees only the messages from this launch onward.
		ShadowLog.clear();
		return Robolectric.buildActivity(DraroTraActivity.class).setup();
	}
	
	/** The messages that reached Unity, as gameObject.method(param). */
	public static List<String> unity_messages()
	{
		List<String> messages = new ArrayList<>();
		// Only entries with the tag Unity are counted, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}
}
