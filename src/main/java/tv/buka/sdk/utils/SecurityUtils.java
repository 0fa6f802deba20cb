/*
 * Provides two string helpers: an MD5 digest of a string's UTF-8 bytes written as hex, and a
 * string of random decimal digits.
 */
package tv.buka.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SecurityUtils {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String MD5(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros, so byte 0x0a prints as "0a" and the 16-byte digest
				// always yields 32 characters.
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5, so this checked exception is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * length 位随机数字
	 */
	public static String getRandomNumber(int length) {
		Random random = new Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each digit is nextInt(10), so a leading 0 can occur; a length of 0 or less gives an
			// empty string.
			builder.append(random.nextInt(10));
		}
		return builder.toString();
	}
}
