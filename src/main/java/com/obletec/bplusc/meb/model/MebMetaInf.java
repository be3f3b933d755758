/*
 * Book-level metadata: title, author, completion and charge flags, charge mode, cover, content
 * category, long and short descriptions, publication details and creator. Both flags start false
 * and the two numeric codes start at 0 until a parser fills them in.
 */
package com.obletec.bplusc.meb.model;

public class MebMetaInf {
	/**
	 * 书籍名称
	 */
	public String bookname;
	
	/**
	 * 作者
	 */
	public String author;
	
	/**
	 * 完结标记
	 */
	public boolean finishflag = false;
	
	/**
	 * 是否收费
	 */
	public boolean chargeflag = false;
	
	/**
	 * 作品的收费模式
	 */
	public int chargeMode = 0;
	
	/**
	 * 封面
	 */
	public Cover logo;
	
	/**
	 * 作品分类
	 */
	public int contentType = 0;
	
	/**
	 * 长描述
	 */
	public String longdescription;
	
	/**
	 * 短描述
	 */
	public String shortdescription;
	
	/**
	 * 出版时间
	 */
	public String publisherdate;
	
	/**
	 * 出版社
	 */
	public String publisher;
	
	/**
	 * 制作者
	 */
	public String creator;

	@Override
	public String toString() {
		// Cover does not override toString, so logo prints in Object's default class@hash form.
		return "MebMetaInf [bookname=" + bookname + ", author=" + author
				+ ", finishflag=" + finishflag + ", chargeflag=" + chargeflag
				+ ", chargeMode=" + chargeMode + ", logo=" + logo
				+ ", contentType=" + contentType + ", longdescription="
				+ longdescription + ", shortdescription=" + shortdescription
				+ ", publisherdate=" + publisherdate + ", creator=" + creator
				+ "]";
	}
	
}
