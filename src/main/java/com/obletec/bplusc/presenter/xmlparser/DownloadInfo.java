package com.obletec.bplusc.presenter.xmlparser;

/**
 * 直接下载URL信息结构体
 * 
 */

public class DownloadInfo {

	String url;
	String ticketURL;
	/**
	 * Size in bytes; stays 0 when the response carries no size.
	 */
	long size;
	String mimeType;
	String contentType;
	String transactionId;

	/**
	 * 无参构造函数
	 */
	public DownloadInfo() {

	}

	/**
	 * 获取内容解密地址，缺省为null.
	 * 
	 * @return url 内容解密地址。
	 */
	public String getURL() {
		return url;
	}

	/**
	 * 获取内容防盗链地址. 指定是否加密加密地址时下载. 缺省内容是以加密方式下载。
	 * 
	 * @return ticketURL 内容防盗链地址。
	 */

	public String getTicketURL() {
		return ticketURL;
	}

	/**
	 * 获取内容大小(单位字节)
	 * 
	 * @return size内容大小(单位字节)
	 */
	public long getSize() {
		return size;
	}

	/**
	 * 获取内容的 mine-type
	 * 
	 * @return mimeType内容的 mine-type
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * 获取内容类型. 1 内容加密 2 内容未加密
	 * 
	 * @return contentType内容类型. 1 内容加密 2 内容未加密
	 */
	public String getContentType() {
		return contentType;

	}

	/**
	 * 获取交易流水号
	 * 
	 * @return transactionId交易流水号
	 */
	public String getTransactionId() {
		return transactionId;

	}

	/**
	 * 设置内容解密地址，缺省为null.
	 */
	public void setURL(String strURL) {
		url = strURL;
	}


	/**
	 * 设置内容防盗链地址. 指定是否加密加密地址时下载. 缺省内容是以加密方式下载。
	 */
	public void setTicketURL(String sticketURL) {
		ticketURL = sticketURL;
	}

	/**
	 * 设置内容大小(单位字节)
	 * 
	 * @param lSize
	 */
	public void setSize(long lSize) {
		size = lSize;
	}

	/**
	 * 设置内容的 mine-type
	 */
	public void setMimeType(String mimetype) {
		mimeType = mimetype;
	}

	/**
	 * 设置内容类型. 1 内容加密 2 内容未加密
	 */
	public void setContentType(String ContentType) {
		contentType = ContentType;
	}

	/**
	 * 设置交易流水号
	 */
	public void setTransactionId(String TransactionId) {
		transactionId = TransactionId;
	}

}
