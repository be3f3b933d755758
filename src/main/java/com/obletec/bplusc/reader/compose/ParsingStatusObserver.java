/*
 * Callback interface for the text view: reports a data-setting result as SUCCESS (0) or FAILD
 * (-1), and the start, change and end of a text selection with its text and end points.
 */
package com.obletec.bplusc.reader.compose;

import android.graphics.PointF;

public interface ParsingStatusObserver {
	public final static int SUCCESS = 0;
	public final static int FAILD = -1;

	/**
	 * @param status 
	 * SUCCESS : 	设置数据成功
	 * FAILD :	设置数据失败
	 */
	public void parsingStatusNotify(int status);
	
	/**开始选区
	 * 
	 */
	public void notifySelectStart();
	
	/**选区结束
	 * 
	 */
	public void notifySelectFinish();
	
	/**选区改变
	 * 
	 */
	public void notifySelectChange(String text, PointF startPoint, PointF endPoint);
}
