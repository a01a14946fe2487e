/*
 * Declares three native string encryption and decryption entry points that are implemented outside
 * Java, and computes a lowercase hex MD5 digest in plain Java.
 */
package com.drarotra;

import java.security.MessageDigest;

public class CryptoUtilities
{
	public static native String gc_crypt(String text, String[] seeds);
	public static native String arc4_encrypt(String text, String seed);
	public static native String arc4_decrypt(String text, String seed);
	
	protected static final char[] hex_array = "0123456789abcdef".toCharArray();
	
	/**
	 * Returns the lowercase hex MD5 hash of the given string, or an empty string on error
	 */
	public static String md5_string( String str_to_hash )
	{
		
		String hash_string = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. A null input throws here; the exception
			// is caught, and the method returns an empty string.
			md.update( str_to_hash.getBytes() );
			
			byte[] digest = md.digest();
			char[] hex_str = new char[digest.length * 2];
			int sidx = 0;
			for ( int idx = 0 ; idx < digest.length ; idx++ )
			{
				// Masking maps a signed byte to 0–255. For example, byte -89 becomes 167: its high
				// nibble 10 gives 'a' and its low nibble 7 gives '7', so the pair is "a7".
				int v = digest[idx] & 0xFF;
				hex_str[sidx++] = hex_array[v >> 4];
				hex_str[sidx++] = hex_array[v & 0x0F];
			}
			hash_string = new String(hex_str);
		}
		catch(Exception ex)
		{
			Logger.log( Logger.LOG_LEVEL.DEBUG, "md5_string Exception thrown:" + ex );
		}
		
		return hash_string; 
	}
}
