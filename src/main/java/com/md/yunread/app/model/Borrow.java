/*
 * Holds one borrowing: borrow id, status and return flag, borrow and return times as strings,
 * library and user ids, and the borrowed BookInfo. All fields are private and have plain
 * accessors.
 */
package com.md.yunread.app.model;

public class Borrow {
	private long borrowId;
	private int status;    						//借阅状态
	private int flag;   						//是否还书
	/**
	 * Times are kept as text, and nothing here parses them or checks their format.
	 */
	private String borrowtimeStr; 	 			//借书时间
	private String returntimeStr;			 	//还书时间
	private long libraryid;						//图书馆标示
	private long userid;						//借阅人
	/**
	 * setBookInfo keeps the caller's reference, so later changes to that BookInfo show through
	 * getBookInfo; the field stays null until set.
	 */
	private BookInfo bookInfo;					//借阅图书

	public long getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(long borrowId) {
		this.borrowId = borrowId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getBorrowtimeStr() {
		return borrowtimeStr;
	}
	public void setBorrowtimeStr(String borrowtimeStr) {
		this.borrowtimeStr = borrowtimeStr;
	}
	public String getReturntimeStr() {
		return returntimeStr;
	}
	public void setReturntimeStr(String returntimeStr) {
		this.returntimeStr = returntimeStr;
	}
	public long getLibraryid() {
		return libraryid;
	}
	public void setLibraryid(long libraryid) {
		this.libraryid = libraryid;
	}
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public BookInfo getBookInfo() {
		return bookInfo;
	}
	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}
	
	
	
}
