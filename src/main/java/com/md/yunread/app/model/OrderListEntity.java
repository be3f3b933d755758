/*
 * Flat record for one order row: creation time, price, status, ISBN, order number, cover file,
 * book title, recipient and record id. Each field is set and read through plain accessors with no
 * checks or conversions.
 */
package com.md.yunread.app.model;

public class OrderListEntity {
	private String createtime;
	/**
	 * This is an int, so it reads 0 until set and has no null state to test for.
	 */
	private int orderdescid;
	/**
	 * Price is kept as text, so any arithmetic on it needs parsing by the caller.
	 */
	private String price;
	/**
	 * Also an int that defaults to 0; the class gives no meaning to its values.
	 */
	private int status;
	private String isbn;
	private String ordernum;
	private String picfile;
	private String booktitle;
	private String sytime;
	private String recipient;
	private String recordid;
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setOrderdescid(int orderdescid) {
		this.orderdescid = orderdescid;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public void setPicfile(String picfile) {
		this.picfile = picfile;
	}
	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}
	public void setSytime(String sytime) {
		this.sytime = sytime;
	}
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
	public String getCreatetime() {
		return createtime;
	}
	public int getOrderdescid() {
		return orderdescid;
	}
	public String getPrice() {
		return price;
	}
	public int getStatus() {
		return status;
	}
	public String getIsbn() {
		return isbn;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public String getPicfile() {
		return picfile;
	}
	public String getBooktitle() {
		return booktitle;
	}
	public String getSytime() {
		return sytime;
	}
	public String getRecipient() {
		return recipient;
	}
	public String getRecordid() {
		return recordid;
	}
	
	
}
