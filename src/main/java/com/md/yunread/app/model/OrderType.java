/*
 * Groups an order's record id, library id, user id, order source and address id as strings behind
 * plain accessors.
 */
package com.md.yunread.app.model;

public class OrderType {

	private String recordid;

	private String libid;

	private String userid;

	private String orderfrom;

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	/**
	 * Declared after its accessors, which Java allows. Like every field here it starts null,
	 * unlike OrderModel's orderfrom, which defaults to "2".
	 */
	private String addressid;

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getLibid() {
		return libid;
	}

	public void setLibid(String libid) {
		this.libid = libid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOrderfrom() {
		return orderfrom;
	}

	public void setOrderfrom(String orderfrom) {
		this.orderfrom = orderfrom;
	}

}
