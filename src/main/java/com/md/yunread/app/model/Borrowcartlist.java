/*
 * Holds one cart entry for a book: title, author, cover, price and record id, discount and earlier
 * discount values, stock count, order and lock numbers, holding ids, and choice flags. Fields are
 * private and reached through plain accessors, and the class derives no value from another.
 */
package com.md.yunread.app.model;

public class Borrowcartlist{
	private String author;//图书作者
	private int cartid;	
	private String picfile;
	private String booktitle;
	/**
	 * Boxed Double, unlike the primitive rebateprice and old_rebateprice: it stays null unless
	 * set, and unboxing a null getBookprice result throws NullPointerException.
	 */
	private Double bookprice;
	private long recordid;//图书ID
	private double rebateprice;//折扣价
	private int rebate;//折扣
	/**
	 * Exposed as isChoosed and setChoosed; like kexuan, it defaults to false.
	 */
	private boolean isChoosed;//是否选中
	private boolean kexuan;
	/**
	 * Stored as given; nothing here limits it to the two codes listed in its comment.
	 */
	private int buytype;//1.zf 2.dg
	private String ordernum;
	private String lockordernumber;
	private String locknumber;
	private int kcnum;//库存量
	/**
	 * old_rebateprice and old_rebate are separate fields beside rebateprice and rebate; setting
	 * one pair never updates the other.
	 */
	private double old_rebateprice;
	private int old_rebate;
	private int xgflag;
	private int choose_false;
	/**
	 * gcid is an int, while booknum keeps a holding id as text; the two are set independently.
	 */
	private int gcid;//馆藏ID,借书时用
	private String booknum;//图书的馆藏ID
	private int copynum;
	private double zkbookprice;//折扣图书的价格
	private int fhzk;//非会员折扣，当没有折扣为0
	
	/**
	 * Leaves every field at its default: null for strings and bookprice, 0 for numbers, false for
	 * flags.
	 */
	public Borrowcartlist() {
		super();
	}
	/**
	 * Fills only the six display fields; discounts, stock, order numbers and flags stay at their
	 * defaults until set.
	 */
	public Borrowcartlist(String author, int cartid, String picfile,
			String booktitle, Double bookprice, long recordid) {
		super();
		this.author = author;
		this.cartid = cartid;
		this.picfile = picfile;
		this.booktitle = booktitle;
		this.bookprice = bookprice;
		this.recordid = recordid;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getCartid() {
		return cartid;
	}
	public void setCartid(int cartid) {
		this.cartid = cartid;
	}
	public int getCopynum() {
		return copynum;
	}
	public void setCopynum(int copynum) {
		this.copynum = copynum;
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
	public Double getBookprice() {
		return bookprice;
	}
	public void setBookprice(Double bookprice) {
		this.bookprice = bookprice;
	}
	public long getRecordid() {
		return recordid;
	}
	public void setRecordid(long recordid) {
		this.recordid = recordid;
	}
	public double getRebateprice() {
		return rebateprice;
	}
	public void setRebateprice(double rebateprice) {
		this.rebateprice = rebateprice;
	}
	public int getRebate() {
		return rebate;
	}
	public void setRebate(int rebate) {
		this.rebate = rebate;
	}
	public boolean isChoosed() {
		return isChoosed;
	}
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}
	
	public boolean isKexuan() {
		return kexuan;
	}
	public void setKexuan(boolean kexuan) {
		this.kexuan = kexuan;
	}
	public int getBuytype() {
		return buytype;
	}
	public void setBuytype(int buytype) {
		this.buytype = buytype;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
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
	public int getKcnum() {
		return kcnum;
	}
	public void setKcnum(int kcnum) {
		this.kcnum = kcnum;
	}
	public double getOld_rebateprice() {
		return old_rebateprice;
	}
	public void setOld_rebateprice(double old_rebateprice) {
		this.old_rebateprice = old_rebateprice;
	}
	public int getOld_rebate() {
		return old_rebate;
	}
	public void setOld_rebate(int old_rebate) {
		this.old_rebate = old_rebate;
	}
	public int getXgflag() {
		return xgflag;
	}
	public void setXgflag(int xgflag) {
		this.xgflag = xgflag;
	}
	public int getChoose_false() {
		return choose_false;
	}
	public void setChoose_false(int choose_false) {
		this.choose_false = choose_false;
	}
	public int getGcid() {
		return gcid;
	}
	public void setGcid(int gcid) {
		this.gcid = gcid;
	}
	public String getBooknum() {
		return booknum;
	}
	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}

}
