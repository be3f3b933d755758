/*
 * Holds shared constants for enterprise-edition reading: a broadcast action name, enums for
 * download status and download request type, and content-type codes kept both as strings and as
 * ints.
 */
package com.obletec.sdk;

public class CMEnterpriseRead {

	/**
	 * Action string for download broadcasts; a sender and its receivers must use this exact value
	 * to match.
	 */
	public static final String CLIENT_DOWNLOAD_BROADCAST = "CLIENT_DOWNLOAD_BROADCASTcom.ixmerex.sdk";
	/**
	 * 企业版下载状态
	 */
	public static enum DOWNLOAD_STATUS {

		/** 正在下载 */
		DOWNLOAD_STARTING,
		/** 暂停下载 */
		DOWNLOAD_PAUSE,
		/** 排队等待 */
		DOWNLOAD_WAIT,
		/** 下载完成 */
		DOWNLOAD_FINISH,
		/** 下载失败 */
		DOWNLOAD_FAIL,
		/** 下载错误:手机内存已满 */
		DOWNLOAD_ERROR_PHONTSTORAGE_FULL,
		/** 下载错误:SD卡已满 */
		DOWNLOAD_ERROR_SDCARD_FULL
	}

	/**
	 * 企业版下载请求类型
	 */
	public static enum DOWNLOAD_REQUEST_TYPE {

		/** 开始下载 */
		DOWNLOAD_START,
		/** 暂停下载 */
		DOWNLOAD_PAUSE,
		
	}

	/*
	 * 定义内容类型值
	 */
	public class ContentTypeValueDef {
		/**
		 * String forms of the content-type codes; "7" has a string form only, with no int
		 * counterpart below.
		 */
		public static final String CONTENT_TYPE_BOOK = "1";
		public static final String CONTENT_TYPE_COMIC = "2";
		public static final String CONTENT_TYPE_COMIC_2 = "2";
		public static final String CONTENT_TYPE_MAGAZINE = "3";
		public static final String CONTENT_TYPE_LISTEN = "5";
		public static final String CONTENT_TYPE_IMAGE = "6";
		public static final String CONTENT_TYPE_PAPER_ZX = "7";

		/**
		 * Int forms of the same codes, usable in numeric comparisons or switch statements.
		 */
		public static final int CONTENT_TYPE_INT_BOOK = 1;
		public static final int CONTENT_TYPE_INT_COMIC = 2;
		public static final int CONTENT_TYPE_INT_MAGAZINE = 3;
		public static final int CONTENT_TYPE_INT_LISTEN = 5;
		public static final int CONTENT_TYPE_INT_IMAGE = 6;
	}

}
