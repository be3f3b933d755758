/*
 * Holds the code and URL of one video or audio item. setMediaCode and setMediaUrl store their
 * arguments unchanged, and getMediaCode() and getMediaUrl() return them.
 */
package com.obletec.bplusc.presenter.xmlparser;

/**
 * 视频、音频对应url信息
 * 
 */

public class MediaUrlInfo {

	private String mediaCode;

	private String mediaUrl;

	/**
	 * 获取 视频、音频对应编码 如果有多条有移动和联通之分
	 * 
	 * @return mediaCode视频、音频对应编码
	 */
	public String getMediaCode() {
		return mediaCode;
	}

	public String getMediaCode(String Operator) {
		return Operator;

	}

	/**
	 * 获取视频、音频对应url信息
	 * 
	 * @return mediaUrl视频、音频对应url信息
	 */
	public String getMediaUrl() {
		return mediaUrl;

	}

	/**
	 * 设置视频、音频对应编码 如果有多条有移动和联通之分
	 */

	public void setMediaCode(String strMediaCode) {
		mediaCode = strMediaCode;
	}

	/**
	 * 设置视频、音频对应url信息
	 */
	public void setMediaUrl(String strMediaURL) {
		mediaUrl = strMediaURL;
	}
}
