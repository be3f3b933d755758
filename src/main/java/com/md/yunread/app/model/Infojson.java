/*
 * Holds one order entry: createtime, price, status, ordernum, picfile, booktitle, orderdescid,
 * sytime, recordid and recipient, each private with a plain getter and setter.
 */
package com.md.yunread.app.model;

public class Infojson {  
	private String createtime;
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * Declared after the accessors that use it, which Java allows; price is text here, so this
	 * class does no numeric formatting or rounding.
	 */
	private String price;
    private int status;  
    /**
     * ordernum, orderdescid and recordid are primitive longs that read 0 when never set, while the
     * string fields read null.
     */
    private long ordernum ;  
    private String picfile;  
    private String booktitle ;  
    private long orderdescid ;
	private String sytime;
	private long recordid;
	private String recipient;
    public String getRecipient() {
        return recipient;
    }
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

	public long getRecordid() {
		return recordid;
	}
	public void setRecordid(long recordid) {
		this.recordid = recordid;
	}
	public String getSytime() {
		return sytime;
	}
	public void setSytime(String sytime) {
		this.sytime = sytime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(long ordernum) {
		this.ordernum = ordernum;
	}
	public String getPicfile() {
		return picfile;
	}
	public void setPicfile(String picfile) {
		this.picfile = picfile;
	}
	public String getBooktitle() {
		return booktitle;
	}
	public void setBooktitle(String booktitle) {
		this.booktitle = booktitle;
	}
	public long getOrderdescid() {
		return orderdescid;
	}
	public void setOrderdescid(long orderdescid) {
		this.orderdescid = orderdescid;
	}
    

}
