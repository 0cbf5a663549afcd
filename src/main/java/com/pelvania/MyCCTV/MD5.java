/*
 * Computes the 16-byte MD5 digest of a byte array (login challenge responses).
 */
package com.pelvania.MyCCTV;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public byte[] toDigest(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
