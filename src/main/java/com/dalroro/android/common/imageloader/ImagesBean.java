/*
 * A row of the image cache table: id, source url, local path and two timestamps formatted as
 * yyyy-MM-dd HH:mm:ss.
 */
package com.dalroro.android.common.imageloader;

import com.dalroro.android.common.utils.DateFormatUtils;

/**
 * 图片缓存记录（表TB_IMAGES）；字段名与查询列名一致，由DBBaseDao反射赋值。
 * 新建的记录以当前时间为创建时间和最后读取时间。
 */
public class ImagesBean {

	private Long id;
	private String url;
	private String path;// 本地文件路径
	private String lastReadTime = DateFormatUtils.formatDate(System.currentTimeMillis());// 最后读取时间
	/**
	 * Initialised from lastReadTime, so both fields hold the same text when the object is built;
	 * neither field has a setter.
	 */
	private String crdate = lastReadTime;// 创建时间

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLastReadTime() {
		return lastReadTime;
	}

	public String getCrdate() {
		return crdate;
	}
}
