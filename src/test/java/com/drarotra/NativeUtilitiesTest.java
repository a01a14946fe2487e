/*
 * Checks that NativeUtilities messages reach Unity in order, that the activity it holds is the
 * launched one, and that md5_hash agrees with CryptoUtilities.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilitiesTest
{
	@Test
	public void messages_reach_unity_and_the_activity_is_unitys() throws Exception
	{
		DraroTraActivity activity = Host.launch().get();
		// With two arguments the game object is NativeUtilitiesCallbackManager; with three, the
		// first argument names it.
		NativeUtilities.send_message("onDone", "1");
		NativeUtilities.send_message("GameManager", "onLoaded", "2");
		assertEquals(Arrays.asList("NativeUtilitiesCallbackManager.onDone(1)", "GameManager.onLoaded(2)"), Host.unity_messages());
		assertSame(activity, NativeUtilities.get_activity());
	}
	
	@Test
	public void md5_hash_is_hex_of_the_whole_text()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeUtilities.md5_hash("abc"));
		// md5("a") starts with the byte 0x0c
		assertEquals("0cc175b9c0f1b6a831c399e269772661", NativeUtilities.md5_hash("a"));
		// Non-ASCII text gives the same hash from both classes, so both encode the text in the
		// same way before hashing.
		assertEquals(CryptoUtilities.md5_string("héllo"), NativeUtilities.md5_hash("héllo"));
	}
}
