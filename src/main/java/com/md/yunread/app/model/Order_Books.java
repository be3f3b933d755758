/*
 * One book line inside an OrderModel list: book number, copy count as text, purchase type, rebate,
 * rebate price and record id.
 */
package com.md.yunread.app.model;

public class Order_Books {
	private String booknum;
	private String copynum;
	/**
	 * buytype and rebate are ints, so an unset line reads 0 for both, while the String fields read
	 * null.
	 */
	private int buytype;
	private int rebate;
	private String rebateprice;
	
	private String recordid;
	
	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getCopynum() {
		return copynum;
	}

	public void setCopynum(String copynum) {
		this.copynum = copynum;
	}

	public String getRebateprice() {
		return rebateprice;
	}

	public void setRebateprice(String rebateprice) {
		this.rebateprice = rebateprice;
	}

	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	public int getBuytype() {
		return buytype;
	}

	public void setBuytype(int buytype) {
		this.buytype = buytype;
	}

	public String getBooknum() {
		return booknum;
	}

	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}
	
	
	
}
