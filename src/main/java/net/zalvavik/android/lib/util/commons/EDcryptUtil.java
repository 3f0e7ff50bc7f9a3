/*
 * Turns hex text into cipher bytes with hexToBytes, then decrypts them with a DES key made from
 * the key string's UTF-8 bytes. The plain bytes are returned as a UTF-8 string.
 */
package net.zalvavik.android.lib.util.commons;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) decoding of values the server sends as hex text.
 */
public class EDcryptUtil {

	/**
	 * The key's first 8 bytes (UTF-8) are the DES key; data is the cipher text in hex. Returns
	 * the plain text as UTF-8.
	 */
	public String DESDecrypt(String key, String data) throws Exception {
		// DESKeySpec reads only the first 8 bytes and throws InvalidKeyException when the key has
		// fewer than 8.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(hexToBytes(data)), "UTF-8");
	}

	private static byte[] hexToBytes(String hex) {
		// Two hex characters per byte, e.g. "0aff" gives 2 bytes; an odd last character is
		// dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Values 128 to 255 wrap to negative bytes, e.g. "ff" gives -1, which keeps the same
			// bit pattern.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
