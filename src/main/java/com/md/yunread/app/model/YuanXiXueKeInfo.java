/*
 * Immutable department-or-subject option: an id and a display name, both set once by the
 * constructor.
 */
package com.md.yunread.app.model;

/**
 * 院系或学科: id 和名称
 */
public class YuanXiXueKeInfo {
	private int id;
	private String name;

	public YuanXiXueKeInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
