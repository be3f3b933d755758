/*
 * Serves vmag bytes from an array that holds the whole file; only getBytes returns data, and both
 * stream methods return null.
 */
package viva.vmag.parser;

import java.io.InputStream;

/**
 * @brief byte数组vmag阅读器
 * @comments 此类数据应为vmag文件的全部数据
 */
public class ByteArrayReader implements VMagReader {
	
	/**
	 * TAG
	 */
	private static final String TAG = ByteArrayReader.class.getName();
	
	/**
	 * vmag二进制数据
	 */
	private byte[] mData;
	
	public ByteArrayReader(byte[] data){
		this.mData = data;
	}

	/* (non-Javadoc)
	 * @see viva.vmag.parser.VMagReader#getInputStream()
	 */
	public InputStream getInputStream() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see viva.vmag.parser.VMagReader#getInputStream(int, int)
	 */
	public InputStream getInputStream(int offset, int length) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see viva.vmag.parser.VMagReader#getBytes(int, int)
	 */
	public byte[] getBytes(int offset, int length) {
		byte[] dstData = null;
		// A missing array, a length of zero or less, or a range past the end gives null; for a
		// 110-byte array, offset 100 with length 18 ends at 118 and is refused.
		if( mData != null && length > 0 && length + offset <= mData.length ){
			dstData = new byte[length];
			System.arraycopy(mData, offset, dstData, 0, length);
		}
		return dstData;
	}
}
