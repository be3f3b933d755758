/*
 * Book type entry with a name and a code; the name can only be set, while the code can be set and
 * read.
 */
package com.md.yunread.app.model;

/**
 * 图书类型: 类型名和类型代码 (BOOKTYPE typelist entry)
 */
public class OrderTYpenNme {
	private String typename;
	private String typedm;

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTypedm() {
		return typedm;
	}

	public void setTypedm(String typedm) {
		this.typedm = typedm;
	}
}
