/*
 * Holds one media attachment: a content type, usually one of the TYPE_ constants, an extension,
 * and a path for uploads or raw bytes for downloads.
 */
package com.dalroro.android.common.entity;

import java.util.Arrays;

public class MediaBean {

	public static final String TYPE_IMAGE_PNG = "image/png";
	public static final String TYPE_IMAGE_JPG = "image/jpg";
	public static final String TYPE_AUDIO_MID = "audio/mid";
	public static final String TYPE_AUDIO_WAV = "audio/wav";
	public static final String TYPE_AUDIO_AIFF = "audio/aiff";
	public static final String TYPE_AUDIO_MP3 = "audio/mp3";
	public static final String TYPE_AUDIO_MIC = "audio/mic";
	public static final String TYPE_CONTENT_UNKNOWN = "content/unknown";

	/*** 附带实体数据类型 **/
	public String contentType = null;

	public String extension = null;

	/** 附带实体数据路径-上传时有效 **/
	public String filePath = null;

	/** 附带实体数据流-下载时有效 **/
	public byte[] fileData = null;

	/**
	 * Lists every byte of fileData, so the text grows with the payload; extension is left out.
	 */
	@Override
	public String toString() {
		return "MediaBean [contentType=" + contentType + ", filePath="
				+ filePath + ", fileData=" + Arrays.toString(fileData) + "]";
	}

}
