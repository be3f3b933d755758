/*
 * Codes for which selection handle is being dragged: none, start or end.
 */
package com.obletec.bplusc.reader.compose;

/**选区View
 * 
 *
 */
public class SelectTextView {
	public final static int DRAG_NONE = -1;	//非拖动点
	public final static int DRAG_BEGIN = 0; //拖动起始点
	public final static int DRAG_END = 1;	//拖动结束点
}
