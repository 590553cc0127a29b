/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, wrapping any checked failure in an unchecked exception.
 */
package com.dalromex.phone.util;

import java.security.MessageDigest;

public class MD5 {

	/** UTF-8 文字的 MD5,十六进制 */
	public static String toMD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff turns a negative byte into 0–255, so each byte gives exactly
				// two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
