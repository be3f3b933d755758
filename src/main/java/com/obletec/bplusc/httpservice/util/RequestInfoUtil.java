/*
 * Constants shared by request and download code. They cover key names for passing download details
 * such as id, image URI, image path, status, URL and type, plus enums for request message kinds
 * and download states.
 */
package com.obletec.bplusc.httpservice.util;

public class RequestInfoUtil {
    /**
     * Empty string.
     */
    public static final String	REQUEST_URL							= "";

    public static final String REQUEST_DOWNLOAD                     = "download";	//下载任务传递给活动的参数
    public static final String REQUEST_DOWNLOAD_TYPE                = "download_type";
    public static final String REQUEST_DOWNLOAD_UPDATE_UI           = "update_ui";
    public static final String REQ_DOWNLOAD_ID                      = "download_id";
    public static final String REQ_DOWNLOAD_IMG_URI                 = "image_uri";
    public static final String REQ_DOWNLOAD_IMG_PATH                 = "image_path";
    public static final String REQ_DOWNLOAD_STATUS                  = "downloadStatus";
    public static final String REQ_DOWNLOAD_URL                     = "url";

    public static final String REQ_ID							= "req_id";

	//请求消息类型
	public static enum REQUEST_MSG_TYPE {
		GENERALIZATION_HTTP, //普通交互
		DOWNLOAD_START, // 开始下载请求
		DOWNLOAD_PAUSE, //暂停下载请求
		DOWNLOAD_ALL_PAUSE, //暂停所有下载任务
		DOWNLOAD_DELETE, //删除下载任务
		DOWNLOAD_ALL_DELETE, //删除所有下载任务
		DOWNLOAD_IMAGE_HTTP, //下载封面图片的http交互
		DOWNLOAD_UPDATE,
		DOWNLOAD_PART_CONTENT,   //下载部分杂志图文内容
		DOWNLOAD_PART_LISTENBOOK,   //下载部分书籍听书内容
		DOWNLOAD_START_FASCICLE, //开始下分册书任务
		DOWNLOAD_START_NEWSPAPER, //开始下载报纸任务
		DOWNLOAD_PLUGIN,
		DOWNLOAD_PLUGIN_PAUSE,
		DOWNLOAD_PLUGIN_ALL_PAUSE,
		DOWNLOAD_PLUGIN_DELETE,
	}
	//下载状态
	public static enum REQUEST_DOWNLOAD_STATUS {
		DOWNLOAD_STARTING,			//正在下载中
	    DOWNLOAD_PAUSE,				//下载暂停
	    DOWNLOAD_WAIT,				//等待下载中
	    DOWNLOAD_FINISH,			//下载完成
	    DOWNLOAD_FAIL,				//下载失败
	    DOWNLOAD_ERROR_PHONTSTORAGE_FULL, //手机空间不足
	    DOWNLOAD_ERROR_SDCARD_FULL, 	  //SD卡空间不足
	}

	/**
	 * The private constructor means the class is never instantiated; only its static members are
	 * used.
	 */
	private RequestInfoUtil() {

	}
}
