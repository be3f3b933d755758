package com.neusoft.reader.page;

/**
 * 书摘选择对象
 * 负责封装选择书摘的...
 * 
 *          -content内容
 *          -起始结束位置...
 */
public class SelectedContent {

	/**
	 * 起始位置
	 */
	private int startPosition;

	/**
	 * 结束位置
	 */
	private int endPosition;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 构造函数
	 * 
	 * @param _startPosition
	 *            起始位置
	 * @param _endPosition
	 *            结束位置
	 * @param _content
	 *            内容
	 */
	public SelectedContent(int _startPosition, int _endPosition, String _content) {

		// 起始位置
		this.startPosition = _startPosition;

		// 结束位置
		this.endPosition = _endPosition;

		// 内容
		this.content = _content;
	}

	/**
	 * 获取内容
	 * 
	 * @return String 内容
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * 获取结束位置
	 * 
	 * @return int 结束位置
	 */
	public int getEndPosition() {
		return this.endPosition;
	}

	/**
	 * 获取起始位置
	 * 
	 * @return int 起始位置
	 */
	public int getStartPosition() {
		return this.startPosition;
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 *            内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 设置结束位置
	 * 
	 * @param endPosition
	 *            结束位置
	 */
	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * 设置起始位置
	 * 
	 * @param startPosition
	 *            起始位置
	 */
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

}
