package com.gallalix.rw;

/**
 * Hex text for the APDUs and card data that BlueRW exchanges with the reader.
 */
public class Hex {

	/* 0..255 as two hex digits */
	public static String intToHexString(int value) {
		return String.format("%02x", value);
	}

	public static String longToHexString(long value) {
		return String.format("%02x", value);
	}

	/* the first n bytes, two hex digits each */
	public static String bytesToHexString(byte[] b, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(intToHexString(b[i] & 0xff));
		}
		return sb.toString();
	}

	/* hex text, upper or lower case, to bytes */
	public static byte[] HexStringBytes(String str) {
		byte[] by = new byte[str.length() / 2];
		for (int i = 0; i < by.length; i++) {
			by[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return by;
	}
}
