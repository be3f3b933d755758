/*
 * Describes one sort entry with tag id, sort id, parent and child names, child flag, type, rank
 * code, name and value. One of three constructors fills it, and accessors expose the values.
 * Several accessor names are lowercase after get or set, such as getsortType and setrankCode.
 */
package com.md.yunread.app.model;

import java.io.Serializable;

public class EbookSortInfo implements Serializable {
	private String childrenSortName;
	private String parentSortName;
	private Integer tagID;
	private Integer sortType;											//分类类型
	private String sortID;
	private String rankCode;											//等级ID
	private boolean isChildSort;

	private String sortname;
	private String sortvalue;

	/**
	 * Leaves strings and boxed numbers null and isChildSort false.
	 */
	public EbookSortInfo() {

	}

	/**
	 * Sets only rankCode, sortvalue and sortname; the arguments come in the order rank code,
	 * value, name, so swapping the last two stores a name as the value.
	 */
	public EbookSortInfo(String rankCode, String sortvalue, String sortname) {
		this.rankCode = rankCode;
		this.sortname = sortname;
		this.sortvalue = sortvalue;
	}

	/**
	 * Sets all nine fields in one call; sortID is a String here, while tagID and sortType are
	 * boxed Integers that may be null.
	 */
	public EbookSortInfo(Integer tagID, String sortID, String parentSortName,
						 String childrenSortName, boolean isChildSort,Integer sortType,String rankCode, String sortvalue, String sortname)
	{
		this.childrenSortName = childrenSortName;
		this.parentSortName = parentSortName;
		this.tagID = tagID;
		this.sortID = sortID;
		this.isChildSort = isChildSort;
		this.sortType = sortType;
		this.rankCode = rankCode;
		this.sortname = sortname;
		this.sortvalue = sortvalue;
	}

	public Integer getTagID() {
		return tagID;
	}

	public void setTagID(Integer tagID) {
		this.tagID = tagID;
	}

	public Integer getsortType() {
		return sortType;
	}

	public void setsortType(Integer sortType) {
		this.sortType = sortType;
	}

	public String getSortID() {
		return sortID;
	}

	public void setSortID(String sortID) {
		this.sortID = sortID;
	}
	public String getrankCode() {
		return rankCode;
	}

	public void setrankCode(String rankCode) {
		this.rankCode = rankCode;
	}

	public String getParentSortName() {
		return parentSortName;
	}

	public void setParentSortName(String parentSortName) {
		this.parentSortName = parentSortName;
	}

	public String getChildrenSortName() {
		return childrenSortName;
	}

	public void setChildrenSortName(String childrenSortName) {
		this.childrenSortName = childrenSortName;
	}

	public boolean getIsChildSort() {
		return isChildSort;
	}

	public void setIsChildSort(boolean isChildSort) {
		this.isChildSort = isChildSort;
	}
	public String getsortName() {
		return sortname;
	}

	public void setsortName(String sortname) {
		this.sortname = sortname;
	}
	public String getsortValue() {
		return sortvalue;
	}

	public void setsortValue(String sortvalue) {
		this.sortvalue = sortvalue;
	}
}
