/*
 * Holds one delivery address as strings and implements Serializable, so the whole object can be
 * passed as an Intent extra. cydefault and ruleAddress have setters only, so this class offers no
 * way to read them back.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

/**
 * 采阅收货地址; privince keeps the server's spelling of province.
 */
public class Address implements Serializable {
	/**
	 * All fields are strings, the ID included, so IDs must be compared with equals rather than ==.
	 */
	private String id;
	private String zipcode;
	private String privince;
	private String telnum;
	private String cydefault;
	private String district;
	private String recipient;
	private String city;
	private String detailaddress;
	private String ruleAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getPrivince() {
		return privince;
	}

	public void setPrivince(String privince) {
		this.privince = privince;
	}

	public String getTelnum() {
		return telnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

	/**
	 * The value is stored but has no getter in this class.
	 */
	public void setCydefault(String cydefault) {
		this.cydefault = cydefault;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDetailaddress() {
		return detailaddress;
	}

	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}

	/**
	 * Like cydefault, this value can only be written through this class.
	 */
	public void setRuleAddress(String ruleAddress) {
		this.ruleAddress = ruleAddress;
	}
}
