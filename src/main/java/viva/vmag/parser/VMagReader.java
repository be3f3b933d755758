package viva.vmag.parser;

import java.io.InputStream;

/**
 * @brief vmag数据阅读器
 * @comments 读取vmag文件中指定位置、指定长度的数据
 */
public interface VMagReader {

	/**
	 * A stream over the whole vmag data.
	 */
	public InputStream getInputStream();

	/**
	 * Offset and length are int, so data beyond 2 GB cannot be addressed.
	 */
	public InputStream getInputStream(int offset, int length);

	/**
	 * length bytes at offset, or null when they can't be read.
	 */
	public byte[] getBytes(int offset, int length);
}
