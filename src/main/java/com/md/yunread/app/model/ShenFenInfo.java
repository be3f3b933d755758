/*
 * Immutable identity option: an id and a display name, both fixed at construction.
 */
package com.md.yunread.app.model;

/**
 * 身份: id 和名称
 */
public class ShenFenInfo {
	private int id;
	private String name;

	public ShenFenInfo(int id, String name) {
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
