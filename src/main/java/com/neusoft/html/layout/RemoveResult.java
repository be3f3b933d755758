package com.neusoft.html.layout;

/**
 * 从页尾移除节点的结果
 * <br>mType: 0 未移除，1 合并后的移除，2 整行移除，3 保留（缩放后重新布局）
 * <br>mStartCursor/mEndCursor: 受影响内容的起止offset
 */
public class RemoveResult {
	public int mType;
	public int mStartCursor;
	public int mEndCursor;

	/**
	 * Stored as given; neither the type nor the order of the cursors is checked.
	 */
	public RemoveResult(int type, int startCursor, int endCursor) {
		mType = type;
		mStartCursor = startCursor;
		mEndCursor = endCursor;
	}
}
