/*
 * Plain holder for one startup image: its fetch URL, id, link and description. Values are set and
 * read through setters and getters with no validation, and every field starts as null.
 */
package com.obletec.bplusc.httpservice.util;

// 启动画面对象定义
public class LoginImageInfo {
	private String imageUrl;        // 图片的获取URL
	private String imageId;        	// 图片ID
	private String imageLink;       // 图片链接
	private String imageDescription;// 图片描述

	public String getImageDescription() {
		return imageDescription;
	}
	public String getImageId() {
		return imageId;
	}
	public String getImageLink() {
		return imageLink;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageDescription(String imageDescription) {
		this.imageDescription = imageDescription;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
