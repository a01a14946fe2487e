/*
 * Checks that CryptoUtilities.md5_string returns the 32-character lowercase hex digest, including
 * a leading 0 digit for "a" and the case of empty input.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilitiesTest
{
	@Test
	public void md5_string_is_lowercase_hex()
	{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtilities.md5_string("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", CryptoUtilities.md5_string("a"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtilities.md5_string(""));
	}
}
