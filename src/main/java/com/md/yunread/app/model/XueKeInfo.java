/*
 * Immutable subject option: an id and a display name, both set once by the constructor.
 */
package com.md.yunread.app.model;

/**
 * 学科: id 和名称
 */
public class XueKeInfo {
	private int id;
	private String name;

	public XueKeInfo(int id, String name) {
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
