/*
 * Bean for one borrow-and-buy order as read from an order list: when it was added, its price,
 * status, order and user numbers, book count, postage, and the books it holds as Infojson entries.
 * Every field has a getter and a setter, and none of them checks its value.
 */
package com.md.yunread.app.model;

import java.util.List;

/**
 * 借购订单 (BlanketOrder orderList entry)
 */
public class Orderinfo {
	/**
	 * addtime and price are kept as text exactly as received; nothing here parses them as a date
	 * or a number.
	 */
	private String addtime;
	private String price;
	/**
	 * status is a bare int code; this class gives its values no meaning.
	 */
	private int status;
	private String lockpaynum;
	private long ordernum;
	private long userid;
	private int booknum;
	private int orderid;
	private int paymailmoney;
	/**
	 * list stays null until setList is called, and getList hands back that same list object, not a
	 * copy.
	 */
	private List<Infojson> list;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLockpaynum() {
		return lockpaynum;
	}

	public void setLockpaynum(String lockpaynum) {
		this.lockpaynum = lockpaynum;
	}

	public long getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getBooknum() {
		return booknum;
	}

	public void setBooknum(int booknum) {
		this.booknum = booknum;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getPaymailmoney() {
		return paymailmoney;
	}

	public void setPaymailmoney(int paymailmoney) {
		this.paymailmoney = paymailmoney;
	}

	public List<Infojson> getList() {
		return list;
	}

	public void setList(List<Infojson> list) {
		this.list = list;
	}
}
