/*
 * Adapts a DataObserver to VMagReader: byte ranges come from its pagedata2 method, and both stream
 * methods return null.
 */
package viva.vmag.parser;

import com.huawei.ireader.utils.DataObserver;

import java.io.InputStream;

public class DataObserverReader implements VMagReader {
	/**
	 * TAG
	 */
	private static final String TAG = DataObserverReader.class.getName();

	/**
	 * vmag二进制数据获取
	 */
	private DataObserver mObserver;

	public DataObserverReader(DataObserver observer) {
		mObserver = observer;
	}

	public DataObserver getObserver() {
		return mObserver;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}

	@Override
	public InputStream getInputStream(int offset, int length) {
		return null;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		// A null observer or a length of zero or less returns null without asking the observer.
		return (mObserver == null || length <= 0) ? null : mObserver
				.pagedata2(offset, length);
	}   
}
