/*
 * Checks LocalNotification's JSON handling: a string without alert type or icon gets the defaults
 * "default" and "default_notification_icon", toJson output parses back to an equal object with the
 * same hash and the same nested userInfo value, and a string lacking alertBody still parses with
 * that field left null.
 */
package com.drarotra.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	@Test
	public void json_defaults_and_round_trip() throws Exception
	{
		LocalNotification notification = new LocalNotification(
				"{\"fireDate\":1700000000000,\"tickerText\":\"T\",\"alertTitle\":\"A\",\"alertBody\":\"B\",\"userInfo\":{\"level\":3}}");
		assertEquals("default", notification.m_alert_type_id);
		assertEquals("default_notification_icon", notification.m_icon_name);
		
		LocalNotification parsed = new LocalNotification(notification.toJson());
		assertEquals(notification, parsed);
		assertEquals(notification.hashCode(), parsed.hashCode());
		assertEquals(3, parsed.m_user_info.get("level"));
	}
	
	@Test
	public void a_missing_required_key_does_not_throw() throws Exception
	{
		// The input has no alertBody key at all.
		LocalNotification notification = new LocalNotification("{\"fireDate\":1,\"tickerText\":\"T\",\"alertTitle\":\"A\"}");
		assertEquals("A", notification.m_alert_title);
		assertNull(notification.m_alert_body);
	}
}
