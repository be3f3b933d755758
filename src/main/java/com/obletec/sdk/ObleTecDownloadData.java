/*
 * Serializable holder for download progress, with sizes kept as strings, plus a content type.
 */
package com.obletec.sdk;

import java.io.Serializable;

public class ObleTecDownloadData implements Serializable {

	/** 下载内容大小 */
	public String totalSize;

	/** 已经下载多少 */
	public String downloadSize;

	/** 图书内容类型。值"1"表示精品书；值"2"表示卡通；值"3"表示杂志。值"5"表示听书。值"7"表示章报内容 */
	public CMEnterpriseRead.ContentTypeValueDef contentType;
}
