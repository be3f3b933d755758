package com.solnorix.Zengine;

import java.util.zip.CRC32;

/**
 * CRC32 over the blocks of a file read in turn; a negative length (end of stream) is ignored.
 * getValue gives the CRC of the blocks since the last getValue and starts the next file.
 */
public class CRCUtil {
	/**
	 * One CRC for the whole process: two files checksummed at once mix into one value.
	 */
	private static final CRC32 crc = new CRC32();

	public static synchronized void checksum(byte[] b, int off, int len) {
		if (len > 0) {
			crc.update(b, off, len);
		}
	}

	public static synchronized int getValue() {
		// The cast keeps the 32 bits, so large CRCs come out negative.
		int value = (int) crc.getValue();
		crc.reset();
		return value;
	}
}
