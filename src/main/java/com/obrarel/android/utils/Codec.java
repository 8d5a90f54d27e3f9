/*
 * Encrypts text with AES in CBC mode under a key derived from a key string. It puts a 16-byte
 * random IV in front of the cipher bytes and returns lowercase hex; decrypt splits the IV back
 * off. Both sides must pass the same key string, since the key is derived from it on every call.
 */
package com.obrarel.android.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts under a key text, with hex text out. Each encryption uses a fresh
 * random IV, written before the cipher text.
 */
public class Codec {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		// PKCS5 padding rounds the cipher text up to whole 16-byte blocks. A 5-byte text gives 16
		// cipher bytes, which makes 32 bytes with the IV and 64 hex characters out.
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return toHex(out);
	}

	public static String decrypt(String key, String text) throws Exception {
		byte[] in = fromHex(text);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 16 bytes are read as the IV and only the bytes after them are decrypted,
		// mirroring the layout encrypt writes.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	/**
	 * The first 128 bits of the key text's SHA-256.
	 */
	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x keeps the leading zero, so each byte takes exactly two characters. A negative
			// byte such as -1 prints as ff, because the formatter treats a byte as unsigned for
			// hex.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Each byte needs two characters, so an odd trailing character is dropped by the integer
		// division, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// parseInt yields 0 to 255 and the cast keeps the low 8 bits, so "ff" becomes -1,
			// which reverses toHex.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
