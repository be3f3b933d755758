/*
 * Order display record that combines shipping address parts, recipient, status, cover image, order
 * identifiers, creation time and book title, all held as strings. It can be built empty or through
 * the twelve-argument constructor, then adjusted with setters.
 */
package com.md.yunread.app.model;

public class Orders {

	// 详细地址
	private String detailedaddress;
	// 状态
	private String status;
	// 省份
	private String province;
	// 图片
	private String picfile;
	// 订单ID
	private String orderid;
	// 地区
	private String district;
	// 收货人姓名
	private String recipient;
	/**
	 * The record id is kept apart from orderid and ordernum, and each of the three has its own
	 * accessor pair.
	 */
	private String recordid;
	// 城市
	private String city;
	// 创建时间
	private String ctime;
	// 订单号
	private String ordernum;
	// 书名
	private String booktitle;
	/**
	 * Taken as the last constructor argument, after ordernum.
	 */
	private String sytime;

	public Orders() {
		super();
	}

	/**
	 * Arguments map in order to the fields of the same name, with ctime taken from the tenth.
	 * booktitle has no parameter, so it stays null until setBooktitle is called.
	 */
	public Orders(String detailedaddress, String status, String province,
			String picfile, String orderid, String district, String recipient,
			String recordid, String city, String ctime, String ordernum,
			String sytime) {
		this.detailedaddress = detailedaddress;
		this.status = status;
		this.province = province;
		this.picfile = picfile;
		this.orderid = orderid;
		this.district = district;
		this.recipient = recipient;
		this.recordid = recordid;
		this.city = city;
		this.ctime = ctime;
		this.ordernum = ordernum;
		this.sytime = sytime;
	}

	public String getPicfile() {
		return picfile;
	}

	public void setPicfile(String picfile) {
		this.picfile = picfile;
	}

	public String getDetailedaddress() {
		return detailedaddress;
	}

	public void setDetailedaddress(String detailedaddress) {
		this.detailedaddress = detailedaddress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOrderid() {
		return orderid;
	}

	/**
	 * Returns ctime. The accessor pair is named time while the field is ctime, so bean-style tools
	 * that go by getter names see a property called time.
	 */
	public String getTime() {
		return ctime;
	}

	public void setTime(String time) {
		this.ctime = time;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getBooktitle() {
		return booktitle;
	}

	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}

	public String getSytime() {
		return sytime;
	}

	public void setSytime(String sytime) {
		this.sytime = sytime;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

}
