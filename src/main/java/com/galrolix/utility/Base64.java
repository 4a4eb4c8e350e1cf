package com.galrolix.utility;

/**
 * Base64 without line breaks, as SecurityUtil sends digests and requests.
 */
public class Base64 {
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
