/*
 * Plain holder for one book in an order result: its name and its state text, both set and read
 * through the accessors.
 */
package com.md.yunread.app.model;

/**
 * 订单结果中的一本书: 书名和状态
 */
public class BookNP {
	private String bookname;
	private String bookstate;

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getBookstate() {
		return bookstate;
	}

	public void setBookstate(String bookstate) {
		this.bookstate = bookstate;
	}
}
