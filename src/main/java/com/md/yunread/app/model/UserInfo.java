/*
 * Serializable value object for a reader's borrowing account: user group, rank, phone, identity
 * card, borrow limit and count, rule descriptions and free-postage amount. It holds no logic
 * beyond field access, and either constructor leaves unset fields at Java defaults.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

/**
 * 存储用户信息的类
 */
public class UserInfo implements Serializable {

	private String id;
	private String cydesc;// 用户人群
	private String username;// 用户名
	private int rank;// 读者等级
	private String tel;// 电话号
	private String ruledesc;
	private String localeruledesc;//本地读者等级
	/**
	 * Nothing in this class relates maxborrow and borrow; borrow may exceed it if set that way.
	 */
	private int maxborrow;// 最多借书
	private String identitycard;// 身份证
	private String cyid;// 用户人群ID
	private int borrow;// 已借图书数
	private String bluserid;// 借阅用户ID
	/**
	 * Held as a String, so any arithmetic on the amount needs a parse first.
	 */
	private String freemailmenoy;//每次免运费金额

	public UserInfo() {
		super();
	}

	/**
	 * Sets twelve fields but not freemailmenoy, which stays null until setFreemailmenoy runs;
	 * localeruledesc comes last in the parameter list although it is declared earlier among the
	 * fields.
	 */
	public UserInfo(String id, String cydesc, String username, int rank,
			String tel, String ruledesc, int maxborrow, String identitycard,
			String cyid, int borrow, String bluserid,String localeruledesc) {
		this.id = id;
		this.cydesc = cydesc;
		this.username = username;
		this.rank = rank;
		this.tel = tel;
		this.ruledesc = ruledesc;
		this.maxborrow = maxborrow;
		this.identitycard = identitycard;
		this.cyid = cyid;
		this.borrow = borrow;
		this.bluserid = bluserid;
		this.localeruledesc = localeruledesc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCydesc() {
		return cydesc;
	}

	public void setCydesc(String cydesc) {
		this.cydesc = cydesc;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * This accessor pair maps to the tel field, so bean-style tools see a property named telString
	 * rather than tel.
	 */
	public String getTelString() {
		return tel;
	}

	public void setTelString(String telString) {
		this.tel = telString;
	}

	public String getRuledesc() {
		return ruledesc;
	}

	public void setRuledesc(String ruledesc) {
		this.ruledesc = ruledesc;
	}

	public int getMaxborrow() {
		return maxborrow;
	}

	public void setMaxborrow(int maxborrow) {
		this.maxborrow = maxborrow;
	}

	public String getIdentitycard() {
		return identitycard;
	}

	public void setIdentitycard(String identitycard) {
		this.identitycard = identitycard;
	}

	public String getCyid() {
		return cyid;
	}

	public void setCyid(String cyid) {
		this.cyid = cyid;
	}

	public int getBorrow() {
		return borrow;
	}

	public void setBorrow(int borrow) {
		this.borrow = borrow;
	}

	public String getBluserid() {
		return bluserid;
	}

	public void setBluserid(String bluserid) {
		this.bluserid = bluserid;
	}

	public String getFreemailmenoy() {
		return freemailmenoy;
	}

	public void setFreemailmenoy(String freemailmenoy) {
		this.freemailmenoy = freemailmenoy;
	}

	public String getLocaleruledesc() {
		return localeruledesc;
	}

	public void setLocaleruledesc(String localeruledesc) {
		this.localeruledesc = localeruledesc;
	}
}
