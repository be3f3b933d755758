package com.solnorix.Zengine;

import java.util.zip.CRC32;

/**
 * CRC32 over the blocks of a file read in turn; a negative length (end of stream) is ignored.
 */
public class CRCUtil {
	private static final CRC32 crc = new CRC32();

	public static void checksum(byte[] b, int off, int len) {
		if (len > 0) {
			crc.update(b, off, len);
		}
	}

	public static int getValue() {
		return (int) crc.getValue();
	}
}
