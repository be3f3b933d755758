/*
 * Immutable pair of a shelf category id and its display name, both fixed by the constructor.
 */
package com.md.yunread.app.model;

/**
 * 书架分类: id 和名称
 */
public class Category {
	private int id;
	private String name;

	public Category(int id, String name) {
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
