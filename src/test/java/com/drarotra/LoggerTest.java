/*
 * Tests Logger's level filter and its raw output by reading what it wrote to Robolectric's log
 * under MESSAGE_TAG. Every test starts and ends at level ERROR with an empty log, so level changes
 * do not carry over between tests.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	@Before
	@After
	public void default_level()
	{
		// Runs both before and after each test.
		Logger.set_log_level(Logger.LOG_LEVEL.ERROR.getValue());
		ShadowLog.clear();
	}
	
	private static List<String> written()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.MESSAGE_TAG))
		{
			// Entries at INFO level are the notices of level changes, so they are left out of the
			// compared list.
			if (item.type != Log.INFO) // the level changes themselves
			{
				messages.add(item.msg);
			}
		}
		return messages;
	}
	
	@Test
	public void level_filters_messages()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "hidden");
		Logger.log(Logger.LOG_LEVEL.ERROR, "shown");
		// Tracing the calls: at ERROR, the DEBUG message is dropped and the ERROR message is
		// written. Level 1 lets a DEBUG message through. The out-of-range levels 5 and -1 are
		// expected to leave the level at 1, since DEBUG still writes. At level 4 even ERROR writes
		// nothing.
		Logger.set_log_level(1);
		Logger.log_msg(1, "debug");
		Logger.set_log_level(5);
		Logger.set_log_level(-1);
		Logger.log(Logger.LOG_LEVEL.DEBUG, "still debug");
		Logger.set_log_level(4);
		Logger.log(Logger.LOG_LEVEL.ERROR, "none");
		Logger.log_msg(4, "none");
		assertEquals(List.of("ERROR: shown", "DEBUG: debug", "DEBUG: still debug"), written());
	}
	
	@Test
	public void raw_messages_fall_back_to_the_tag_and_long_ones_are_split()
	{
		// With an empty second argument, log_raw writes the first argument by itself.
		Logger.log_raw("raw", "");
		assertEquals(List.of("raw"), written());
		
		ShadowLog.clear();
		StringBuilder message = new StringBuilder();
		// 9500 characters cycling through a to z, so the order of the chunks can be checked.
		for (int i = 0; i < 9500; i++)
		{
			message.append((char) ('a' + i % 26));
		}
		Logger.log_raw(message.toString());
		List<String> chunks = written();
		// The message is expected to split into exactly 3 chunks, each starting with [Message
		// i/3]: . Joined without their prefixes, the chunks give back the original text, so no
		// character is lost or repeated where the message was cut.
		assertEquals(3, chunks.size());
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < 3; i++)
		{
			String prefix = "[Message " + (i + 1) + "/3]: ";
			assertTrue(chunks.get(i).startsWith(prefix));
			joined.append(chunks.get(i).substring(prefix.length()));
		}
		assertEquals(message.toString(), joined.toString());
	}
}
