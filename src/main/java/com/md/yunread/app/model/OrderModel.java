/*
 * Order submission model: the constructor fills the payment and invoice fields with fixed default
 * strings, and callers then set the user, address, book lines and computed totals. Amounts are
 * split across two kinds of field: String fields that start at "0" and double fields that start at
 * 0.0.
 */
package com.md.yunread.app.model;

import java.util.List;

public class OrderModel {
	private String addressid;

	private String userid;

	private String redpackmoney;
	
	private String rpid;

	private String cardmoney;

	private String pricmoney;
	
	private String emailmoney;

	private String cardnumber;
	
	private String orderfrom;

	private String drawbilltype;

	private String invoicetitle;

	private String invoicenumber;
	
	/**
	 * Book lines of the order. It stays null until setList is called, and getList hands back this
	 * same list object, so changes made through either side are shared.
	 */
	private List<Order_Books> list;
	
	private String booknum;
	
	/**
	 * The double fields from here down to sjyf are not touched by the constructor and read 0.0
	 * until a setter runs.
	 */
	private double card_price;
	
	private double red_price;
	
	private double card_ded_allprice;
	
	private double red_ded_allprice;
	
	private double start_one_allprice;
	
	private double sjyf;
	
	/**
	 * These two lock fields start null, as do ordernum, addressid, userid and booknum, because
	 * initData leaves them alone.
	 */
	private String lockordernumber;
	
	private String locknumber;
	
	private String ordernum;
	/**
	 * Every new instance goes through initData, so the String money fields are "0" rather than
	 * null; a caller that never sets them gets those defaults.
	 */
	public OrderModel(){
		initData();
	}
	
	/**
	 * The card number and both invoice fields become empty strings, orderfrom becomes "2" and
	 * drawbilltype "-1". The defaults are written through the public setters, so a subclass that
	 * overrides one of them changes what gets stored here.
	 */
	private void initData(){
		setRedpackmoney("0");
		setRpid("0");
		setCardmoney("0");
		setCardnumber("");
		setEmailmoney("0");
		setPricmoney("0");
		setOrderfrom("2");
		setDrawbilltype("-1");
		setInvoicetitle("");
		setInvoicenumber("");
	}
		
	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRedpackmoney() {
		return redpackmoney;
	}

	public void setRedpackmoney(String redpackmoney) {
		this.redpackmoney = redpackmoney;
	}

	public String getCardmoney() {
		return cardmoney;
	}

	public void setCardmoney(String cardmoney) {
		this.cardmoney = cardmoney;
	}

	public String getEmailmoney() {
		return emailmoney;
	}

	public void setEmailmoney(String emailmoney) {
		this.emailmoney = emailmoney;
	}

	public String getPricmoney() {
		return pricmoney;
	}

	public void setPricmoney(String pricmoney) {
		this.pricmoney = pricmoney;
	}

	public String getRpid() {
		return rpid;
	}

	public void setRpid(String rpid) {
		this.rpid = rpid;
	}

	public String getCardnumber() {
		return cardnumber;
	}

	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}

	public String getOrderfrom() {
		return orderfrom;
	}

	public void setOrderfrom(String orderfrom) {
		this.orderfrom = orderfrom;
	}

	public String getDrawbilltype() {
		return drawbilltype;
	}

	public void setDrawbilltype(String drawbilltype) {
		this.drawbilltype = drawbilltype;
	}

	public String getInvoicetitle() {
		return invoicetitle;
	}

	public void setInvoicetitle(String invoicetitle) {
		this.invoicetitle = invoicetitle;
	}

	public String getInvoicenumber() {
		return invoicenumber;
	}

	public void setInvoicenumber(String invoicenumber) {
		this.invoicenumber = invoicenumber;
	}

	public double getSjyf() {
		return sjyf;
	}

	public void setSjyf(double sjyf) {
		this.sjyf = sjyf;
	}

	public String getLockordernumber() {
		return lockordernumber;
	}

	public void setLockordernumber(String lockordernumber) {
		this.lockordernumber = lockordernumber;
	}

	public String getLocknumber() {
		return locknumber;
	}

	public void setLocknumber(String locknumber) {
		this.locknumber = locknumber;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public double getStart_one_allprice() {
		return start_one_allprice;
	}

	public void setStart_one_allprice(double start_one_allprice) {
		this.start_one_allprice = start_one_allprice;
	}

	public double getRed_ded_allprice() {
		return red_ded_allprice;
	}

	public void setRed_ded_allprice(double red_ded_allprice) {
		this.red_ded_allprice = red_ded_allprice;
	}

	public double getCard_ded_allprice() {
		return card_ded_allprice;
	}

	public void setCard_ded_allprice(double card_ded_allprice) {
		this.card_ded_allprice = card_ded_allprice;
	}




	public double getRed_price() {
		return red_price;
	}

	public void setRed_price(double red_price) {
		this.red_price = red_price;
	}

	public double getCard_price() {
		return card_price;
	}

	public void setCard_price(double card_price) {
		this.card_price = card_price;
	}




	public String getBooknum() {
		return booknum;
	}

	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}

	public List<Order_Books> getList() {
		return list;
	}

	public void setList(List<Order_Books> list) {
		this.list = list;
	}


	
	
}
